/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (not served here; the name is the one
 * the app's copies use): its debug logger. Writes to the Android log under the tag "Ads".
 */
package ads;

import android.util.Log;

public final class AdLog {
    private AdLog() {
    }

    public static void debug(String message) {
        Log.d("Ads", message);
    }
}
