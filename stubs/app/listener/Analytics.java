/*
 * Stand-in for the app's analytics and crash reporting service, which can't be had here:
 * every event and error is written to the Android log instead.
 */
package app.listener;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class Analytics {
    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(Context context, String event, Bundle params) {
        Log.i(TAG, event + " " + params);
    }

    public static void logEventWithParams(Context context, String event, Bundle params) {
        logEvent(context, event, params);
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static void recordError(String message, Throwable error) {
        logError(message, error);
    }

    public static void log(String message, Throwable error) {
        logError(message, error);
    }

    public static void logException(String message, Throwable error) {
        logError(message, error);
    }
}
