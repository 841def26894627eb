/*
 * A timer that calls its TickListener on the main thread every interval milliseconds between
 * start() and stop(), passing the milliseconds since start(). The true-or-false game drains its
 * score bar with it.
 */
package app.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class RepeatingTimer {
    public interface TickListener {
        void onTick(long elapsed);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private int interval = 1000;
    private TickListener tickListener;
    private long startedAt;
    private boolean running = false;

    public RepeatingTimer() {
    }

    public void setInterval(int ms) {
        interval = ms;
    }

    public void setTickListener(TickListener listener) {
        tickListener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        startedAt = SystemClock.elapsedRealtime();
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private void tick() {
        if (!running)
            return;
        handler.postDelayed(tick, interval);
        if (tickListener != null)
            tickListener.onTick(SystemClock.elapsedRealtime() - startedAt);
    }
}
