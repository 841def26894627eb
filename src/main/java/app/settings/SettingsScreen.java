/*
 * Builds a scrollable settings screen entirely in code: one rounded card holding a row per option
 * set, a series of action buttons, a thanks message and a version footer, with an AdBanner view
 * added after each row and button. The constructor does all of the layout work. Click handlers,
 * stored as method references, launch intents for mail, store pages, YouTube, sharing, the privacy
 * policy and rating, or show the consent privacy-options form. Option rows carry their index as a
 * view tag, which openOption forwards to a new instance of the hosting activity. State is shared
 * with OptionsDialog through its static flags: the consent callback sets dataChanged, and
 * onRestart consumes settingsChanged.
 */
package app.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import p2.AdBanner;

import app.base.BaseScreen;
import app.base.PremiumView;

import app.util.ConsentManager;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import com.google.android.ump.FormError;

import app.dialog.RatePrompt;

import app.listener.Analytics;
import app.listener.TtsHelper;

import app.icon.IconButton;
import app.icon.IconView;
import app.icon.Symbol;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static app.util.Dimens.dpToPx;

public class SettingsScreen extends BaseScreen {

    /**
     * One listener instance is shared by every option row; openOption tells the rows apart only by
     * the integer tag set in the loop.
     */
    private final View.OnClickListener clickListener = this::openOption;
    /**
     * Base spacing unit in pixels, converted from 10 dp by dpToPx; the other gaps are multiples of
     * it, for example 20 dp button sides and 30 dp bottom paddings.
     */
    private final int mainMargin;

    public SettingsScreen(Activity activity) {
        super(activity, false, true, false);

        mainMargin = dpToPx(appContext, 10);
        int smallMargin = dpToPx(appContext, 5);

        // Runs before the loop below reads Prefs.hasPremiumAccess, which decides whether index 0
        // becomes the premium header.
        PremiumView.restorePurchases(appContext);

        var scrollView = new ScrollView(appContext);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        // Three margins of bottom padding with clipping turned off let the card scroll up past the
        // bottom edge while its content still draws into the padded area.
        scrollView.setPadding(0, 0, 0, mainMargin * 3);
        scrollView.setClipToPadding(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);

        getContentLayout().addView(scrollView);

        // The corner radius reuses mainMargin, so the card's rounding scales with the 10 dp unit.
        var cardShape = new GradientDrawable();
        cardShape.setCornerRadius(mainMargin);
        cardShape.setColor(Theme.cardColor());

        var cardLayout = new LinearLayout(appContext);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        var cardParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        cardParams.setMargins(mainMargin, mainMargin, mainMargin, mainMargin);

        cardLayout.setLayoutParams(cardParams);
        cardLayout.setElevation(mainMargin);
        cardLayout.setBackground(cardShape);
        // Keeps 30 dp of empty space inside the card below the footer text.
        cardLayout.setPadding(0, 0, 0, mainMargin * 3);
        cardLayout.setClipToPadding(false);

        scrollView.addView(cardLayout);

        // A single LayoutParams object is given to every action button below, so changing its
        // margins changes all of them at once: 20 dp on each side and 10 dp above and below.
        var btnLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        btnLayoutParams.setMargins(mainMargin * 2, mainMargin, mainMargin * 2, mainMargin);
        // Gets a fresh builder before each banner, so every banner view comes from its own
        // builder.
        AdBanner.AdBannerBuilder adLayoutParams;

        // Options
        for (int i = 0; i < OptionsDialog.optionSetNames.length; i++) {
            // For premium users, index 0 produces the premium header instead of an option row; a
            // banner still follows it, and continue skips the row code.
            if (i == 0 && Prefs.hasPremiumAccess()) {
                cardLayout.addView(buildPremiumHeader());

                adLayoutParams = new AdBanner.AdBannerBuilder();
                cardLayout.addView(adLayoutParams.build(appContext));

                continue;
            }

            // Option 7 is only shown when both languages are supported
            if (i == 7 && !(TtsHelper.isSupported(BaseScreen.getAdProvider().getFirst().getCode())
                    && TtsHelper.isSupported(BaseScreen.getAdProvider().getSecond().getCode()))) {
                continue;
            }

            // The option set name at index i is used as a key into the string table to get the row
            // title.
            var row = new OptionRow(appContext, Strings.get(appContext, OptionsDialog.optionSetNames[i]));
            row.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            // The tag holds the option index i, not the row's position in the card, so it stays
            // correct when index 0 or 7 is skipped; for example, the row after a skipped 7 still
            // carries tag 8.
            row.setTag(i);
            row.setOnClickListener(clickListener);

            cardLayout.addView(row);

            // Each option row is followed by its own banner view.
            adLayoutParams = new AdBanner.AdBannerBuilder();
            cardLayout.addView(adLayoutParams.build(appContext));
        }

        // Send Email button
        var btnSupport = new IconButton(appContext);
        btnSupport.setSymbol(Symbol.Mail);
        btnSupport.setText("Mail");
        btnSupport.setLayoutParams(btnLayoutParams);
        btnSupport.setElevation(smallMargin);
        btnSupport.setOnClickListener(this::sendEmail);
        cardLayout.addView(btnSupport);

        adLayoutParams = new AdBanner.AdBannerBuilder();
        cardLayout.addView(adLayoutParams.build(appContext));

        // Play Store button
        var btnPlayStore = new IconButton(appContext);
        btnPlayStore.setSymbol(Symbol.Android);
        btnPlayStore.setText(Strings.get(appContext, "ourApps"));
        btnPlayStore.setLayoutParams(btnLayoutParams);
        btnPlayStore.setElevation(smallMargin);
        btnPlayStore.setOnClickListener(this::openDeveloperPage);
        cardLayout.addView(btnPlayStore);

        adLayoutParams = new AdBanner.AdBannerBuilder();
        cardLayout.addView(adLayoutParams.build(appContext));

        // Youtube btn
        var youtubeBtn = new IconButton(appContext);
        youtubeBtn.setSymbol(Symbol.Youtube);
        youtubeBtn.setText("Youtube");
        youtubeBtn.setLayoutParams(btnLayoutParams);
        youtubeBtn.setElevation(smallMargin);
        youtubeBtn.setOnClickListener(this::openYoutube);
        cardLayout.addView(youtubeBtn);

        adLayoutParams = new AdBanner.AdBannerBuilder();
        cardLayout.addView(adLayoutParams.build(appContext));

        // Share btn
        var shareBtn = new IconButton(appContext);
        shareBtn.setSymbol(Symbol.Share);
        shareBtn.setText(Strings.get(appContext, "shareApp"));
        shareBtn.setLayoutParams(btnLayoutParams);
        shareBtn.setElevation(smallMargin);
        shareBtn.setOnClickListener(this::shareApp);
        cardLayout.addView(shareBtn);

        adLayoutParams = new AdBanner.AdBannerBuilder();
        cardLayout.addView(adLayoutParams.build(appContext));

        // Consent form btn
        if (ConsentManager.getInstance(appContext).isFormAvailable()) {
            var consentBtn = new IconButton(appContext);
            consentBtn.setText(Strings.get(appContext, "showConsentForm"));
            consentBtn.setSymbol(Symbol.Settings);
            consentBtn.setLayoutParams(btnLayoutParams);
            consentBtn.setElevation(smallMargin);
            consentBtn.setOnClickListener(this::requestConsentForm);
            cardLayout.addView(consentBtn);

            adLayoutParams = new AdBanner.AdBannerBuilder();
            cardLayout.addView(adLayoutParams.build(appContext));
        }

        var privacyPolicyBtn = new IconButton(appContext);
        privacyPolicyBtn.setText("Privacy Policy");
        privacyPolicyBtn.setLayoutParams(btnLayoutParams);
        privacyPolicyBtn.setElevation(smallMargin);
        privacyPolicyBtn.setOnClickListener(this::openPrivacyPolicy);
        cardLayout.addView(privacyPolicyBtn);

        adLayoutParams = new AdBanner.AdBannerBuilder();
        cardLayout.addView(adLayoutParams.build(appContext));

        // Rate button
        if (RatePrompt.shouldAskToRate()) {
            var btnRate = new IconButton(appContext);
            btnRate.setSymbol(Symbol.Like);
            btnRate.setText(Strings.get(appContext, "rateIt"));
            btnRate.setLayoutParams(btnLayoutParams);
            btnRate.setElevation(smallMargin);
            btnRate.setOnClickListener(this::rateApp);
            cardLayout.addView(btnRate);

            adLayoutParams = new AdBanner.AdBannerBuilder();
            cardLayout.addView(adLayoutParams.build(appContext));
        }

        // Thanks message
        String thanksMessage = "Thanks to all our users for supporting us.";

        // An extra acknowledgement paragraph is added only when the running package name matches
        // this one ID.
        if ("com.example.learnfree".equals(appContext.getPackageName())) {
            thanksMessage += "\n\n" +
                    "Especially, thanks to Alex Sample for the invaluable contributions.";
        }

        thanksMessage += "\n\n\n" + "Good learning...";

        var textMsgParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Top margin of three units separates the message from the last button, which keeps its
        // own 10 dp bottom margin.
        textMsgParams.setMargins(mainMargin * 2, mainMargin * 3, mainMargin * 2, mainMargin);

        final var message = new TextView(appContext);
        message.setTextColor(Theme.textColor());
        message.setTextSize(17);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        message.setText(thanksMessage);
        message.setLayoutParams(textMsgParams);

        cardLayout.addView(message);

        // Showing version and developer info
        String bottomMessage;

        try {
            bottomMessage = "Version : " + appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            bottomMessage = "";
            Analytics.logError("Settings.bottomMessage", e);
        }

        bottomMessage += "\n\n\n" + "\u00A9 2016-2024 by Sample Studio";

        var devMsgParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        devMsgParams.gravity = Gravity.CENTER_HORIZONTAL;
        devMsgParams.setMargins(mainMargin, mainMargin * 3, mainMargin, mainMargin);

        var devMsg = new TextView(appContext);
        // An alpha of 200 out of 255 makes the footer slightly fainter than the main text colour.
        devMsg.setTextColor(Theme.withAlpha(200, Theme.textColor()));
        devMsg.setTextSize(14);
        devMsg.setText(bottomMessage);
        devMsg.setLayoutParams(devMsgParams);
        devMsg.setGravity(Gravity.CENTER_HORIZONTAL);

        cardLayout.addView(devMsg);
    }

    /**
     * Builds the block shown in place of option 0 for premium users: a centred horizontal row
     * holding a crown glyph, a Premium label and a second crown, followed by a thanks text from
     * the string table. The crowns use the icon typeface, so Symbol.Crown.text is drawn as a
     * glyph.
     */
    private LinearLayout buildPremiumHeader() {
        var headerParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        headerParams.setMargins(mainMargin * 2, 0, mainMargin * 2, 0);

        var headerLayout = new LinearLayout(appContext);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setLayoutParams(headerParams);


        var premiumLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        premiumLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        var premiumLayout = new LinearLayout(appContext);
        premiumLayout.setOrientation(LinearLayout.HORIZONTAL);
        premiumLayout.setLayoutParams(premiumLayoutParams);

        headerLayout.addView(premiumLayout);


        var premiumCrown1Params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        premiumCrown1Params.gravity = Gravity.CENTER_VERTICAL;
        premiumCrown1Params.setMargins(0, mainMargin, 0, 0);

        var premiumCrown1 = new TextView(appContext);
        premiumCrown1.setTextColor(Theme.highlightColor);
        premiumCrown1.setTypeface(IconView.loadTypeface(appContext));
        premiumCrown1.setTextSize(23);
        premiumCrown1.setText(Symbol.Crown.text);
        premiumCrown1.setLayoutParams(premiumCrown1Params);

        premiumLayout.addView(premiumCrown1);


        var premiumTextViewParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        premiumTextViewParams.gravity = Gravity.CENTER_VERTICAL;
        premiumTextViewParams.setMargins(0, mainMargin, 0, 0);

        var premiumText = new TextView(appContext);
        premiumText.setTextSize(21);
        premiumText.setTextColor(Theme.premiumColor());
        premiumText.setText(" Premium ");
        premiumText.setLayoutParams(premiumTextViewParams);

        premiumLayout.addView(premiumText);


        var premiumCrown2 = new TextView(appContext);
        premiumCrown2.setTextColor(Theme.highlightColor);
        premiumCrown2.setTypeface(IconView.loadTypeface(appContext));
        premiumCrown2.setTextSize(23);
        premiumCrown2.setText(Symbol.Crown.text);
        // Reuses the first crown's LayoutParams object, so both crowns share the same 10 dp top
        // margin and vertical centring.
        premiumCrown2.setLayoutParams(premiumCrown1Params);

        premiumLayout.addView(premiumCrown2);


        var thanksTextParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        thanksTextParams.setMargins(0, mainMargin, 0, mainMargin * 2);

        var thanksTextView = new TextView(appContext);
        thanksTextView.setTextSize(21);
        thanksTextView.setTextColor(Theme.textColor());
        thanksTextView.setText(Strings.get(appContext, "thanksPremium"));
        thanksTextView.setLayoutParams(thanksTextParams);

        headerLayout.addView(thanksTextView);

        return headerLayout;
    }

    /**
     * Builds a mailto intent whose subject is the app name and shows it through a chooser; any
     * exception, for example one thrown while starting the activity, is only logged.
     */
    private void sendEmail(View v) {
        try {
            var intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                    "support@samplestudio.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, Strings.get(appContext, "app_name"));
            activity.startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Exception e) {
            Analytics.logError("Settings.btnSupport", e);
        }
    }

    /**
     * Opens the developer page in whatever app handles this web URI; failures are logged to
     * Analytics and not shown to the user.
     */
    private void openDeveloperPage(View v) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio")
            ));
        } catch (Exception e) {
            Analytics.logError("Settings.btnPlayStore", e);
        }
    }

    /**
     * Same pattern as openDeveloperPage: a VIEW intent on a web URI, with failures only logged.
     */
    private void openYoutube(View v) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://m.youtube.com/@samplestudio/videos")
            ));
        } catch (Exception e) {
            Analytics.logError("Settings.btnYoutube", e);
        }
    }

    /**
     * Shares plain text made of the app name and a store link built from this app's package name,
     * through a chooser.
     */
    private void shareApp(View v) {
        try {
            String text = Strings.get(appContext, "app_name") + "\n";
            text += "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();

            var intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");
            Intent chooser = Intent.createChooser(intent, "Share to...");

            activity.startActivity(chooser);
        } catch (Exception e) {
            Analytics.logError("Settings.btnShare", e);
        }
    }

    /**
     * Callback of the privacy-options form. A non-null FormError is shown as a short toast, and
     * dataChanged is set whether or not an error came back.
     */
    private void showConsentResult(FormError consentResult) {
        if (consentResult != null) {
            Toast.makeText(appContext, consentResult.getMessage(), Toast.LENGTH_SHORT).show();
        }

        OptionsDialog.dataChanged = true;
    }

    private void requestConsentForm(View v) {
        // The activity is passed so the form can be shown over it; the outcome arrives in
        // showConsentResult.
        ConsentManager.getInstance(appContext).showPrivacyOptionsForm(activity, this::showConsentResult);
    }

    private void openPrivacyPolicy(View view) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://samplestudio.example/privacy-policy.html")
            ));
        } catch (Exception e) {
            Analytics.logError("Settings.btnPrivacyPolicy", e);
        }
    }

    /**
     * Uses a market: URI for this package. Only ActivityNotFoundException is caught, and it is
     * reported with a toast rather than logged.
     */
    private void rateApp(View view) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(activity.getApplicationContext(),
                    "No Play Store installed on device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Views without a tag are ignored. For option rows, the boxed Integer tag is unboxed into
     * optionsId and sent, together with pageId 32, to a new instance of the current activity
     * class; for example, tapping the row tagged 3 starts it with optionsId 3.
     */
    private void openOption(View view) {
        var tag = view.getTag();
        if (tag == null) {
            return;
        }

        int optionsId = (int) tag;
        Intent intent = new Intent(appContext, activity.getClass());
        intent.putExtra("pageId", 32);
        intent.putExtra("optionsId", optionsId);
        activity.startActivity(intent);
    }

    @Override
    public void onRestart() {
        // Clearing the flag before recreate keeps the next restart from recreating again, and
        // super.onRestart runs in both branches.
        if (OptionsDialog.settingsChanged) {
            OptionsDialog.settingsChanged = false;
            activity.recreate();
        }

        super.onRestart();
    }

    /**
     * Option row: a single-line title that takes the free width, then an arrow glyph at the right,
     * with touch feedback drawn on the row background.
     */
    private static class OptionRow extends LinearLayout {

        private OptionRow(Context context, String title) {
            super(context);

            setOrientation(HORIZONTAL);

            int margin = dpToPx(context, 20);

            var layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            // Weight 1 lets the title fill whatever width the icon leaves, which keeps the arrow
            // pinned to the right edge.
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // The title has 20 dp margins on the left, top and bottom but none on the right,
            // because the icon supplies its own 20 dp right margin.
            layoutParams.setMargins(margin, margin, 0, margin);

            var text = new TextView(context);
            text.setTextColor(Theme.textColor());
            text.setLayoutParams(layoutParams);
            text.setTextSize(21);
            text.setSingleLine();
            text.setIncludeFontPadding(false);
            text.setText(title);

            addView(text);

            layoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.setMargins(0, 0, margin, 0);

            var icon = new TextView(context);
            icon.setTextColor(Theme.pressedColor());
            icon.setTypeface(IconView.loadTypeface(context));
            icon.setLayoutParams(layoutParams);
            icon.setTextSize(21);
            icon.setIncludeFontPadding(false);
            icon.setGravity(Gravity.CENTER);
            icon.setText(Symbol.OpenRight.text);

            addView(icon);

            setOnTouchListener(this::highlightOnTouch);
        }

        /**
         * Returns false so the touch is not consumed and the click listener still fires. DOWN
         * paints the pressed colour, UP or CANCEL restores the idle colour, and other actions such
         * as MOVE leave the background unchanged.
         */
        private boolean highlightOnTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setBackgroundColor(Theme.pressedColor());
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setBackgroundColor(Theme.idleColor);
            }

            return false;
        }
    }
}
