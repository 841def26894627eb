/*
 * Gates work that needs the device charging, using the shared battery charging tracker's Boolean,
 * where true means charging. It stands beside BatteryNotLowController in WorkConstraintsTracker.
 */
package constraints;

import android.content.Context;

import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class BatteryChargingController extends ConstraintController<Boolean> {

    public BatteryChargingController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getBatteryChargingTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresCharging();
    }

    @Override
    boolean isConstrained(Boolean value) {
        // Only a false reading, not charging, keeps the work constrained.
        return !value;
    }
}
