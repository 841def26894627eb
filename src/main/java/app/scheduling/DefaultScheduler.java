/*
 * Schedules transport events asynchronously. schedule hands the work to the executor, which looks
 * up the named backend and lets it prepare the payload. It then persists the payload and asks the
 * work scheduler to run, all inside the guard. The callback receives null on success or the error
 * otherwise, always on the executor's thread.
 */
package app.scheduling;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

public class DefaultScheduler implements Scheduler {
   private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
   private final Executor executor;
   private final BackendRegistry backendRegistry;
   private final WorkScheduler workScheduler;
   private final EventStore eventStore;
   private final SynchronizationGuard guard;

   public DefaultScheduler(Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore, SynchronizationGuard guard) {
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
   private Object persistEvent(TransportContext transportContext, EventInternal eventPayload) {
      this.eventStore.persist(transportContext, eventPayload);
      this.workScheduler.schedule(transportContext, 1);
      return null;
   }

   private void scheduleEvent(TransportContext transportContext, TransportScheduleCallback transportCallback, EventInternal eventPayload) {
      try {
         TransportBackend backend = backendRegistry.get(transportContext.getBackendName());

         // An unknown backend name is reported to the callback as an IllegalArgumentException, and
         // nothing is stored.
         if (backend == null) {
            String errorMessage = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
            logger.warning(errorMessage);
            transportCallback.onSchedule(new IllegalArgumentException(errorMessage));
         } else {
            EventInternal readyEvent = backend.decorate(eventPayload);
            guard.runCriticalSection(() -> persistEvent(transportContext, readyEvent));
            // Success is reported once the guarded persist call has returned.
            transportCallback.onSchedule(null);
         }
      } catch (Exception exception) {
         // Failures from lookup, prepare or persistence are logged and passed to the callback
         // instead of escaping into the executor.
         logger.warning("Error scheduling event " + exception.getMessage());
         transportCallback.onSchedule(exception);
      }
   }

   @Override
   public void schedule(TransportContext transportContext, EventInternal eventPayload, TransportScheduleCallback transportCallback) {
      // Returns at once; all the work and the callback happen later on the executor.
      this.executor.execute(() -> {
         this.scheduleEvent(transportContext, transportCallback, eventPayload);
      });
   }
}
