/*
 * Stand-in for the app's Google Play Billing client, which can't be had here. Not rebuilt: the
 * store is never reachable, so every request answers BILLING_UNAVAILABLE and the user stays
 * unpaid. Tests set a user paid through Prefs, in test code only.
 */
package n2;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public class BillingHelper {
    /** Play Billing's response code for a store that can't be reached. */
    public static final int BILLING_UNAVAILABLE = 3;

    public interface BillingResultCallback {
        void onResult(int billingResult);
    }

    public interface ReadyCallback {
        void onResult(int responseCode, int billingResult);
    }

    public interface ProductsCallback {
        void onResult(int responseCode, List<ProductDetails> products);
    }

    public BillingHelper(Context context) {
    }

    public void startConnection(BillingResultCallback callback) {
        callback.onResult(BILLING_UNAVAILABLE);
    }

    public void checkReady(ReadyCallback callback) {
        callback.onResult(BILLING_UNAVAILABLE, BILLING_UNAVAILABLE);
    }

    public void querySubscriptions(ProductsCallback callback) {
        callback.onResult(BILLING_UNAVAILABLE, null);
    }

    public void queryProducts(ProductsCallback callback) {
        callback.onResult(BILLING_UNAVAILABLE, null);
    }

    public void purchase(Activity activity, BillingResultCallback callback, ProductDetails product, String offerToken) {
        callback.onResult(BILLING_UNAVAILABLE);
    }

    public void refreshPurchases(BillingResultCallback callback) {
        callback.onResult(BILLING_UNAVAILABLE);
    }
}
