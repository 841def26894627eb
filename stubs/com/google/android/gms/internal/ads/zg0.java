/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (not served here; the name is the one
 * the app's copies use): its Google Play services helper. u(context, minVersion) tells whether
 * Google Play services of at least that version is installed and usable (real play-services-basement).
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

public final class zg0 {
    private zg0() {
    }

    public static boolean u(Context context, int minApkVersion) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, minApkVersion) == ConnectionResult.SUCCESS;
    }
}
