/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here. Not rebuilt: it lets the
 * app's code run. Banners stay empty; interstitial and rewarded ads load at once and, when shown,
 * call back as a finished ad does (the rewarded one with its reward).
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
