/*
 * Reacts to full-screen events of a shown rewarded ad by clearing the owning dialog's rewardedAd
 * field through the loader that created this adapter, so a used ad is not kept. A failure to show
 * also pops a long toast.
 */
package app.setup;

import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.util.Strings;

class RewardAdEventAdapter extends FullScreenContentCallback
{

    final RewardedAdLoader loader;

    RewardAdEventAdapter(RewardedAdLoader loader)
    {
        this.loader = loader;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        loader.owner.rewardedAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError)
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
