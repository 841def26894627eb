/*
 * The clock in a test or game header: shows the time since start() as m:ss, ticking every second
 * until stop().
 */
package app.timer;

import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;
import java.util.Locale;

import app.util.Prefs;
import app.util.Theme;

public class TimerView extends TextView {
    private long startedAt = -1, stoppedAt = -1;
    private final Runnable tick = this::tick;

    public TimerView(Context context) {
        super(context);
        setTextColor(Theme.textColor);
        setTextSize(Prefs.getFontSize());
        show(Duration.ZERO);
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
        stoppedAt = -1;
        removeCallbacks(tick);
        tick();
    }

    public void stop() {
        if (startedAt >= 0 && stoppedAt < 0) {
            stoppedAt = SystemClock.elapsedRealtime();
        }
        removeCallbacks(tick);
        show(getElapsedTime());
    }

    /** The time since start(), up to stop() once stopped; zero before start(). */
    public Duration getElapsedTime() {
        if (startedAt < 0) {
            return Duration.ZERO;
        }
        long end = stoppedAt >= 0 ? stoppedAt : SystemClock.elapsedRealtime();
        return Duration.ofMillis(end - startedAt);
    }

    private void tick() {
        show(getElapsedTime());
        postDelayed(tick, 1000);
    }

    private void show(Duration elapsed) {
        long seconds = elapsed.getSeconds();
        setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }
}
