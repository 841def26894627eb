/*
 * Accepts an event for a transport context and reports completion through the given callback.
 */
package app.scheduling;

import app.transport.TransportCallback;

import app.runtime.EventPayload;
import app.runtime.TransportContext;

public interface Scheduler {
   void schedule(TransportContext transportContext, EventPayload eventPayload, TransportCallback transportCallback);
}
