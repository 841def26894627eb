/*
 * Resolves four providers and passes their values to UploaderModule to build a WorkScheduler.
 * provideUploader wraps the module call in a null check, so a null result fails with a fixed
 * message instead of reaching callers.
 */
package app.scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

public final class UploaderFactory implements Factory {
   private final Provider context;
   private final Provider eventStore;
   private final Provider config;
   private final Provider eventClock;

   public UploaderFactory(Provider contextProvider, Provider eventStoreProvider, Provider configProvider, Provider eventClockProvider) {
      this.context = contextProvider;
      this.eventStore = eventStoreProvider;
      this.config = configProvider;
      this.eventClock = eventClockProvider;
   }

   public static UploaderFactory create(Provider contextProvider, Provider eventStoreProvider, Provider configProvider, Provider eventClockProvider) {
      return new UploaderFactory(contextProvider, eventStoreProvider, configProvider, eventClockProvider);
   }

   public static WorkScheduler provideUploader(Context context, EventStore eventStore, SchedulerConfig config, Clock eventClock) {
      return (WorkScheduler)Preconditions.checkNotNull(UploaderModule.provideUploader(context, eventStore, config, eventClock), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public WorkScheduler get() {
      // All four providers are resolved on each call, in constructor order, then cast to the types
      // provideUploader expects; a provider returning the wrong type fails here with
      // ClassCastException.
      return provideUploader((Context)this.context.get(), (EventStore)this.eventStore.get(), (SchedulerConfig)this.config.get(), (Clock)this.eventClock.get());
   }
}
