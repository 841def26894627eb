/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. Not rebuilt: it lets the
 * app's code run. Banners stay empty; interstitial and rewarded ads load at once and, when shown,
 * call back as a finished ad does (the rewarded one with its reward).
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }
}
