/*
 * Blocks work that needs the device idle until the shared idle tracker reports true.
 */
package constraints;

import android.content.Context;

import trackers.Trackers;

import model.WorkSpec;

import tasks.TaskConfig;

/**
 * Constraint Controller that tracks whether the device is peacefully idle.
 */
public class IdleController extends ConstraintController<Boolean> {

    public IdleController(Context context, TaskConfig taskConfig) {
        super(Trackers.getInstance(context, taskConfig).getIdleTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresDeviceIdle();
    }

    @Override
    boolean isConstrained(Boolean value) {
        // False from the tracker, meaning not idle, keeps the work constrained.
        return !value;
    }
}
