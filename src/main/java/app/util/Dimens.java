/*
 * Converts dp to whole pixels using the display density, which is read from the first context
 * passed in and then cached for the process.
 */
package app.util;

import android.content.Context;

public abstract class Dimens {
    private static float density = 0.0f;

    public static int dpToPx(Context context, float f) {
        if (density == 0.0f) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // The cast truncates instead of rounding. For example, 7dp at density 1.5 gives 10.5,
        // which becomes 10.
        return (int) (f * density);
    }
}
