/*
 * Provider-backed factory that turns a clock into a SchedulingConfig through EventStoreModule. A
 * null result is rejected by Preconditions.checkNotNull with a fixed message.
 */
package app.scheduling;

import app.jobs.SchedulingConfig;

import app.time.Clock;

import app.provider.Provider;

import app.inject.Factory;

import app.inject.Preconditions;

public final class EventStoreFactory implements Factory {
   private final Provider monotonicClock;

   public EventStoreFactory(Provider monotonicClockProvider) {
      this.monotonicClock = monotonicClockProvider;
   }

   public static SchedulingConfig provideEventStore(Clock monotonicClock) {
      return (SchedulingConfig)Preconditions.checkNotNull(EventStoreModule.provideEventStore(monotonicClock), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static EventStoreFactory create(Provider monotonicClockProvider) {
      return new EventStoreFactory(monotonicClockProvider);
   }

   @Override
   public SchedulingConfig get() {
      // Resolves the clock provider and calls the module again on every get.
      return provideEventStore((Clock)this.monotonicClock.get());
   }
}
