/*
 * Blocks work that needs the device idle until the shared idle tracker reports true.
 */
package constraints;

import android.content.Context;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Constraint Controller that tracks whether the device is peacefully idle.
 */
public class IdleController extends ConstraintController<Boolean> {

    public IdleController(Context context, TaskExecutor taskConfig) {
        super(IdleTracker.getInstance(context, taskConfig));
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
