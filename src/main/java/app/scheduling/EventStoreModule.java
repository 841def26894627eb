/*
 * Supplies a SchedulingConfig built from the given monotonic clock through
 * SchedulingConfig.fromClock.
 */
package app.scheduling;

import app.jobs.SchedulingConfig;

import app.time.Clock;

abstract public class EventStoreModule {
    static SchedulingConfig provideEventStore(Clock monotonicClock) {
        return SchedulingConfig.fromClock(monotonicClock);
    }
}
