/*
 * Applies the METERED network requirement against the shared network state tracker, with a weaker
 * test on devices older than API 26.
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
 * Constraint Controller that tracks whether the network is metered.
 */
public class NetworkMeteredController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskConfig) {
        super(Trackers.getInstance(context, taskConfig).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isConstrained(NetworkState value) {
        // Below API 26 the metered flag is not read, so any connected network satisfies the spec,
        // and the warning is logged on every check, not once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.get().warning(TAG,
                    "Metered network constraint is not supported before API 26, only checking for"
                            + " connected state.");
            return !value.isConnected();
        } else {
            // From API 26 work runs only on a network that is both connected and metered; for
            // example, connected but unmetered yields true, so the work stays constrained.
            return !(value.isConnected() && value.isMetered());
        }
    }
}
