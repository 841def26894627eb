/*
 * Receives the outcome of a rewarded-ad load started by PremiumView. On success it stores the ad
 * on the view, attaches a show callback and shows the ad over the view's activity. On failure it
 * clears the stored ad and shows a toast. In both cases the loading indicator is hidden.
 */
package app.base;

import static app.util.Strings.get;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

class RewardAdLoadCallback extends RewardedAdLoadCallback {

    final PremiumView premiumView;
    final ProgressBar bar;

    RewardAdLoadCallback(PremiumView premiumView, ProgressBar bar) {
        super();
        this.premiumView = premiumView;
        this.bar = bar;
    }

    /**
     * Sends the fixed code 1000 whatever the reward item holds; a null listener is skipped.
     */
    private void onAdReward(RewardItem r) {
        if(premiumView.listener != null){
            premiumView.listener.onResult(1000);
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError err) {
        premiumView.rewardedAd = null;
        bar.setVisibility(View.GONE);
        Toast.makeText(premiumView.context, get(premiumView.context, "rewardFail") , Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAdLoaded(RewardedAd ad) {

        premiumView.rewardedAd = ad;
        premiumView.rewardedAd.setFullScreenContentCallback(new RewardAdShowCallback(this));

        if (premiumView.rewardedAd != null) {
            premiumView.rewardedAd.show(premiumView.activity, this::onAdReward);
        } else {
            Toast.makeText(premiumView.context, "The rewarded ad wasn't ready yet. Please try later.", Toast.LENGTH_LONG).show();
        }
        bar.setVisibility(View.GONE);
    }
}
