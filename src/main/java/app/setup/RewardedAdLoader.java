/*
 * Receives the result of the RewardedAd.load started by InadequateStarsView. On failure it clears
 * the dialog's ad, hides the progress bar, toasts and dismisses the dialog. On success it stores
 * the ad, attaches a RewardAdEventAdapter, shows the ad over the activity and dismisses the dialog
 * right after the show call.
 */
package app.setup;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.base.PremiumView.RewardListener;

import com.google.android.gms.ads.LoadAdError;

import app.util.Strings;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

class RewardedAdLoader extends RewardedAdLoadCallback
{

    final InadequateStarsView owner;
    final ProgressBar progressBar;
    final Activity activity;
    final RewardListener listener;

    RewardedAdLoader(InadequateStarsView owner, ProgressBar progressBar, Activity activity, RewardListener listener)
    {
        this.owner = owner;
        this.progressBar = progressBar;
        this.activity = activity;
        this.listener = listener;
    }

    private static void grantReward(RewardListener listener, RewardItem rewardItem)
    {
        // Handle the reward
        listener.onResult(1_000);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error)
    {
        // reset the field
        owner.rewardedAd = null;

        progressBar.setVisibility(View.GONE);

        Toast.makeText(owner.context, Strings.get(owner.context, "rewardFail"), Toast.LENGTH_LONG).show();

        owner.dismiss();
    }

    @Override
    public void onAdLoaded(RewardedAd ad)
    {
        showAd(ad);
    }

    public void showAd(RewardedAd ad)
    {
        // set the field
        owner.rewardedAd =  ad;

        // set the full screen content callback
        owner.rewardedAd.setFullScreenContentCallback(new RewardAdEventAdapter(this));

        // show the ad if it's not null
        if (owner.rewardedAd != null)
        {
            owner.rewardedAd.show(activity, (RewardItem rewardItem) ->
            {
                grantReward(listener, rewardItem);
            });
        }
        else
        {
            Toast.makeText(owner.context, "The rewarded ad wasn't ready yet. Please try later.", Toast.LENGTH_LONG).show();
        }

        progressBar.setVisibility(View.GONE);

        // Dismissing right after show does not wait for the ad to close. The earned-reward
        // callback is held by the ad and can still fire later.
        owner.dismiss();
    }

}
