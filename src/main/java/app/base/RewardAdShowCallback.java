package app.base;

import static app.util.Strings.get;

import android.widget.Toast;

import h3.AdError;
import h3.FullScreenCallback;

class RewardAdShowCallback extends FullScreenCallback {
    final RewardAdLoadCallback loadCallback;

    RewardAdShowCallback(RewardAdLoadCallback loadCallback) {
        super();
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissed()
    {
        // Called when ad is dismissed.
        loadCallback.premiumView.rewardedAd = null;
    }

    @Override
    public void onAdShowFailed( AdError adError)
    {
        // Called when ad fails to show.
        Toast.makeText(loadCallback.premiumView.context, get(loadCallback.premiumView.context, "rewardFail") , Toast.LENGTH_LONG).show();
        loadCallback.premiumView.rewardedAd = null;
    }

    @Override
    public void onAdClosed()
    {
        loadCallback.premiumView.rewardedAd = null;
    }
}
