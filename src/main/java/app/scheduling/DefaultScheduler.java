/*
 * Schedules transport events asynchronously. schedule hands the work to the executor, which looks
 * up the named backend and lets it prepare the payload. It then persists the payload and asks the
 * work scheduler to run, all inside the guard. The callback receives null on success or the error
 * otherwise, always on the executor's thread.
 */
package app.scheduling;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.jobs.WorkScheduler;

import app.persistence.EventStore;

import app.synchronization.Guard;

import app.transport.TransportCallback;

import app.runtime.EventPayload;
import app.runtime.TransportContext;
import app.runtime.TransportRuntime;

import app.backends.BackendRegistry;
import app.backends.TransportBackend;

public class DefaultScheduler implements Scheduler {
   private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
   private final Executor executor;
   private final BackendRegistry backendRegistry;
   private final WorkScheduler workScheduler;
   private final EventStore eventStore;
   private final Guard guard;

   public DefaultScheduler(Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore, Guard guard) {
      this.executor = executor;
      this.backendRegistry = backendRegistry;
      this.workScheduler = workScheduler;
      this.eventStore = eventStore;
      this.guard = guard;
   }

   /**
    * Returns null only so it fits the value-returning lambda that the guard runs; the event is
    * stored first, then work is scheduled.
    */
   private Object persistEvent(TransportContext transportContext, EventPayload eventPayload) {
      this.eventStore.persist(transportContext, eventPayload);
      this.workScheduler.schedule(transportContext, 1);
      return null;
   }

   private void scheduleEvent(TransportContext transportContext, TransportCallback transportCallback, EventPayload eventPayload) {
      try {
         TransportBackend backend = backendRegistry.get(transportContext.getBackendName());

         // An unknown backend name is reported to the callback as an IllegalArgumentException, and
         // nothing is stored.
         if (backend == null) {
            String errorMessage = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
            logger.warning(errorMessage);
            transportCallback.onComplete(new IllegalArgumentException(errorMessage));
         } else {
            EventPayload readyEvent = backend.prepare(eventPayload);
            guard.runIfAllowed(() -> persistEvent(transportContext, readyEvent));
            // Success is reported once the guarded persist call has returned.
            transportCallback.onComplete(null);
         }
      } catch (Exception exception) {
         // Failures from lookup, prepare or persistence are logged and passed to the callback
         // instead of escaping into the executor.
         logger.warning("Error scheduling event " + exception.getMessage());
         transportCallback.onComplete(exception);
      }
   }

   @Override
   public void schedule(TransportContext transportContext, EventPayload eventPayload, TransportCallback transportCallback) {
      // Returns at once; all the work and the callback happen later on the executor.
      this.executor.execute(() -> {
         this.scheduleEvent(transportContext, transportCallback, eventPayload);
      });
   }
}
