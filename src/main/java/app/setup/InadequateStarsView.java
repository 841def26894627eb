/*
 * Shows a dialog stating how many stars are needed and offering a rewarded video ad, plus an
 * optional upgrade button. Tapping the inherited ok button builds an ad request and passes a
 * RewardedAdLoader to RewardedAd.load. That loader and RewardAdEventAdapter then keep the
 * rewardedAd field, show the ad, grant the reward through the RewardListener and dismiss this
 * dialog.
 */
package app.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.base.BaseScreen;
import app.base.PremiumView.RewardListener;

import app.dialog.MessageDialog;

import com.google.android.gms.ads.AdRequest;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

import app.icon.IconButton;
import app.icon.Symbol;

import com.google.android.gms.ads.rewarded.RewardedAd;

public class InadequateStarsView extends MessageDialog
{

    /**
     * RewardedAdLoader sets this when an ad loads. It is reset to null on load failure, and by
     * RewardAdEventAdapter on show failure, dismissal or click.
     */
    RewardedAd rewardedAd;

    public InadequateStarsView(Activity context, int neededStars, RewardListener listener)
    {
        // Defaults canBuy to true, so the upgrade button is shown.
        this(context, neededStars, true, listener);
    }

    private void restartWithOptions(Activity context, View senderView)
    {
        // Relaunches the caller's own activity class with page and options extras. senderView is
        // not read.
        Intent intent = new Intent(this.context, context.getClass());
        intent.putExtra("pageId", 32);
        intent.putExtra("optionsId", 0);
        context.startActivity(intent);
    }

    public InadequateStarsView(Activity context, int neededStars, boolean canBuy, RewardListener listener)
    {
        // The dialog itself is built on the application context. The Activity is kept separately,
        // for launching intents and loading ads.
        super(context.getApplicationContext());

        setTitle(Strings.get(this.context, "inadequateStarsTitle"));
        setMessage   //
                (
                        Strings.get(this.context, "neededStars") + " " + neededStars + "\n\n"   //
                                + Strings.get(this.context, "inadequateStarsMessage") + "\n\n"   //
                                + "\t\t*" + Strings.get(this.context, "watchAds")
                );

        setOkIcon(Symbol.Play);
        setOkText(Strings.get(this.context, "showVideoAd"));

        if (canBuy)
        {
            int defaultMargin = Dimens.dpToPx(this.context, 10);

            LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayout.weight = 1f;
            buttonLayout.setMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin * 2);

            // Upgrade button
            IconButton okButton = new IconButton(this.context);
            okButton.setBackColor(Theme.accent);
            okButton.setFontColor(Theme.panel());
            okButton.setText(Strings.get(this.context, "preUpg"));
            okButton.setSymbol(Symbol.MarketBasket);
            okButton.setLayoutParams(buttonLayout);
            okButton.setOnClickListener(view ->
            {
                restartWithOptions(context, view);
            });

            contentLayout.addView(okButton);
        }

        // This is the inherited ok button, which setOkIcon and setOkText turned into the video-ad
        // action.
        okButton.setOnClickListener(view ->
        {
            // Load a rewarded ad asynchronously
            loadRewardedAd(context, listener, view);
        });
    }

    private void loadRewardedAd(Activity context, RewardListener listener, View x)
    {
        // Add progress bar and disable buttons
        ProgressBar bar = new ProgressBar(this.context);
        bar.setIndeterminate(true);
        // The bar is added hidden and made visible only after both buttons are disabled, so a
        // second tap cannot start another load while this one runs.
        bar.setVisibility(View.GONE);
        bar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Theme.accent, Theme.surface));

        contentLayout.addView(bar);

        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        bar.setVisibility(View.VISIBLE);

        // get the ad
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous. The loader's callbacks hide the bar and dismiss this dialog
        // whether the load succeeds or fails.
        RewardedAd.load(context, BaseScreen.getAdProvider().getAdUnitId(), adRequest, new RewardedAdLoader(this, bar, context, listener));
    }

}
