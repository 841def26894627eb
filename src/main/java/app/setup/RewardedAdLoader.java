package app.setup;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.base.PremiumView.RewardListener;

import app.ads.AdLoadError;

import app.util.Strings;

import app.rewarded.AdLoadCallback;
import app.rewarded.AdReward;
import app.rewarded.RewardedAd;

class RewardedAdLoader extends AdLoadCallback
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

    private static void grantReward(RewardListener listener, AdReward rewardItem)
    {
        // Handle the reward
        listener.onResult(1_000);
    }

    @Override
    public void onAdFailedToLoad(AdLoadError error)
    {
        // reset the field
        owner.rewardedAd = null;

        progressBar.setVisibility(View.GONE);

        Toast.makeText(owner.context, Strings.get(owner.context, "rewardFail"), Toast.LENGTH_LONG).show();

        owner.dismiss();
    }

    @Override
    public void onAdLoaded(Object ad)
    {
        showAd((RewardedAd) ad);
    }

    public void showAd(RewardedAd ad)
    {
        // set the field
        owner.rewardedAd =  ad;

        // set the full screen content callback
        owner.rewardedAd.setFullScreenCallback(new RewardAdEventAdapter(this));

        // show the ad if it's not null
        if (owner.rewardedAd != null)
        {
            owner.rewardedAd.show(activity, (AdReward rewardItem) ->
            {
                grantReward(listener, rewardItem);
            });
        }
        else
        {
            Toast.makeText(owner.context, "The rewarded ad wasn't ready yet. Please try later.", Toast.LENGTH_LONG).show();
        }

        progressBar.setVisibility(View.GONE);

        owner.dismiss();
    }

}
