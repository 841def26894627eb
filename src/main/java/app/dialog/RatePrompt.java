/*
 * Asks the user, now and then, to rate the app in the store. Launches are counted in Prefs; the
 * prompt is offered on every fifth launch until the user has rated.
 */
package app.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.icon.IconButton;
import app.icon.Symbol;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

public class RatePrompt {
    private static final String COUNT_KEY = "rateRunningCount", RATED_KEY = "rateDone";
    private static final int EVERY = 5;
    private static boolean shouldShow = false;

    private final Activity activity;
    private LinearLayout card;

    public RatePrompt(Activity activity) {
        this.activity = activity;
    }

    public static void recordAppLaunch() {
        Prefs.putIntPref(COUNT_KEY, getRunningCount() + 1);
    }

    public static int getRunningCount() {
        return Prefs.getIntPref(COUNT_KEY, 0);
    }

    /** True until the user has opened the store from the prompt. */
    public static boolean shouldAskToRate() {
        return !Prefs.getBooleanPref(RATED_KEY, false);
    }

    /** Decides, once a launch, whether the prompt is shown when the user comes back to the menu. */
    public static void maybeShowRatePrompt(Context context) {
        shouldShow = shouldAskToRate() && getRunningCount() % EVERY == 0;
    }

    public static boolean getShouldShow() {
        return shouldShow;
    }

    /** Shows the prompt over root; it stays until the user rates or puts it off till later. */
    public void dismissLater(View root) {
        shouldShow = false;
        Context context = activity;
        int pad = Dimens.dpToPx(context, 16);

        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(pad, pad, pad, pad);
        card.setBackgroundColor(Theme.cardBackground);
        card.setElevation(pad);

        TextView text = new TextView(context);
        text.setText(Strings.get(context, "rateQuestion"));
        text.setTextColor(Theme.textColor);
        text.setTextSize(Prefs.getFontSize());
        text.setGravity(Gravity.CENTER);
        card.addView(text);

        IconButton rate = new IconButton(context);
        rate.setSymbol(Symbol.Like);
        rate.setText(Strings.get(context, "rateIt"));
        IconButton later = new IconButton(context);
        later.setText(Strings.get(context, "later"));
        later.setBackColor(Theme.buttonColor);
        later.setFontColor(Theme.textColor);
        rate.setOnClickListener(new ButtonClickListener(this, rate, later, text, context));
        later.setOnClickListener(v -> dismiss());
        card.addView(rate);
        card.addView(later);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(pad, pad, pad, pad);
        ((ViewGroup) root).addView(card, params);
    }

    private void dismiss() {
        if (card != null && card.getParent() != null) {
            ((ViewGroup) card.getParent()).removeView(card);
        }
    }

    /** The rate button: opens the app's store page and stops asking. */
    public static void onPositiveClick(RatePrompt owner, IconButton rate, IconButton later, TextView text,
                                       Context context, View clicked) {
        rate.setEnabled(false);
        later.setEnabled(false);
        Prefs.putBooleanPref(RATED_KEY, true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            text.setText(Strings.get(context, "connectionFailed"));
        }
        owner.dismiss();
    }
}
