/*
 * Combines seven ConstraintController instances into one listener for a WorkConstraintsCallback.
 * replaceWorkSpecs hands the same work specs to every controller and attaches this tracker as
 * their listener, after which controllers report met or unmet ids here. Met ids are filtered down
 * to those that no controller still reports as constrained before being forwarded, while unmet ids
 * pass straight through. Every public method holds the same lock, and stopTracking resets each
 * controller.
 */
package app.work.constraints;

import android.content.Context;

import androidx.work.Logger;

import constraints.BatteryChargingController;
import constraints.BatteryNotLowController;
import constraints.ConstraintController;
import constraints.NetworkConnectedController;
import constraints.NetworkNotRoamingController;
import constraints.NetworkMeteredController;
import constraints.NetworkUnmeteredController;
import constraints.StorageNotLowController;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class WorkConstraintsTracker implements ConstraintController.ConstraintListener {
    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");
    private final Object lock;
    private final WorkConstraintsCallback listener;
    private final ConstraintController[] constraintTrackers;

    public WorkConstraintsTracker(
            Context context,
            TaskExecutor taskExecutor,
            WorkConstraintsCallback listener) {
        Context appContext = context.getApplicationContext();
        this.listener = listener;

        constraintTrackers = new ConstraintController[] {
                new BatteryNotLowController(appContext, taskExecutor),
                new BatteryChargingController(appContext, taskExecutor),
                new NetworkMeteredController(appContext, taskExecutor),
                new StorageNotLowController(appContext, taskExecutor),
                new NetworkConnectedController(appContext, taskExecutor),
                new NetworkUnmeteredController(appContext, taskExecutor),
                new NetworkNotRoamingController(appContext, taskExecutor),
        };

        lock = new Object();
    }

    @Override
    public void onConstraintsMet(List<String> workSpecIds) {
        // One controller reporting ids as met does not mean the others agree, so each id is
        // rechecked against all of them; isUnconstrained takes the same lock again, which works
        // because Java monitors are reentrant. Example: ids [a, b], where b is still blocked
        // elsewhere, forwards [a]. An empty list is still forwarded.
        synchronized (lock) {
            List<String> constrainedWorkSpecIds = new ArrayList<>();
            for (String workSpecId : workSpecIds) {
                if (isUnconstrained(workSpecId)) {
                    // Currently not constrained.
                    Logger.get().debug(TAG, String.format("Constraints met for %s", workSpecId));
                    constrainedWorkSpecIds.add(workSpecId);
                }
            }

            if (listener != null) {
                listener.onConstraintsMet(constrainedWorkSpecIds);
            }
        }
    }

    @Override
    public void onConstraintsUnmet(List<String> workSpecIds) {
        synchronized (lock) {
            // Unmet ids need no cross-check, since one failing controller is enough to block the
            // work.
            if (listener != null) {
                listener.onConstraintsUnmet(workSpecIds);
            }
        }
    }

    // Returns true if workSpecId has no unsatisfied constraints.
    public boolean isUnconstrained(String workSpecId) {
        synchronized (lock) {
            for (ConstraintController constraint : constraintTrackers) {
                // Controllers are checked in array order, and the first one that constrains the id
                // ends the search.
                if (constraint.isConstrained(workSpecId)) {
                    Logger.get().debug(
                            TAG,
                            String.format("Work %s constrained by %s", workSpecId, constraint.getClass().getSimpleName()));
                    return false;
                }
            }
            return true;
        }
    }

    // Detaches every controller's listener, swaps the tracked work specs, then reattaches this tracker.
    public void replaceWorkSpecs(Iterable workSpecs) {
        // All three passes run under the lock and every listener is cleared before any set is
        // replaced, so no controller is attached to this tracker while the sets are only partly
        // swapped.
        synchronized (lock) {
            for (ConstraintController constraintTracker : constraintTrackers) {
                constraintTracker.setListener(null);
            }
            for (ConstraintController constraintTracker : constraintTrackers) {
                constraintTracker.replaceWorkSpecs(workSpecs);
            }
            for (ConstraintController constraintTracker : constraintTrackers) {
                constraintTracker.setListener(this);
            }
        }
    }

    // Stops tracking all the WorkSpec dependencies.
    public void stopTracking() {
        synchronized (lock) {
            // Only reset is called here; this method does not clear the controllers' listeners.
            for (ConstraintController constraintTracker : constraintTrackers) {
                constraintTracker.reset();
            }
        }
    }
}
