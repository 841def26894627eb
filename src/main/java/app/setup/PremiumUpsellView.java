/*
 * Overlays a rounded, vertically centred card saying a feature is premium and asking whether to
 * upgrade. The card stacks a title, a question and a button column, with leave above upgrade.
 * Upgrade starts the given page class through the hosting activity, with page and options extras.
 * Leave finishes that activity. appContext and activity come from the OverlayView base and are
 * used right after super(parent).
 */
package app.setup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.OverlayView;

import app.icon.IconButton;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

public class PremiumUpsellView extends OverlayView
{

    public PremiumUpsellView(Activity parent, Class pageClass)
    {
        // pageClass is read only on the upgrade tap, to build the intent.
        super(parent);

        // THEME AND UI
        int defaultMargin = Dimens.dpToPx(appContext, 10f);
        int halfMargin = Dimens.dpToPx(appContext, 5f);

        // The panel colour fills the card and colours the button text. The accent colours the
        // title and message text and fills the buttons, so the buttons invert the card's colours.
        int background = Theme.panel();
        int buttonForeground = Theme.accent;

        // - Container layout
        GradientDrawable containerDrawable = new GradientDrawable();
        containerDrawable.setColor(background);
        // The corner radius reuses the 10dp margin.
        containerDrawable.setCornerRadius(defaultMargin);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // The card spans the overlay width less 10dp on each side and is centred vertically.
        containerParams.setMargins(defaultMargin, 0, defaultMargin, 0);
        containerParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout loColleacton = new LinearLayout(appContext);
        loColleacton.setOrientation(LinearLayout.VERTICAL);
        loColleacton.setBackground(containerDrawable);
        loColleacton.setLayoutParams(containerParams);
        // A 5dp elevation casts a shadow over the content beneath.
        loColleacton.setElevation(halfMargin);
        addView(loColleacton);

        // - Title layout
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.setMargins(defaultMargin, defaultMargin, defaultMargin, halfMargin);

        // Title
        TextView premiumMessage = new TextView(appContext);
        premiumMessage.setTextColor(buttonForeground);
        premiumMessage.setTextSize(21f);
        premiumMessage.setLayoutParams(titleParams);
        premiumMessage.setText(Strings.get(appContext, "premiumFeature"));

        loColleacton.addView(premiumMessage);

        // Message
        TextView premiumQuestion = new TextView(appContext);
        premiumQuestion.setTextColor(buttonForeground);
        premiumQuestion.setTextSize(17f);
        // The extra 15dp left padding indents the question relative to its 5dp padding on the
        // other sides.
        premiumQuestion.setPadding(defaultMargin + halfMargin, halfMargin, halfMargin, halfMargin);
        premiumQuestion.setText(Strings.get(appContext, "wannaPreUpg"));

        loColleacton.addView(premiumQuestion);

        // - Button layout
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // One LayoutParams instance is shared by both buttons, so editing it changes both.
        buttonParams.weight = 1f;
        buttonParams.setMargins(halfMargin, defaultMargin, halfMargin, defaultMargin);

        // Ok button
        IconButton okButton = new IconButton(appContext);
        okButton.setBackColor(buttonForeground);
        okButton.setFontColor(background);
        okButton.setText(Strings.get(appContext, "preUpg"));
        okButton.setSymbol(Symbol.MarketBasket);
        okButton.setLayoutParams(buttonParams);
        okButton.setOnClickListener(view ->
        {
            // Opens the upgrade page. This overlay is not removed here.
            startPage(pageClass, view);
        });

        // Cancel button
        IconButton cancelButton = new IconButton(appContext);
        cancelButton.setFontColor(background);
        cancelButton.setBackColor(buttonForeground);
        cancelButton.setText(Strings.get(appContext, "leave"));
        cancelButton.setSymbol(Symbol.LogOut);
        cancelButton.setLayoutParams(buttonParams);
        cancelButton.setOnClickListener(view ->
        {
            // Leaving closes the whole hosting activity, not just this overlay.
            finishActivity(view);
        });

        // - Buttons container layout
        LinearLayout.LayoutParams buttonsLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        buttonsLayout.setMargins(halfMargin, defaultMargin, halfMargin, defaultMargin);

        LinearLayout loButtons = new LinearLayout(appContext);
        // Vertical orientation stacks the buttons. Cancel is added first, so leave sits above
        // upgrade.
        loButtons.setOrientation(LinearLayout.VERTICAL);
        loButtons.setLayoutParams(buttonsLayout);
        loButtons.setWeightSum(2f);

        loButtons.addView(cancelButton);
        loButtons.addView(okButton);

        loColleacton.addView(loButtons);
    }

    private void startPage(Class pageClass, View senderView)
    {
        // The intent is built on the application context but launched through the activity, which
        // avoids the new-task flag an application-context launch requires. The extras match those
        // set by InadequateStarsView's upgrade path.
        Intent intent = new Intent(appContext, pageClass);
        intent.putExtra("pageId", 32);
        intent.putExtra("optionsId", 0);
        activity.startActivity(intent);
    }

    private void finishActivity(View senderView)
    {
        activity.finish();
    }

}
