/*
 * Stand-in for the app's view of Google Play Billing, which can't be had here: billing is never
 * available, and the user is premium only as Prefs says (tests may set that, in test code only).
 */
package app.util;

import android.content.Context;

public final class BillingState {
    private static final BillingState INSTANCE = new BillingState();

    private BillingState() {
    }

    public static BillingState getInstance() {
        return INSTANCE;
    }

    public boolean isBillingAvailable(Context context) {
        return false;
    }

    public boolean isPremium(Context context) {
        return Prefs.hasPremiumAccess();
    }
}
