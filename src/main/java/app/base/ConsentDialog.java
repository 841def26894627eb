/*
 * Builds a modal consent card over an activity: a title, a message, an underlined help link and
 * three stacked buttons that reopen the consent form, open another activity, or finish the current
 * one. OverlayView supplies the dimmed full-screen backing and the attach and detach logic. A
 * static flag follows attach and detach so other code can tell whether a consent card is on
 * screen. The card removes itself only after the consent form closes and a consent check then
 * reports consent; otherwise it stays up.
 */
package app.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.ump.FormError;

import app.icon.IconButton;
import app.icon.Symbol;

import app.util.ConsentChecker;
import app.util.ConsentManager;
import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

public class ConsentDialog extends OverlayView {
    protected final LinearLayout container;
    protected final TextView messageView, titleView;
    /**
     * Target of the help link: it is opened in a viewer, or copied to the clipboard when no
     * activity can open it.
     */
    private final String helpUrl = "https://www.youtube.com/watch?v=-4VVQArfKfU";
    /**
     * Static and shared by all instances, so it reflects the most recent successful attachTo or
     * detach of any consent dialog, not of a particular one.
     */
    public static boolean consentShown = false;

    /**
     * clazz, langId and id are used only by the second button's click handler, which passes them
     * on to openPage.
     */
    public ConsentDialog(Activity activity, Class clazz, int langId, int id) {
        super(activity);
        // dp is 10 density pixels and dpQuart is 5; together they set every margin, padding,
        // corner radius and the elevation below.
        final int dp = Dimens.dpToPx(appContext, 10), dpQuart = Dimens.dpToPx(appContext, 5);
        final int padColor = Theme.surface(), fontColor = Theme.text();
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(padColor);
        drawable.setCornerRadius(dp);
        // Full width less a 10dp margin on each side, wrapping its content height and centred
        // vertically inside the overlay's RelativeLayout.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dp, 0, dp, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        container = new LinearLayout(appContext);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(drawable);
        container.setLayoutParams(layoutParams);
        container.setElevation(dpQuart);

        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // Used only by the title: centred horizontally, 10dp above and at the sides, 5dp below.
        lp.setMargins(dp, dp, dp, dpQuart);

        titleView = new TextView(appContext);
        titleView.setTextColor(fontColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
        titleView.setLayoutParams(lp);
        titleView.setText(Strings.get(appContext, "consentWarningTitle"));

        container.addView(titleView);

        messageView = new TextView(appContext);
        messageView.setTextColor(fontColor);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // A 15dp left inset and 5dp elsewhere; the help link below uses the same left inset so the
        // two line up.
        messageView.setPadding(dp + dpQuart, dpQuart, dpQuart, dpQuart);
        messageView.setText(Strings.get(appContext, "consentWarningMessage"));
        container.addView(messageView);

        TextView help = new TextView(appContext);
        help.setTextColor(Theme.accent());
        help.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        // The 25dp top padding (five times dpQuart) sets the link apart from the message text.
        help.setPadding(dp + dpQuart, dpQuart * 5, dpQuart, dpQuart);
        help.setText(Strings.get(appContext, "helpVideo"));
        help.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        help.setOnClickListener(this::openHelpVideo);
        container.addView(help);

        final LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayout.setMargins(dpQuart, dp, dpQuart, dp);
        final LinearLayout buttonsLayout = new LinearLayout(appContext);
        buttonsLayout.setOrientation(LinearLayout.VERTICAL);
        buttonsLayout.setLayoutParams(buttonLayout);

        container.addView(buttonsLayout);

        final LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLp.weight = 1;
        btnLp.setMargins(dpQuart, dp, dpQuart, dp);


        final IconButton revokeBtn=new IconButton(appContext);
        revokeBtn.setBackColor(Theme.accent());
        revokeBtn.setFontColor(Theme.onAccent);
        revokeBtn.setText(Strings.get(appContext, "showConsentForm"));
        revokeBtn.setSymbol(Symbol.Edit);
        revokeBtn.setLayoutParams(btnLp);
        // Opens the consent form; the dialog closes afterwards only if consent is then present
        // (see onConsentResult).
        revokeBtn.setOnClickListener(this::showConsentForm);

        buttonsLayout.addView(revokeBtn);


        final IconButton upgradeScore = new IconButton(appContext);
        upgradeScore.setBackColor(Theme.accent());
        upgradeScore.setFontColor(Theme.onAccent);
        upgradeScore.setText(Strings.get(appContext, "preUpg"));
        upgradeScore.setSymbol(Symbol.MarketBasket);
        upgradeScore.setLayoutParams(btnLp);
        // The lambda captures the constructor arguments, so the target activity and its extras are
        // fixed when the dialog is built.
        upgradeScore.setOnClickListener(v -> openPage(clazz, langId, id, v));
        buttonsLayout.addView(upgradeScore);

        final IconButton closeLesson = new IconButton(appContext);
        closeLesson.setBackColor(Theme.accent());
        closeLesson.setFontColor(Theme.onAccent);
        closeLesson.setText(Strings.get(appContext, "leave"));
        closeLesson.setSymbol(Symbol.LogOut);
        closeLesson.setLayoutParams(btnLp);
        // Finishes the host activity rather than just removing the overlay.
        closeLesson.setOnClickListener(this::finishActivity);

        buttonsLayout.addView(closeLesson);

        // The card is the overlay's only child; the overlay itself joins a view tree only later,
        // through attachTo.
        this.addView(container);

    }

    /**
     * Opens the help link with an ACTION_VIEW intent. If starting it throws, for example when no
     * installed app handles the link, the link is copied to the clipboard and shown in a long
     * toast instead; if the clipboard service is unavailable, nothing is shown.
     */
    private void openHelpVideo(View v) {
        try {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl)));
        } catch (Exception exception) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", helpUrl);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(appContext, Strings.get(appContext, "copiedTo") + " : " + helpUrl, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Called when the privacy options form closes. The FormError argument is not examined, so the
     * dialog closes whenever the consent check passes, even after a form error, and stays up
     * otherwise.
     */
    private void onConsentResult(FormError consentResult)
    {
        if(ConsentChecker.getInstance().hasConsent(appContext)) {
            this.detach();
        }
    }
    private void showConsentForm(View v) {
        // The manager instance is obtained with the application context, while the activity itself
        // is needed to present the form.
        ConsentManager.getInstance(activity.getApplicationContext()).showPrivacyOptionsForm(activity, this::onConsentResult);
    }
    /**
     * Starts clazz with langId under the extra "pageId" and id under "optionsId"; the dialog stays
     * attached behind the new activity.
     */
    private void openPage(Class clazz, int langId, int id, View v) {
        final Intent intent = new Intent(this.appContext, clazz);
        intent.putExtra("pageId", langId);
        intent.putExtra("optionsId", id);
        activity.startActivity(intent);
    }

    private void finishActivity(View v2) {
        activity.finish();
    }

    @Override
    public void detach() {
        // The flag is cleared even when the overlay had no parent, because super.detach simply
        // returns in that case.
        super.detach();
        consentShown=false;
    }


    @Override
    public boolean attachTo(View anchor) {
        // The flag is set only when attaching succeeded; a refused attach (already attached, or no
        // RelativeLayout found) leaves it unchanged.
        boolean attached=super.attachTo(anchor);
        if(attached) consentShown=true;
        return attached;
    }
}
