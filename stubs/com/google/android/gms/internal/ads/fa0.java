/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (not served here; the name is the one
 * the app's copies use): the SDK's crash reporter. c(context) returns it; a(throwable, where)
 * reports a caught exception. The stand-in writes it to the Android log.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class fa0 {
    private static final fa0 INSTANCE = new fa0();

    private fa0() {
    }

    public static fa0 c(Context context) {
        return INSTANCE;
    }

    public void a(Throwable throwable, String where) {
        Log.e("Ads", where, throwable);
    }
}
