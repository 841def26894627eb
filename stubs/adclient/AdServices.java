/*
 * Stand-in for an internal class of the Google Mobile Ads SDK (not served here; the name is the one
 * the app's copies use): the holder of the SDK's client-side services, reached through
 * getInstance(). The stand-in holds none.
 */
package adclient;

public final class AdServices {
    private static final AdServices INSTANCE = new AdServices();

    private AdServices() {
    }

    public static AdServices getInstance() {
        return INSTANCE;
    }
}
