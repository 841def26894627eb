/*
 * Provider-backed factory that turns a clock into a SchedulerConfig through EventStoreModule. A
 * null result is rejected by Preconditions.checkNotNull with a fixed message.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

public final class EventStoreFactory implements Factory {
   private final Provider monotonicClock;

   public EventStoreFactory(Provider monotonicClockProvider) {
      this.monotonicClock = monotonicClockProvider;
   }

   public static SchedulerConfig provideEventStore(Clock monotonicClock) {
      return (SchedulerConfig)Preconditions.checkNotNull(EventStoreModule.provideEventStore(monotonicClock), "Cannot return null from a non-@Nullable @Provides method");
   }

   public static EventStoreFactory create(Provider monotonicClockProvider) {
      return new EventStoreFactory(monotonicClockProvider);
   }

   @Override
   public SchedulerConfig get() {
      // Resolves the clock provider and calls the module again on every get.
      return provideEventStore((Clock)this.monotonicClock.get());
   }
}
