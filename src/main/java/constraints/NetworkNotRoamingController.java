/*
 * Applies the NOT_ROAMING network requirement against the shared network state tracker, falling
 * back to a connected-only test on devices older than API 24.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Constraint Controller that tracks whether the network is not roaming.
 */
public class NetworkNotRoamingController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskConfig) {
        super(Trackers.getInstance(context, taskConfig).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        // Only specs whose required type is exactly NOT_ROAMING are governed here; other network
        // types are left to sibling controllers.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isConstrained(NetworkState value) {
        // Below API 24 roaming is not read, so any connected network satisfies the spec; the
        // warning is logged on every evaluation, not once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.get().warning(TAG,
                    "Not-roaming network constraint is not supported before API 24, only checking for"
                            + " connected state.");
            return !value.isConnected();
        } else {
            return !(value.isConnected() && value.isNotRoaming());
        }
    }
}
