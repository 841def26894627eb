/*
 * Gates work that needs the battery not low, using the shared battery tracker's Boolean, where
 * true means the battery is not low.
 */
package constraints;

import android.content.Context;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Constraint Controller that tracks whether battery is not low. It is considered constrained when
 * battery is low.
 */
public class BatteryNotLowController extends ConstraintController<Boolean> {

    public BatteryNotLowController(Context context, TaskExecutor taskConfig) {
        super(Trackers.getInstance(context, taskConfig).getBatteryNotLowTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    boolean isConstrained(Boolean value) {
        // Only a false reading, low battery, keeps the work constrained.
        return !value;
    }
}
