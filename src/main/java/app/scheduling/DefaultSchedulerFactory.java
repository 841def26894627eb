/*
 * Builds DefaultScheduler instances from five providers that supply the executor, backend
 * registry, work scheduler, event store and guard. The static create and createScheduler methods
 * let callers build the factory, or a scheduler, directly.
 */
package app.scheduling;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import com.google.android.datatransport.runtime.dagger.internal.Factory;

public final class DefaultSchedulerFactory implements Factory {
   private final Provider executor;
   private final Provider backendRegistry;
   private final Provider workScheduler;
   private final Provider eventStore;
   private final Provider guard;

   /**
    * Providers are stored unresolved; none of them is called until get.
    */
   public DefaultSchedulerFactory(Provider executorProvider, Provider backendRegistryProvider, Provider workSchedulerProvider, Provider eventStoreProvider, Provider guardProvider) {
      this.executor = executorProvider;
      this.backendRegistry = backendRegistryProvider;
      this.workScheduler = workSchedulerProvider;
      this.eventStore = eventStoreProvider;
      this.guard = guardProvider;
   }

   public static DefaultSchedulerFactory create(Provider executorProvider, Provider backendRegistryProvider, Provider workSchedulerProvider, Provider eventStoreProvider, Provider guardProvider) {
      return new DefaultSchedulerFactory(executorProvider, backendRegistryProvider, workSchedulerProvider, eventStoreProvider, guardProvider);
   }

   /**
    * Plain constructor call for callers that already hold all five dependencies.
    */
   public static DefaultScheduler createScheduler(Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore, SynchronizationGuard guard) {
      return new DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, guard);
   }

   @Override
   public DefaultScheduler get() {
      // Resolves every provider again on each call and returns a new scheduler; nothing is cached
      // here, so any sharing depends on what the providers return.
      return createScheduler((Executor)this.executor.get(), (BackendRegistry)this.backendRegistry.get(), (WorkScheduler)this.workScheduler.get(), (EventStore)this.eventStore.get(), (SynchronizationGuard)this.guard.get());
   }
}
