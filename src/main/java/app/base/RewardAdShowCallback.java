/*
 * Clears PremiumView's stored rewarded ad when the shown ad is dismissed, clicked or fails to
 * show. It reaches the view through the load callback, and a failure to show also raises a toast.
 */
package app.base;

import static app.util.Strings.get;

import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class RewardAdShowCallback extends FullScreenContentCallback {
    /**
     * Held only to reach the PremiumView whose rewardedAd and context these callbacks use.
     */
    final RewardAdLoadCallback loadCallback;

    RewardAdShowCallback(RewardAdLoadCallback loadCallback) {
        super();
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent()
    {
        // Called when ad is dismissed.
        loadCallback.premiumView.rewardedAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError)
    {
        // Called when ad fails to show.
        Toast.makeText(loadCallback.premiumView.context, get(loadCallback.premiumView.context, "rewardFail") , Toast.LENGTH_LONG).show();
        loadCallback.premiumView.rewardedAd = null;
    }

    @Override
    public void onAdClicked()
    {
        loadCallback.premiumView.rewardedAd = null;
    }
}
