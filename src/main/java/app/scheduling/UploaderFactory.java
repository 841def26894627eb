/*
 * Resolves four providers and passes their values to UploaderModule to build a WorkScheduler.
 * provideUploader wraps the module call in a null check, so a null result fails with a fixed
 * message instead of reaching callers.
 */
package app.scheduling;

import android.content.Context;

import app.jobs.SchedulingConfig;
import app.jobs.WorkScheduler;

import app.persistence.EventStore;

import app.time.Clock;

import app.provider.Provider;

import app.inject.Factory;

import app.inject.Preconditions;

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

   public static WorkScheduler provideUploader(Context context, EventStore eventStore, SchedulingConfig config, Clock eventClock) {
      return (WorkScheduler)Preconditions.checkNotNull(UploaderModule.provideUploader(context, eventStore, config, eventClock), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public WorkScheduler get() {
      // All four providers are resolved on each call, in constructor order, then cast to the types
      // provideUploader expects; a provider returning the wrong type fails here with
      // ClassCastException.
      return provideUploader((Context)this.context.get(), (EventStore)this.eventStore.get(), (SchedulingConfig)this.config.get(), (Clock)this.eventClock.get());
   }
}
