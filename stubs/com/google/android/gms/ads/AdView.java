/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. Not rebuilt: it lets the
 * app's code run. Banners stay empty; interstitial and rewarded ads load at once and, when shown,
 * call back as a finished ad does (the rewarded one with its reward).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner that stays empty: loading tells the listener that no ad was filled. */
public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null) listener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "stand-in"));
        });
    }
}
