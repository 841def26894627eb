/*
 * The shared tracker of whether the device is idle, as a Boolean (true = idle), for
 * IdleController; WorkManager's Trackers has no idle tracker. From API 23 idle is the platform's
 * device idle (Doze) mode; before it, the screen being off.
 */
package constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class IdleTracker extends BroadcastReceiverConstraintTracker<Boolean> {
    private static IdleTracker instance;

    public static synchronized IdleTracker getInstance(Context context, TaskExecutor taskExecutor) {
        if (instance == null) {
            instance = new IdleTracker(context.getApplicationContext(), taskExecutor);
        }
        return instance;
    }

    public IdleTracker(Context context, TaskExecutor taskExecutor) {
        super(context, taskExecutor);
    }

    @Override
    public Boolean getInitialState() {
        return isIdle(mAppContext);
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        } else {
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
        }
        return filter;
    }

    @Override
    public void onBroadcastReceive(Context context, Intent intent) {
        setState(isIdle(context));
    }

    private static boolean isIdle(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return powerManager.isDeviceIdleMode();
        }
        return !powerManager.isInteractive();
    }
}
