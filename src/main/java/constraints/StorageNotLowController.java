/*
 * Decides whether work that needs storage not low may run: a spec opts in through its constraints,
 * and the shared storage tracker's Boolean is read with true meaning storage is not low.
 */
package constraints;

import android.content.Context;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Constraint Controller that tracks whether storage is not low.  It is considered constrained when
 * storage is low.
 */
public class StorageNotLowController extends ConstraintController<Boolean> {

    public StorageNotLowController(Context context, TaskExecutor taskConfig) {
        super(Trackers.getInstance(context, taskConfig).getStorageNotLowTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    boolean isConstrained(Boolean value) {
        // Only a false reading, storage low, keeps the work constrained.
        return !value;
    }
}
