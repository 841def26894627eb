/*
 * Accepts an event for a transport context and reports completion through the given callback.
 */
package app.scheduling;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

public interface Scheduler {
   void schedule(TransportContext transportContext, EventInternal eventPayload, TransportScheduleCallback transportCallback);
}
