/*
 * Applies the unmetered network requirement against the shared network state tracker; work is
 * blocked whenever the network is disconnected or metered.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

/**
 * Constraint Controller that tracks whether the network is unmetered.
 */
public class NetworkUnmeteredController extends ConstraintController<NetworkState> {

    public NetworkUnmeteredController(Context context, TaskExecutor taskConfig) {
        super(Trackers.getInstance(context, taskConfig).getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        // On API 30 (R) and above a TEMPORARILY_UNMETERED requirement is claimed here too; on
        // older levels this controller does not claim such specs.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isConstrained(NetworkState value) {
        return !value.isConnected() || value.isMetered();
    }
}
