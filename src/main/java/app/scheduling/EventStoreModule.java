/*
 * Supplies a SchedulerConfig built from the given monotonic clock through
 * SchedulerConfig.getDefault.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

abstract public class EventStoreModule {
    static SchedulerConfig provideEventStore(Clock monotonicClock) {
        return SchedulerConfig.getDefault(monotonicClock);
    }
}
