/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (not served here; the name is the one
 * the app's copies use): the SDK's flags (settings the ad server can change), each with a default.
 * The stand-in holds only the flag the app's copies read: p4, the pattern of the ad asset URLs that
 * ads.GmsAssetNetwork fetches through Google Play services; its default matches no URL.
 */
package com.google.android.gms.internal.ads;

public final class ht {
    public static final ht p4 = new ht("");

    private final Object defaultValue;

    private ht(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object defaultValue() {
        return defaultValue;
    }
}
