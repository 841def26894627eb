/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (not served here; the name is the one
 * the app's copies use): the loader behind RewardedInterstitialAd.load. The stand-in serves no
 * rewarded interstitial ads: loading tells the callback, on the main thread, that no ad was filled
 * (as the banner stand-in AdView does).
 */
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.internal.client.zzdx;

public final class td0 {
    public td0(Context context, String adUnitId) {
    }

    public void d(zzdx request, AdLoadCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "stand-in")));
    }
}
