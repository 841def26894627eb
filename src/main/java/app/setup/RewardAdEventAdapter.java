package app.setup;

import android.widget.Toast;

import app.ads.AdError;
import app.ads.FullScreenCallback;

import app.util.Strings;

class RewardAdEventAdapter extends FullScreenCallback
{

    final RewardedAdLoader loader;

    RewardAdEventAdapter(RewardedAdLoader loader)
    {
        this.loader = loader;
    }

    @Override
    public void onAdDismissed() {
        loader.owner.rewardedAd = null;
    }

    @Override
    public void onAdFailedToShow(AdError adError)
    {
        Toast.makeText(loader.owner.context, Strings.get(loader.owner.context, "rewardFail"), Toast.LENGTH_LONG).show();

        loader.owner.rewardedAd = null;
    }

    @Override
    public void onAdClicked()
    {
        loader.owner.rewardedAd = null;
    }

}
