/*
 * The app's texts, looked up by their resource name in res/values/strings.xml.
 */
package app.util;

import android.content.Context;

public final class Strings {
    private Strings() {
    }

    /** The string named key, or the key itself where no string has that name. */
    public static String get(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? key : context.getString(id);
    }

    public static String getString(Context context, String key) {
        return get(context, key);
    }
}
