/*
 * Builds a DefaultWorkScheduler from the application context, event store and scheduling config,
 * and returns it as a WorkScheduler.
 */
package app.scheduling;

import android.content.Context;

import app.jobs.DefaultWorkScheduler;
import app.jobs.SchedulingConfig;
import app.jobs.WorkScheduler;

import app.persistence.EventStore;

import app.time.Clock;

abstract public class UploaderModule {
    static WorkScheduler provideUploader(Context applicationContext, EventStore eventStore, SchedulingConfig config, Clock eventClock) {
        return new DefaultWorkScheduler(applicationContext, eventStore, config);
    }
}
