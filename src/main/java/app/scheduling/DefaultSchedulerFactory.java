/*
 * Builds DefaultScheduler instances from five providers that supply the executor, backend
 * registry, work scheduler, event store and guard. The static create and createScheduler methods
 * let callers build the factory, or a scheduler, directly.
 */
package app.scheduling;

import java.util.concurrent.Executor;

import app.jobs.WorkScheduler;

import app.persistence.EventStore;

import app.synchronization.Guard;

import app.provider.Provider;

import app.backends.BackendRegistry;

import app.inject.Factory;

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
   public static DefaultScheduler createScheduler(Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore, Guard guard) {
      return new DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, guard);
   }

   @Override
   public DefaultScheduler get() {
      // Resolves every provider again on each call and returns a new scheduler; nothing is cached
      // here, so any sharing depends on what the providers return.
      return createScheduler((Executor)this.executor.get(), (BackendRegistry)this.backendRegistry.get(), (WorkScheduler)this.workScheduler.get(), (EventStore)this.eventStore.get(), (Guard)this.guard.get());
   }
}
