/*
 * Time helpers for the tests: the current time stamped on a saved test result, and a test's
 * duration in seconds shown as a clock text such as "02:05".
 */
package timing;

import java.util.Locale;

public final class TimeUtils {
    private static TimeUtils instance;

    private TimeUtils() {
    }

    public static TimeUtils getInstance() {
        if (instance == null) {
            instance = new TimeUtils();
        }
        return instance;
    }

    /** Milliseconds since the epoch. */
    public long getNow() {
        return System.currentTimeMillis();
    }

    public static Span fromSeconds(long seconds) {
        return new Span(seconds);
    }

    /** A length of time in whole seconds. */
    public static final class Span {
        private final long seconds;

        private Span(long seconds) {
            this.seconds = Math.max(0, seconds);
        }

        /**
         * Replaces HH, mm and ss in the pattern with two-digit hours, minutes and seconds. When
         * the pattern has no HH, the hours are counted into the minutes, so 3725 s with "mm:ss"
         * gives "62:05".
         */
        public String format(String pattern) {
            long hours = seconds / 3600;
            long minutes = pattern.contains("HH") ? (seconds % 3600) / 60 : seconds / 60;
            long secs = seconds % 60;
            return pattern
                    .replace("HH", String.format(Locale.US, "%02d", hours))
                    .replace("mm", String.format(Locale.US, "%02d", minutes))
                    .replace("ss", String.format(Locale.US, "%02d", secs));
        }

        @Override
        public String toString() {
            return seconds >= 3600 ? format("HH:mm:ss") : format("mm:ss");
        }
    }
}
