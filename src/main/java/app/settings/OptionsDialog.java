/*
 * Builds one settings screen out of eight possible pages, picked by an index into optionSetNames.
 * The constructor puts a title and a ScrollView into the BaseScreen layout, then adds one
 * CardLayout subclass whose constructor builds every row of that page. Each row reads its starting
 * value from Prefs, Theme or the ad provider and gets a listener that writes changes straight
 * back, mostly through a small handler method on the same page. Many of those handlers also raise
 * the shared static flags dataChanged, settingsChanged or reminderChanged, which stay set after
 * the screen is gone. Ad banners sit between most rows.
 */
package app.settings;

import app.menu.MenuBaseView;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.training.ListSpinner;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.WordListManager;

import app.dialog.ColorPickerDialog;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;

import java.util.ArrayList;
import java.util.Locale;

import app.util.Dimens;
import app.util.Device;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import app.listener.Analytics;
import app.listener.TtsHelper;

import app.base.BaseScreen;
import app.base.PremiumView;

import ui.widgets.NumberPicker;
import ui.widgets.RateBar;

import app.icon.IconButton;
import app.icon.IconView;
import app.icon.Symbol;
import app.icon.ToggleCheckBox;

import app.language.Language;

import p2.AdBanner;

import app.setup.LocaleSelector;

public class OptionsDialog extends BaseScreen {

    /**
     * Raised by the font size, theme, theme colour, menu style, native language and shuffle
     * handlers (dataChanged), and by reminder toggling or saving (reminderChanged); nothing in
     * this class clears them, so whatever reads them has to reset them itself.
     */
    public static boolean dataChanged, reminderChanged;

    /**
     * Package-visible companion of dataChanged; every handler here that sets dataChanged sets this
     * one in the same call.
     */
    static boolean settingsChanged;

    /**
     * Created on the first theme colour tap and kept for later taps, so the listener bound on that
     * first tap stays in place; the widget page does not use it and makes a fresh picker on each
     * tap.
     */
    private ColorPickerDialog colorPicker;

    /**
     * Field initializers run after the BaseScreen constructor returns, so both paddings are
     * computed from appContext at that point: 10 dp and 5 dp converted to pixels.
     */
    private final int largePadding = Dimens.dpToPx(appContext, 10.0F);

    private final int smallPadding = Dimens.dpToPx(appContext, 5.0F);

    /**
     * One LayoutParams object is shared by every section label, so all labels get the same margins
     * and changing it would move every label at once.
     */
    private final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Index order must match the switch in the constructor: entry n is both the string key for the
     * title and the selector for case n, so a new name needs a matching case or the default branch
     * leaves only the title on screen.
     */
    public static final String[] optionSetNames = new String[]{
            "preUpg", // 0
            "userSets", // 1
            "themeSets", // 2
            "funcSets", // 3
            "speechSets", // 4
            "widgetSets", // 5
            "notificationSets", // 6
            "playerSets", // 7
    };

    /**
     * optionsId picks the page; values outside 0 to 7 leave only an error title and no scroll
     * view.
     */
    public OptionsDialog(final Activity activity, final int optionsId) {

        super(activity, false, true, false);

        // Done first so the shared label params already carry a top margin of twice largePadding
        // when any page creates its labels.
        rowParams.setMargins(smallPadding, largePadding * 2, 0, smallPadding);

        TextView title = new TextView(appContext);
        title.setTextSize(21);
        title.setTextColor(Theme.foreColor);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title.setLayoutParams(params);
        getContentArea().addView(title);

        // The bounds check comes before the title lookup so a bad index never reaches
        // optionSetNames; for example optionsId 8 shows the error text and returns before the
        // scroll view is added.
        if (optionsId < 0 || optionsId >= optionSetNames.length) {
            title.setText("Error! OptionsID out of bound.");
            return;
        }

        title.setText(Strings.get(appContext, optionSetNames[optionsId]));

        // The bottom padding together with setClipToPadding(false) lets the card scroll up past
        // the bottom edge while still drawing inside the padded strip.
        ScrollView scrollView = new ScrollView(appContext);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setPadding(0, 0, 0, largePadding * 3);
        scrollView.setClipToPadding(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        getContentLayout().addView(scrollView);

        CardLayout layout;
        switch (optionsId) {
            case 0:
                layout = new RewardPage();
                break;
            case 1:
                layout = new LanguagePage();
                break;
            case 2:
                layout = new DisplayPage();
                break;
            case 3:
                layout = new SoundPage();
                break;
            case 4:
                layout = new SpeechPage();
                break;
            case 5:
                layout = new WidgetPage();
                break;
            case 6:
                layout = new NotificationPage();
                break;
            case 7:
                layout = new PlaylistPage();
                break;
            // Only reachable if optionSetNames gains an entry without a case here; the scroll view
            // then stays empty under the title.
            default:
                return;
        }
        scrollView.addView(layout);
    }

    /**
     * Builds the heading for a group of rows in a slightly faded, larger font; every label it
     * returns uses the shared rowParams.
     */
    private TextView createSectionLabel(final String text) {

        TextView label = new TextView(appContext);
        label.setTextSize(18);
        label.setAlpha(0.8f);
        label.setText(text);
        label.setTextColor(Theme.getFontColor());
        label.setLayoutParams(rowParams);

        return label;
    }

    /**
     * Shared look of every page: a vertical LinearLayout on a rounded GradientDrawable filled with
     * the theme back colour, raised by largePadding and with triple bottom padding. It gets
     * FrameLayout params because its parent is the ScrollView, a FrameLayout subclass, and
     * clipToPadding is off so children may draw into the padded border.
     */
    private abstract class CardLayout extends LinearLayout {

        private CardLayout() {

            super(appContext);

            GradientDrawable gd = new GradientDrawable();
            gd.setCornerRadius(largePadding);
            gd.setColor(Theme.getBackColor());

            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(largePadding, largePadding, largePadding, largePadding);

            setLayoutParams(params);
            setOrientation(VERTICAL);
            setElevation(largePadding);
            setBackground(gd);
            setPadding(largePadding, largePadding, largePadding, largePadding * 3);
            setClipToPadding(false);
        }
    }

    /**
     * Display settings: font size, light theme, theme colour and main menu style, each row writing
     * through one of the handlers below.
     */
    private class DisplayPage extends CardLayout {

        private DisplayPage() {

            super();

            addView(createSectionLabel(Strings.get(appContext, "fontSize")));

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, smallPadding, smallPadding, largePadding * 2);

            RateBar fontSeek = new RateBar(appContext, 20);
            // Maps the stored size range 10 to 30 onto the bar's 0 to 1 rate; a stored 18 gives
            // (18 - 10) / 20 = 0.4, and applyFontScale does the reverse.
            fontSeek.setRate((Prefs.getFontSize() - 10.0F) / 20.0F);
            fontSeek.setLayoutParams(params);
            fontSeek.setElevation(smallPadding);
            fontSeek.setOnValueChangedListener(DisplayPage::applyFontScale);
            addView(fontSeek);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            // This second params object is shared by the theme toggle, the colour button and the
            // menu style button, so those three always take the same margins.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, largePadding, smallPadding, largePadding);

            ToggleCheckBox changeTheme = new ToggleCheckBox(appContext);
            changeTheme.setText(Strings.get(appContext, "lightTheme"));
            changeTheme.setLayoutParams(params);
            changeTheme.setChecked(Theme.isLightTheme());
            changeTheme.setElevation(smallPadding);
            changeTheme.setOnCheckedChangedListener(this::onLightThemeToggled);
            addView(changeTheme);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            addView(createSectionLabel(Strings.get(appContext, "themeColor")));

            IconButton btnColor = new IconButton(appContext);
            btnColor.setTextSize(26);
            // A single space at text size 26 gives the button the height of a text line without
            // showing any words.
            btnColor.setText(" ");
            btnColor.setLayoutParams(params);
            btnColor.setElevation(smallPadding);
            btnColor.setOnClickListener((v) -> pickThemeColor(btnColor, v));
            addView(btnColor);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            addView(createSectionLabel(Strings.get(appContext, "menuStyle")));

            IconButton btnMenuMode = new IconButton(appContext);
            btnMenuMode.setLayoutParams(params);
            btnMenuMode.setElevation(smallPadding);

            // Default 1 is used when nothing is stored; a stored value outside LAYOUT_NAMES falls
            // back to 0 so the array lookup below stays in range.
            int current = Prefs.getIntPref("MainMenuMode", 1);
            if (current >= MenuBaseView.LAYOUT_NAMES.length || current < 0) {
                current = 0;
            }
            btnMenuMode.setText(MenuBaseView.LAYOUT_NAMES[current]);
            // The tag holds the current index so cycleMenuStyle can advance from it without
            // reading Prefs again.
            btnMenuMode.setTag(current);

            btnMenuMode.setOnClickListener((v) -> cycleMenuStyle(btnMenuMode, v));
            addView(btnMenuMode);
        }

        /**
         * Inverse of the mapping in the constructor: rate 0 stores size 10, rate 1 stores 30 and
         * rate 0.4 stores 18.
         */
        private static void applyFontScale(final float rate) {

            Prefs.setFontSize((rate * 20f) + 10f);

            dataChanged = true;
            settingsChanged = true;
        }

        /**
         * Stores the choice, raises both flags and recreates the hosting activity so its views are
         * built again with the new theme colours.
         */
        private void onLightThemeToggled(final ToggleCheckBox checkBox, final boolean isChecked) {

            Theme.setLightTheme(isChecked);

            dataChanged = true;
            settingsChanged = true;

            activity.recreate();
        }

        /**
         * Called by the shared picker with the chosen colour; sets the theme colour and paints the
         * button with it so the swatch matches.
         */
        private static void applyColorChoice(final IconButton button, final int color) {

            Theme.setThemeColor(color);
            button.setBackColor(color);

            dataChanged = true;
            settingsChanged = true;
        }

        /**
         * The picker is made once and reused for later taps, and each time it opens preset to
         * Theme.accentColor().
         */
        private void pickThemeColor(final IconButton button, final View ignored) {

            if (colorPicker == null) {
                colorPicker = new ColorPickerDialog(appContext);
                colorPicker.setListener((item) -> applyColorChoice(button, item));
            }
            colorPicker.showForColor(getContentLayout(), Theme.accentColor());
        }

        /**
         * Advances the index held in the tag, wrapping to 0 past the last layout name; with three
         * names, tag 2 becomes 3 and wraps to 0. The new index is saved to Prefs before the label
         * and tag change.
         */
        private static void cycleMenuStyle(final IconButton button, final View ignored) {

            int current = (int) button.getTag() + 1;
            if (current >= MenuBaseView.LAYOUT_NAMES.length) {
                current = 0;
            }
            Prefs.putIntPref("MainMenuMode", current);

            button.setText(MenuBaseView.LAYOUT_NAMES[current]);
            button.setTag(current);

            dataChanged = true;
            settingsChanged = true;
        }
    }

    /**
     * Speech settings: rate, a spoken sample, voice data install, voice choice per language and a
     * help video button.
     */
    private class SpeechPage extends CardLayout {

        private SpeechPage() {

            super();

            addView(createSectionLabel(Strings.get(appContext, "speRate")));

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, smallPadding, smallPadding, largePadding);

            RateBar rate = new RateBar(appContext, 10);
            // The stored speech rate runs from 0 to 2 and the bar from 0 to 1, so a stored 1.0
            // shows as 0.5; applySpeechRate multiplies back by two.
            rate.setRate(Prefs.getSpeechRate() / 2f);
            rate.setLayoutParams(params);
            rate.setElevation(smallPadding);
            rate.setOnValueChangedListener(SpeechPage::applySpeechRate);
            addView(rate);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, smallPadding, smallPadding, largePadding);

            IconButton listenSample = new IconButton(appContext);
            listenSample.setSymbol(Symbol.VolumeUp);
            listenSample.setLayoutParams(params);
            listenSample.setText(Strings.get(appContext, "listen"));
            listenSample.setElevation(smallPadding);
            listenSample.setOnClickListener(this::onListenClicked);
            addView(listenSample);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            IconButton btnInstall = new IconButton(appContext);
            btnInstall.setSymbol(Symbol.Download);
            btnInstall.setLayoutParams(params);
            btnInstall.setText(Strings.get(appContext, "installVoiceData"));
            btnInstall.setElevation(smallPadding);
            btnInstall.setOnClickListener(this::onInstallVoiceClicked);
            addView(btnInstall);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            // One listener serves both language buttons; each button's tag carries the Language it
            // stands for, which onAccentClicked reads back.
            View.OnClickListener onClickVoice = this::onAccentClicked;

            addView(createSectionLabel(Strings.get(appContext, "selectAccents")));

            // Width 0 with weight 1 inside a row whose weight sum is 2 makes the two language
            // buttons split the row width equally; the second button gets its own params object
            // built the same way.
            LinearLayout.LayoutParams rowButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowButton.setMargins(smallPadding, largePadding, smallPadding, largePadding);
            rowButton.weight = 1f;
            rowButton.width = 0;

            IconButton btnTranslateVoice = new IconButton(appContext);
            btnTranslateVoice.setText(Strings.get(appContext, BaseScreen.getAdProvider().getFirstLanguage().getName()));
            btnTranslateVoice.setTag(BaseScreen.getAdProvider().getFirstLanguage());
            btnTranslateVoice.setLayoutParams(rowButton);
            btnTranslateVoice.setElevation(smallPadding);
            btnTranslateVoice.setOnClickListener(onClickVoice);

            rowButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowButton.setMargins(smallPadding, largePadding, smallPadding, largePadding);
            rowButton.weight = 1f;
            rowButton.width = 0;

            IconButton btnSourceVoice = new IconButton(appContext);
            btnSourceVoice.setText(Strings.get(appContext, BaseScreen.getAdProvider().getSecondLanguage().getName()));
            btnSourceVoice.setTag(BaseScreen.getAdProvider().getSecondLanguage());
            btnSourceVoice.setLayoutParams(rowButton);
            btnSourceVoice.setElevation(smallPadding);
            btnSourceVoice.setOnClickListener(onClickVoice);

            LinearLayout row = new LinearLayout(appContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setWeightSum(2f);

            row.addView(btnTranslateVoice);
            row.addView(btnSourceVoice);

            addView(row);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, largePadding, smallPadding, largePadding);

            IconButton btnHelp = new IconButton(appContext);
            btnHelp.setSymbol(Symbol.Youtube);
            btnHelp.setLayoutParams(params);
            btnHelp.setText("Help Video");
            btnHelp.setElevation(smallPadding);
            btnHelp.setOnClickListener(this::onHelpClicked);
            addView(btnHelp);
        }

        /**
         * Writes the rate only and raises no change flag; a bar rate of 0.5 stores 1.0.
         */
        private static void applySpeechRate(final float rate) {

            Prefs.setSpeechRate(rate * 2);
        }

        /**
         * Speaks one random training item with the foreign language code: word1 by default, word2
         * when the item's second language code equals the foreign language code. When the database
         * returns no item nothing is spoken.
         */
        private void onListenClicked(final View view) {

            TrainingDbHelper dbHelper = TrainingDbHelper.getInstance(appContext);

            TrainingItem item = dbHelper.getRandomItem();
            if (item != null) {
                String word = item.getWord1();
                if (item.getLangCode2().equals(BaseScreen.getAdProvider().getForeignLanguage().getCode())) {
                    word = item.getWord2();
                }
                TtsHelper.speak(word, BaseScreen.getAdProvider().getForeignLanguage().getCode());
            }
        }

        /**
         * Starting the install activity can throw when no installed app handles the intent; the
         * failure is shown in a message and logged instead of ending the app.
         */
        private void onInstallVoiceClicked(final View view) {

            try {
                Intent installIntent = new Intent();
                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                activity.startActivity(installIntent);

            } catch (Exception ex) {
                MessageDialog.showMessage(getRootLayout(), "Error!", "Text-to-speech engine settings cannot open.");
                Analytics.logException("Settings.btnTtsSettings", ex);
            }
        }

        /**
         * Clicks are ignored unless the button's tag holds a Language.
         */
        private void onAccentClicked(final View button) {

            if (button.getTag() == null) {
                return;
            }

            if (!(button.getTag() instanceof Language)) {
                return;
            }

            Language targetLang = (Language) button.getTag();

            // With no installed voices at all, the user is offered the install dialog for the
            // tapped language instead of an empty list.
            ArrayList<Locale> installedVoices = TtsHelper.getInstalledLocales();
            if (installedVoices == null || installedVoices.size() == 0) {
                showVoiceInstallDialog(targetLang);
                return;
            }

            // Matching is exact string equality between this normalized code and each installed
            // locale's language part, so every regional locale of that language ends up in the
            // list.
            String srcLangCode = TtsHelper.normalizeLanguage(targetLang.getCode());

            ArrayList<Locale> targetLangVoices = new ArrayList<>();
            for (int i = 0; i < installedVoices.size(); i++) {
                if (srcLangCode.equals(installedVoices.get(i).getLanguage())) {
                    targetLangVoices.add(installedVoices.get(i));
                }
            }

            // Voices exist but none match the language, so the install dialog is offered here as
            // well.
            if (targetLangVoices.size() == 0) {
                showVoiceInstallDialog(targetLang);
                return;
            }

            // Only the locales of the tapped language are handed to the selector.
            new LocaleSelector(appContext).showLocales(getContentLayout(), targetLangVoices);
        }

        /**
         * Opens the help video through an ACTION_VIEW intent; a failure here is logged only, with
         * no message to the user.
         */
        private void onHelpClicked(final View view) {

            try {
                final String url = "https://www.youtube.com/watch?v=5oXOMJC-rQQ";
                Intent showVideoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(showVideoIntent);
            } catch (Exception ex) {
                Analytics.logException("Settings.btnTTSHelp", ex);
            }
        }

        /**
         * Runs the same install steps as onInstallVoiceClicked when the user confirms; any other
         * result does nothing.
         */
        private void onInstallDialogResult(final MessageDialog messageDialog, final MessageDialog.Result result) {

            if (result == MessageDialog.Result.OK) {

                try {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    activity.startActivity(installIntent);

                } catch (Exception ex) {
                    MessageDialog.showMessage(getRootLayout(), "Error!", "Text-to-speech engine settings cannot open.");
                    Analytics.logException("Settings.showInstallVoiceMessage", ex);
                }
            }
        }

        /**
         * The title names the missing language; pressing the OK button leads to
         * onInstallDialogResult.
         */
        private void showVoiceInstallDialog(final Language srcLang) {

            MessageDialog installDialog = new MessageDialog(appContext);
            installDialog.setTitle(srcLang.getName() + " language voice data is not installed!");
            installDialog.setMessage("Do you want to install?");
            installDialog.setOkText("Install");
            installDialog.setCancelText("No");
            installDialog.setResultListener(this::onInstallDialogResult);
            installDialog.show2(getContentLayout());
        }
    }

    /**
     * Hosts the PremiumView; its horizontal padding is set to 0 so that view spans the card's full
     * width.
     */
    private class RewardPage extends CardLayout {

        private RewardPage() {

            super();

            setPadding(0, largePadding, 0, largePadding * 3);
            setClipToPadding(false);

            // A method reference on this page, so the PremiumView callback hands the earned points
            // to showRewardToast.
            RewardPage page = RewardPage.this;
            addView(new PremiumView(activity, true, page::showRewardToast));
        }

        /**
         * Credits the points to the coin balance first, then shows a congratulation banner made of
         * two joined strings.
         */
        private void showRewardToast(final int point) {

            Device.addCoins(point);

            SlideBanner.showMessageFull(getContentLayout(),
                    Strings.get(appContext, "congratu") + Strings.get(appContext, "rewardedMessa"),
                    Symbol.Like, 3500, 1);
        }
    }

    /**
     * Native language and user level rows.
     */
    private class LanguagePage extends CardLayout {

        private LanguagePage() {
            super();

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, smallPadding, smallPadding, largePadding);

            addView(createSectionLabel(Strings.get(appContext, "yourLang")));

            IconButton languageButton = new IconButton(appContext);
            languageButton.setLayoutParams(params);
            languageButton.setBackColor(Theme.getBackColor());
            languageButton.setFontColor(Theme.getFontColor());
            languageButton.setText(BaseScreen.getAdProvider().getNativeLanguage().getName());
            languageButton.setElevation(smallPadding);

            // The flag is 48 dp square and is inserted at child position 1 of the button rather
            // than appended, so its place among the button's own views is fixed.
            int iconSize = Dimens.dpToPx(appContext, 48.0F);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.width = iconSize;
            params2.height = iconSize;
            params2.setMargins(smallPadding, smallPadding, largePadding, smallPadding);
            ImageView flagIcon = new ImageView(appContext);
            flagIcon.setLayoutParams(params2);
            flagIcon.setImageResource(BaseScreen.getAdProvider().getNativeLanguage().getIconRes());

            languageButton.addView(flagIcon, 1);
            languageButton.setOnClickListener((v) -> onLanguageChosen(flagIcon, languageButton, v));
            addView(languageButton);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            addView(createSectionLabel(Strings.get(appContext, "yourLevel")));

            IconButton btnUserLevel = new IconButton(appContext);
            // The text is the level number, two tabs and a level name looked up by a key built
            // from that number; level 2 reads the key userLevel2.
            btnUserLevel.setText(Prefs.getUserLevel() + "\t\t" + Strings.get(appContext, "userLevel" + Prefs.getUserLevel()));
            btnUserLevel.setLayoutParams(params);
            btnUserLevel.setElevation(smallPadding);
            btnUserLevel.setOnClickListener((v) -> onLevelClicked(btnUserLevel, v));
            addView(btnUserLevel);
        }

        private static void onLanguageChosen(final ImageView icon, final IconButton button, final View ignored) {

            BaseScreen.getAdProvider().setNativeLanguage(BaseScreen.getAdProvider().getForeignLanguage().getCode());
            Prefs.putStringPref("nativeLangCode", BaseScreen.getAdProvider().getNativeLanguage().getCode());

            icon.setImageResource(BaseScreen.getAdProvider().getNativeLanguage().getIconRes());
            button.setText(BaseScreen.getAdProvider().getNativeLanguage().getName());

            dataChanged = true;
            settingsChanged = true;
        }

        /**
         * Raises the stored level by one, then rebuilds the button text from the new value in the
         * same form as the constructor.
         */
        private void onLevelClicked(final IconButton button, final View view) {

            Prefs.setUserLevel(Prefs.getUserLevel() + 1);
            button.setText(Prefs.getUserLevel() + "\t\t" + Strings.get(appContext, "userLevel" + Prefs.getUserLevel()));
        }
    }

    /**
     * Widget settings: back and text colours stored under widgetBackColor and widgetTextColor, and
     * the word list the widget draws from.
     */
    private class WidgetPage extends CardLayout {

        private WidgetPage() {

            super();

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, smallPadding, smallPadding, largePadding);

            addView(createSectionLabel(Strings.get(appContext, "wiBaCo")));

            IconButton btnBackColor = new IconButton(appContext);
            // The same default colour is used here and when the picker opens, so the swatch and
            // the picker agree while nothing is stored.
            btnBackColor.setBackColor(Prefs.getIntPref("widgetBackColor", Color.argb(155, 55, 66, 71)));
            btnBackColor.setText(" ");
            btnBackColor.setTextSize(26);
            btnBackColor.setLayoutParams(params);
            btnBackColor.setElevation(smallPadding);
            btnBackColor.setOnClickListener((v) -> pickWidgetBack(btnBackColor, v));
            addView(btnBackColor);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            addView(createSectionLabel(Strings.get(appContext, "wiTeCo")));

            IconButton btnTextColor = new IconButton(appContext);
            btnTextColor.setBackColor(Prefs.getIntPref("widgetTextColor", Theme.foreColor));
            btnTextColor.setText(" ");
            btnTextColor.setTextSize(26);
            btnTextColor.setLayoutParams(params);
            btnTextColor.setElevation(smallPadding);
            btnTextColor.setOnClickListener((v) -> pickWidgetText(btnTextColor, v));
            addView(btnTextColor);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            addView(createSectionLabel(Strings.get(appContext, "showFromThisList")));

            ListSpinner listSpinner = new ListSpinner(appContext);
            listSpinner.setLayoutParams(params);
            listSpinner.setElevation(smallPadding);

            // Works on a clone of the manager's list so the two extra entries go into the copy
            // only; both are inserted at index 0, so the -2 entry ends up first and the -1 entry
            // second.
            ArrayList<WordListManager.WordList> dbLists = (ArrayList<WordListManager.WordList>) WordListManager.getInstance().getLists().clone();
            dbLists.add(0, new WordListManager.WordList("-1|" + Strings.get(appContext, "all")));
            dbLists.add(0, new WordListManager.WordList("-2|" + Strings.get(appContext, "title_activity_favorites")));

            listSpinner.setItems(dbLists);

            // Looks for the spinner position whose list id equals the saved one; with no match the
            // index stays 0, the -2 entry added last.
            int selectedWidgetSource = Prefs.getWordWidgetSelectedListId();
            int selectedSpinnerIndex = 0;
            for (int i = 0; i < dbLists.size(); i++) {
                if (selectedWidgetSource == dbLists.get(i).getListId()) {
                    selectedSpinnerIndex = i;
                    break;
                }
            }

            listSpinner.setSelectedIndex(selectedSpinnerIndex);

            listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Reads the item from the spinner rather than using position; a null item
                    // leaves the saved id unchanged.
                    WordListManager.WordList selectedWidget = listSpinner.getSelectedDBListItem();
                    if (selectedWidget != null) {
                        Prefs.setWordWidgetSelectedListId(selectedWidget.getListId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            addView(listSpinner);

            // Users without premium access get a cost note whose format argument is 2, centred
            // below the spinner.
            if (Prefs.hasPremiumAccess() == false) {
                TextView creditInfo = new TextView(appContext);
                creditInfo.setTextSize(16);
                creditInfo.setAlpha(0.8f);
                creditInfo.setText(String.format(Strings.get(appContext, "widgetCostInfo"), 2));
                creditInfo.setTextColor(Theme.getFontColor());

                LinearLayout.LayoutParams creditParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                creditParams.gravity = Gravity.CENTER_HORIZONTAL;
                creditParams.setMargins(0, largePadding * 5, 0, largePadding);
                creditInfo.setLayoutParams(creditParams);

                addView(creditInfo);
            }
        }

        /**
         * Saves the colour and repaints the swatch; no change flag is raised for widget colours.
         */
        private static void applyWidgetBack(final IconButton button, final int color) {

            Prefs.putIntPref("widgetBackColor", color);
            button.setBackColor(color);
        }

        /**
         * Each tap creates a new picker, opened at the stored back colour or the default.
         */
        private void pickWidgetBack(final IconButton button, final View ignored) {

            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(appContext);
            colorPickerDialog.setListener((color) -> applyWidgetBack(button, color));
            colorPickerDialog.showForColor(getContentLayout(), Prefs.getIntPref("widgetBackColor", Color.argb(155, 55, 66, 71)));
        }

        private static void applyWidgetText(final IconButton button, final int color) {

            Prefs.putIntPref("widgetTextColor", color);
            button.setBackColor(color);
        }

        /**
         * Same as pickWidgetBack but for the text colour key, with Theme.foreColor as the default.
         */
        private void pickWidgetText(final IconButton button, final View ignored) {

            ColorPickerDialog colorPickerDialog = new ColorPickerDialog(appContext);
            colorPickerDialog.setListener((color) -> applyWidgetText(button, color));
            colorPickerDialog.showForColor(getContentLayout(), Prefs.getIntPref("widgetTextColor", Theme.foreColor));
        }
    }

    /**
     * Toggles for word and phrase shuffle, sound, vibration, one-way search, starting with the
     * dictionary and automatic keyboard language.
     */
    private class SoundPage extends CardLayout {

        private SoundPage() {

            super();

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, smallPadding, smallPadding, largePadding);

            ToggleCheckBox shuffleWordEx = new ToggleCheckBox(appContext);
            shuffleWordEx.setText(Strings.get(appContext, "shRanWo"));
            shuffleWordEx.setLayoutParams(params);
            // Shuffle states are stored as ints; only 1 shows as checked.
            shuffleWordEx.setChecked(Prefs.getRandomWordStatus() == 1 ? true : false);
            shuffleWordEx.setElevation(smallPadding);
            shuffleWordEx.setOnCheckedChangedListener(SoundPage::onShuffleWordsToggled);
            addView(shuffleWordEx);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            // The phrase toggle and its banner appear only when the provider reports phrases, so
            // the number of rows on this page depends on hasPhrases.
            if (BaseScreen.getAdProvider().hasPhrases()) {
                ToggleCheckBox shufflePhraseEx = new ToggleCheckBox(appContext);
                shufflePhraseEx.setText(Strings.get(appContext, "shRanPh"));
                shufflePhraseEx.setLayoutParams(params);
                shufflePhraseEx.setChecked(Prefs.getRandomPhraseStatus() == 1 ? true : false);
                shufflePhraseEx.setElevation(smallPadding);
                shufflePhraseEx.setOnCheckedChangedListener(SoundPage::onShufflePhrasesToggled);
                addView(shufflePhraseEx);

                addView(new AdBanner.AdBannerBuilder().build(appContext));
            }

            ToggleCheckBox canPlaySound = new ToggleCheckBox(appContext);
            canPlaySound.setText(Strings.get(appContext, "canPlaySound"));
            canPlaySound.setLayoutParams(params);
            canPlaySound.setChecked(Prefs.isPlaySound());
            canPlaySound.setElevation(smallPadding);
            canPlaySound.setOnCheckedChangedListener(SoundPage::onCanPlaySoundToggled);
            addView(canPlaySound);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            ToggleCheckBox vibrateOnError = new ToggleCheckBox(appContext);
            vibrateOnError.setText(Strings.get(appContext, "canVibrate"));
            vibrateOnError.setLayoutParams(params);
            vibrateOnError.setChecked(Prefs.isVibrate());
            vibrateOnError.setElevation(smallPadding);
            vibrateOnError.setOnCheckedChangedListener(SoundPage::onCanVibrateToggled);
            addView(vibrateOnError);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            ToggleCheckBox oneWaySearch = new ToggleCheckBox(appContext);
            oneWaySearch.setText(Strings.get(appContext, "oneWaySearch"));
            oneWaySearch.setLayoutParams(params);
            oneWaySearch.setChecked(Prefs.hasLangButton());
            oneWaySearch.setElevation(smallPadding);
            oneWaySearch.setOnCheckedChangedListener(SoundPage::onOneWaySearchToggled);
            addView(oneWaySearch);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            ToggleCheckBox startWithDictionary = new ToggleCheckBox(appContext);
            startWithDictionary.setText(Strings.get(appContext, "startWithDictionary"));
            startWithDictionary.setLayoutParams(params);
            startWithDictionary.setChecked(Prefs.isStartDictionary());
            startWithDictionary.setElevation(smallPadding);
            startWithDictionary.setOnCheckedChangedListener(SoundPage::onStartWithDictionaryToggled);
            addView(startWithDictionary);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            ToggleCheckBox autoChangeIMELang = new ToggleCheckBox(appContext);
            autoChangeIMELang.setText(Strings.get(appContext, "autoChangeKbLang"));
            autoChangeIMELang.setTextSize(15);
            autoChangeIMELang.setLayoutParams(params);
            autoChangeIMELang.setChecked(Prefs.isAutoChangeKeyboardLang());
            autoChangeIMELang.setElevation(smallPadding);
            autoChangeIMELang.setOnCheckedChangedListener(SoundPage::onAutoChangeLangToggled);
            addView(autoChangeIMELang);
        }

        /**
         * Turns the check state into 1 or 0 and raises both change flags; the five toggle handlers
         * after the phrase one write Prefs only.
         */
        private static void onShuffleWordsToggled(final ToggleCheckBox checkBox, final boolean isChecked) {

            Prefs.setRandomWordStatus(isChecked ? 1 : 0);

            dataChanged = true;
            settingsChanged = true;
        }

        private static void onShufflePhrasesToggled(final ToggleCheckBox checkBox, final boolean isChecked) {

            Prefs.setRandomPhraseStatus(isChecked ? 1 : 0);

            dataChanged = true;
            settingsChanged = true;
        }

        private static void onCanPlaySoundToggled(final ToggleCheckBox checkBox, final boolean isChecked) {

            Prefs.setPlaySound(isChecked);
        }

        private static void onCanVibrateToggled(final ToggleCheckBox checkBox, final boolean isChecked) {

            Prefs.setVibrate(isChecked);
        }

        private static void onOneWaySearchToggled(final ToggleCheckBox checkBox, final boolean isChecked) {

            Prefs.setHasLangButton(isChecked);
        }

        private static void onStartWithDictionaryToggled(final ToggleCheckBox checkBox, final boolean isChecked) {

            Prefs.setStartDictionary(isChecked);
        }

        private static void onAutoChangeLangToggled(final ToggleCheckBox checkBox, final boolean isChecked) {

            Prefs.setAutoChangeKeyboardLang(isChecked);
        }
    }

    /**
     * Reminder settings: a switch and, while it is on, a ReminderRow with a save button.
     */
    private class NotificationPage extends CardLayout {

        /**
         * Holds the reminder item that ReminderRow edits; its save() is called only from the save
         * button.
         */
        private final NotificationSettings reminderStore = new NotificationSettings();

        private NotificationPage() {

            super();

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, smallPadding, smallPadding, largePadding);

            ToggleCheckBox reminderSwitch = new ToggleCheckBox(appContext);
            reminderSwitch.setText(Strings.get(appContext, "showNotification"));
            reminderSwitch.setLayoutParams(params);
            reminderSwitch.setChecked(Prefs.isShowNotification());
            reminderSwitch.setElevation(smallPadding);
            reminderSwitch.setOnCheckedChangedListener(this::onReminderToggled);
            addView(reminderSwitch);

            // Builds the rest of the page from the stored setting when the page opens.
            rebuildReminderSection();
        }

        /**
         * Relies on the switch being child 0: enabling appends the row and save button after it,
         * disabling removes every child past index 0 and keeps the switch. When the setting is off
         * at construction the loop has nothing to remove.
         */
        private void rebuildReminderSection() {

            if (Prefs.isShowNotification()) {
                addView(new ReminderRow(reminderStore.getItem()));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.setMargins(0, largePadding, 0, largePadding);

                IconButton saveButton = new IconButton(appContext);
                saveButton.setSymbol(Symbol.Save);
                saveButton.setText(Strings.get(appContext, "save"));
                saveButton.setLayoutParams(params);
                saveButton.setOnClickListener(this::onSaveReminder);
                addView(saveButton);

            } else {
                final int keepChildren = 1;
                while (getChildCount() > keepChildren) {
                    removeViewAt(keepChildren);
                }
            }
        }

        /**
         * Persists the edited item, raises reminderChanged and confirms with a banner.
         */
        private void onSaveReminder(final View button) {

            reminderStore.save();

            reminderChanged = true;

            SlideBanner.showMessageWithIcon(getRootLayout(), Strings.get(appContext, "saved"), Symbol.Save);
        }

        /**
         * The preference is written before the rebuild because rebuildReminderSection reads it to
         * choose between adding and removing views.
         */
        private void onReminderToggled(final ToggleCheckBox checkBox, final boolean isChecked) {

            Prefs.setShowNotification(isChecked);

            reminderChanged = true;

            rebuildReminderSection();
        }
    }

    /**
     * Editor for one reminder: list spinner, time button and a silent toggle; each edit changes
     * the alarm item, which NotificationPage writes out on save.
     */
    class ReminderRow extends LinearLayout {

        /**
         * Not private; the row itself is passed to a TimeSetListener when the time picker is
         * created.
         */
        final IconButton timeButton;
        final NotificationSettings.NotificationItem alarm;
        private final IconView volumeButton;
        private TimePickerDialog timePicker;

        private ReminderRow(final NotificationSettings.NotificationItem reminder) {

            super(appContext);

            setOrientation(LinearLayout.VERTICAL);

            alarm = reminder;

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, smallPadding, smallPadding, largePadding);

            addView(createSectionLabel(Strings.get(appContext, "showFromThisList")));

            ListSpinner listSpinner = new ListSpinner(appContext);
            listSpinner.setLayoutParams(params);
            listSpinner.setElevation(smallPadding);

            ArrayList<WordListManager.WordList> dbLists = (ArrayList<WordListManager.WordList>) WordListManager.getInstance().getLists().clone();
            dbLists.add(0, new WordListManager.WordList("-1|" + Strings.get(appContext, "all")));
            dbLists.add(0, new WordListManager.WordList("-2|" + Strings.get(appContext, "title_activity_favorites")));

            listSpinner.setItems(dbLists);

            // Same lookup as on the widget page, but against the reminder's own list id; with no
            // match index 0 stays selected.
            int selectedWidgetSource = reminder.getListId();
            int selectedSpinnerIndex = 0;
            for (int i = 0; i < dbLists.size(); i++) {
                if (selectedWidgetSource == dbLists.get(i).getListId()) {
                    selectedSpinnerIndex = i;
                    break;
                }
            }

            listSpinner.setSelectedIndex(selectedSpinnerIndex);

            listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    WordListManager.WordList selectedWidget = listSpinner.getSelectedDBListItem();
                    if (selectedWidget != null) {
                        // Changes only the alarm item; nothing is stored until the Save button
                        // runs.
                        alarm.setListId(selectedWidget.getListId());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            addView(listSpinner);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout row = new LinearLayout(appContext);
            row.setLayoutParams(params2);
            addView(row);

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(largePadding * 2, largePadding * 2, largePadding * 2, largePadding * 2);

            timeButton = new IconButton(appContext);
            timeButton.setSymbol(Symbol.Clock);
            timeButton.setTextSize(23);
            // Zero-pads both parts, so hour 7 and minute 5 show as 07:05.
            timeButton.setText(String.format("%02d", alarm.getHour()) + ":" + String.format("%02d", alarm.getMinute()));
            timeButton.setLayoutParams(params);
            timeButton.setOnClickListener(this::pickReminderTime);
            row.addView(timeButton);

            volumeButton = new IconView(appContext);

            // The symbol and the foreground both follow isSilent here and in toggleReminderSound,
            // so the two places have to stay in step.
            volumeButton.setSymbol(alarm.isSilent() ? Symbol.VolumeOff : Symbol.VolumeUp);

            volumeButton.setBackground(Theme.getButtonBackground());

            volumeButton.setPressedBackground(Theme.getButtonPressedBackground());

            volumeButton.setForeground(alarm.isSilent() ? Theme.accentColor : Theme.foreColor);

            volumeButton.setPressedForeground(Theme.accentColor);

            volumeButton.setLayoutParams(params);
            volumeButton.setSize(Dimens.dpToPx(appContext, 52.0F));
            volumeButton.setOnClickListener(this::toggleReminderSound);
            row.addView(volumeButton);
        }

        /**
         * The dialog is made on the first tap in 24-hour mode, preset to the alarm's time then,
         * and reused on later taps; its result goes to a TimeSetListener holding this row.
         */
        private void pickReminderTime(final View ignored) {

            if (timePicker == null) {
                timePicker = new TimePickerDialog(activity, new TimeSetListener(this), alarm.getHour(), alarm.getMinute(), true);
            }
            timePicker.show();
        }

        /**
         * Flips the silent flag first, then redraws the icon and its colour from the new value.
         */
        private void toggleReminderSound(final View ignored) {

            alarm.setSilent(!alarm.isSilent());

            volumeButton.setSymbol(alarm.isSilent() ? Symbol.VolumeOff : Symbol.VolumeUp);

            volumeButton.setForeground(alarm.isSilent() ? Theme.accentColor : Theme.foreColor);
        }
    }

    /**
     * Playlist settings: a repeat toggle and the maximum audio play time picker.
     */
    private class PlaylistPage extends CardLayout {

        private PlaylistPage() {

            super();

            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(smallPadding, smallPadding, smallPadding, largePadding);

            ToggleCheckBox repeatPlay = new ToggleCheckBox(appContext);
            repeatPlay.setText(Strings.get(appContext, "repeatPlaylist"));
            repeatPlay.setLayoutParams(params);
            repeatPlay.setChecked(Prefs.isRepeatPlaylist());
            repeatPlay.setElevation(smallPadding);
            repeatPlay.setOnCheckedChangedListener(PlaylistPage::setRepeatPlaylist);
            addView(repeatPlay);

            addView(new AdBanner.AdBannerBuilder().build(appContext));

            addView(createSectionLabel(Strings.get(appContext, "maxAudioPlayTime")));

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.setMargins(smallPadding, smallPadding, smallPadding, largePadding);
            params2.gravity = Gravity.CENTER_HORIZONTAL;

            NumberPicker maxAudioPlayTime = new NumberPicker(appContext, 3);
            maxAudioPlayTime.setLayoutParams(params2);
            maxAudioPlayTime.setElevation(smallPadding);
            maxAudioPlayTime.setValue(Prefs.getMaxAudioPlayMinutes());
            maxAudioPlayTime.setOnValueChangedListener(PlaylistPage::setMaxAudioPlayTime);
            addView(maxAudioPlayTime);
        }

        /**
         * Writes Prefs only; no change flag is raised.
         */
        private static void setRepeatPlaylist(final ToggleCheckBox checkBox, final boolean isChecked) {

            Prefs.setRepeatPlaylist(isChecked);
        }

        private static void setMaxAudioPlayTime(final int seconds) {

            Prefs.setMaxAudioPlayMinutes(seconds);
        }
    }
}
