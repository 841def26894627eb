/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (not served here; the name is the one
 * the app's copies use): the client that fetches ad assets through Google Play services. The
 * stand-in has no such service to reach: a(request) answers null (no response), and the caller
 * then fetches over the network.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

public final class x10 {
    public x10(Context context) {
    }

    public NetworkResponse a(Request<?> request) {
        return null;
    }
}
