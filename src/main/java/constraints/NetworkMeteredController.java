/*
 * Applies the METERED network requirement against the shared network state tracker, with a weaker
 * test on devices older than API 26.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import app.work.Logger2;
import app.work.NetworkType;

import app.work.constraints.NetworkCapabilities;

import trackers.Trackers;

import model.WorkSpec;

import tasks.TaskConfig;

/**
 * Constraint Controller that tracks whether the network is metered.
 */
public class NetworkMeteredController extends ConstraintController<NetworkCapabilities> {
    private static final String TAG = Logger2.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskConfig taskConfig) {
        super(Trackers.getInstance(context, taskConfig).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isConstrained(NetworkCapabilities value) {
        // Below API 26 the metered flag is not read, so any connected network satisfies the spec,
        // and the warning is logged on every check, not once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger2.get().warning(TAG,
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
