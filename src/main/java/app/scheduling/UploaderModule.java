/*
 * Builds a DefaultWorkScheduler from the application context, event store and scheduling config,
 * and returns it as a WorkScheduler.
 */
package app.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

abstract public class UploaderModule {
    static WorkScheduler provideUploader(Context applicationContext, EventStore eventStore, SchedulerConfig config, Clock eventClock) {
        return new JobInfoScheduler(applicationContext, eventStore, config);
    }
}
