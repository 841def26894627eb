/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. Not rebuilt: it lets the
 * app's code run. Banners stay empty; interstitial and rewarded ads load at once and, when shown,
 * call back as a finished ad does (the rewarded one with its reward).
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.client.zzdx;

public class AdRequest {
    private final zzdx request = new zzdx();

    private AdRequest() {
    }

    /** The request in the SDK's internal form, as the SDK's loaders take it. */
    public zzdx zza() {
        return request;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
