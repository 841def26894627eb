/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (not served here; the name is the one
 * the app's copies use): the store of the flag values the ad server sets. The stand-in has no
 * server values: every flag reads as its default.
 */
package adclient;

import com.google.android.gms.internal.ads.ht;

public final class FlagConfig {
    private static final FlagConfig INSTANCE = new FlagConfig();

    private FlagConfig() {
    }

    public static FlagConfig getInstance() {
        return INSTANCE;
    }

    public Object get(ht flag) {
        return flag.defaultValue();
    }
}
