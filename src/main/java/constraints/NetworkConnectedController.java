/*
 * Applies the CONNECTED network requirement: specs asking for exactly that type are checked
 * against the shared network state tracker's capabilities, and the check differs by platform
 * level.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import app.work.NetworkType;

import app.work.constraints.NetworkCapabilities;

import trackers.Trackers;

import model.WorkSpec;

import tasks.TaskConfig;

/**
 * Constraint Controller that tracks whether the network is connected.
 */
public class NetworkConnectedController extends ConstraintController<NetworkCapabilities> {

    public NetworkConnectedController(Context context, TaskConfig taskConfig) {
        super(Trackers.getInstance(context, taskConfig).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isConstrained(NetworkCapabilities value) {
        // Below API 26 (O) only the connected flag decides, so any disconnected network keeps the
        // work constrained; from 26 the suspended flag also takes part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !(value.isConnected() && value.isSuspended());
        } else {
            return !value.isConnected();
        }
    }
}
