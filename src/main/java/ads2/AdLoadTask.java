/*
 * Runnable that loads an ad from a context, ad unit id, AdRequest and RewardedAdCallback fixed at
 * construction. run hands the context and ad unit id to a new td0, then calls its d method with
 * request.zza() and the callback.
 */
package ads2;

import android.content.Context;

import com.google.android.gms.internal.ads.fa0;
import com.google.android.gms.internal.ads.td0;

import com.google.android.gms.ads.AdRequest;

public final class AdLoadTask implements Runnable {

    public final Context context;
    public final String adUnitId;
    public final AdRequest request;
    public final RewardedAdCallback callback;

    public AdLoadTask(Context context, String adUnitId, AdRequest request, RewardedAdCallback callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        AdRequest request = this.request;
        RewardedAdCallback callback = this.callback;

        try {
            new td0(context, adUnitId).d(request.zza(), callback);
        } catch (IllegalStateException e) {
            // An IllegalStateException from the load is passed to fa0.c(context).a with the
            // "RewardedInterstitialAd.load" label and is not rethrown, so run returns normally.
            fa0.c(context).a(e, "RewardedInterstitialAd.load");
        }
    }
}
