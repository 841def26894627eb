/*
 * Shows one history translation in a popup split into two equal panels: the source text with
 * listen and copy buttons on top, and the translated text, its phonetics and listen, copy,
 * bookmark and delete buttons below. The constructor builds the view tree once, and show() fills
 * it for a given entry and opens the popup. All six buttons share clickListener, which dispatches
 * on each view's tag string, so every tag must match a switch case. Bookmark and delete actions
 * write through HistoryStore and set the changed flag, which show() clears and isChanged() reports
 * together with getEntry().
 */
package app.translate;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.TtsHelpDialog;

import app.icon.Symbol;
import app.icon.SymbolButton;

import app.dialog.BasePopup;
import app.dialog.SlideBanner;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

import app.listener.PhoneticsHelper;
import app.listener.TtsHelper;

class TranslationPopup extends BasePopup {

    private final SymbolButton toListenButton;
    private final SymbolButton fromListenButton;
    private final SymbolButton fromCopyButton;
    private final SymbolButton toCopyButton;
    private final SymbolButton bookmarkButton;
    private final SymbolButton deleteButton;
    private final TextView sourceText;
    private final TextView translatedText;
    private final TextView detailText;
    private final LinearLayout container;
    /**
     * Kept because the clipboard lookup, the detail text view and the TTS error dialog all use the
     * activity itself.
     */
    private final Activity activity;

    /**
     * Becomes true once the user toggles the bookmark or confirms deletion during the current
     * showing, and is reset by each show().
     */
    private boolean changed = false;
    /**
     * Set from the entry in show(); the click listener ignores every click while it is null.
     */
    private Translation translation;
    private Dictionary.WordEntry entry;

    TranslationPopup(Activity activity) {

        super(activity.getApplicationContext());

        this.activity = activity;

        setBackColor(Theme.surface());

        // padding is 5 dp and size is 42 dp, both in pixels; size sets the button size and also
        // reserves room below the texts for the button rows.
        int padding = Dimens.dpToPx(context, 5);
        int size = Dimens.dpToPx(context, 42);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // A weight sum of 2, with each panel at weight 1 and height 0, splits the height evenly
        // between the source and target panels.
        container.setWeightSum(2);
        container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getContainer().addView(container);

        // source

        LinearLayout.LayoutParams sourcePanelLayerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The source panel has a margin of 2*padding on every side, and the target panel below it
        // has a top margin of 0, so the gap between the panels stays at 2*padding.
        sourcePanelLayerParams.setMargins(2 * padding, 2 * padding, 2 * padding, 2 * padding);
        sourcePanelLayerParams.weight = 1;
        sourcePanelLayerParams.height = 0;
        RelativeLayout sourcePanelLayer = new RelativeLayout(context);
        sourcePanelLayer.setLayoutParams(sourcePanelLayerParams);

        GradientDrawable sourcePanelBack = new GradientDrawable();
        sourcePanelBack.setCornerRadius(padding);
        sourcePanelBack.setColor(Theme.surface());
        sourcePanelLayer.setBackground(sourcePanelBack);
        container.addView(sourcePanelLayer);

        sourcePanelLayer.setElevation(padding);

        RelativeLayout.LayoutParams paramsMP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ScrollView sourcePanel = new ScrollView(context);
        sourcePanel.setLayoutParams(paramsMP);
        // fillViewport stretches the source layout to the full panel height even for short text;
        // the target ScrollView does not set it.
        sourcePanel.setFillViewport(true);
        sourcePanelLayer.addView(sourcePanel);

        // target

        LinearLayout.LayoutParams targetPanelLayerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        targetPanelLayerParams.setMargins(2 * padding, 0, 2 * padding, 2 * padding);
        targetPanelLayerParams.weight = 1;
        targetPanelLayerParams.height = 0;
        RelativeLayout targetPanelLayer = new RelativeLayout(context);
        targetPanelLayer.setLayoutParams(targetPanelLayerParams);

        GradientDrawable targetPanelBack = new GradientDrawable();
        targetPanelBack.setCornerRadius(padding);
        targetPanelBack.setColor(Theme.accent());

        targetPanelLayer.setBackground(targetPanelBack);
        container.addView(targetPanelLayer);

        targetPanelLayer.setElevation(padding);

        ScrollView targetPanel = new ScrollView(context);
        targetPanel.setLayoutParams(paramsMP);
        targetPanelLayer.addView(targetPanel);

        // source text

        RelativeLayout.LayoutParams sourceTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The bottom margin of size lets the last lines scroll clear of the buttons that overlay
        // the bottom of sourcePanelLayer, and the right margin is 4*padding against 2*padding on
        // the left.
        sourceTextParams.setMargins(2 * padding, padding, 4 * padding, size);
        sourceTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        sourceText = new TextView(context);

        sourceText.setLayoutParams(sourceTextParams);
        sourceText.setTextColor(Theme.textPrimary());
        sourceText.setTextSize(Prefs.getFontSize());
        sourceText.setBackgroundColor(Theme.BACKGROUND);
        sourceText.setGravity(Gravity.TOP);

        RelativeLayout sourceLayout = new RelativeLayout(context);
        sourceLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sourceLayout.addView(sourceText);

        sourcePanel.addView(sourceLayout);

        // target text

        LinearLayout targetTextLayout = new LinearLayout(context);
        targetTextLayout.setOrientation(LinearLayout.VERTICAL);
        targetTextLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        targetPanel.addView(targetTextLayout);

        LinearLayout.LayoutParams targetTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // padding - padding makes the bottom margin 0, so the detail text sits directly under the
        // translation.
        targetTextParams.setMargins(2 * padding, padding, 2 * padding, padding - padding);

        translatedText = new TextView(context);
        translatedText.setLayoutParams(targetTextParams);
        translatedText.setTextSize(Prefs.getFontSize());
        translatedText.setTextColor(Theme.surface());
        translatedText.setBackgroundColor(Theme.BACKGROUND);
        targetTextLayout.addView(translatedText);

        LinearLayout.LayoutParams detailTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A bottom margin of size + padding (about 47 dp with the values above) leaves room for
        // the target button row that overlays the end of the scroll content.
        detailTextParams.setMargins(2 * padding, padding, 2 * padding, size + padding);

        // Built from the activity rather than the shared context and made selectable, so the user
        // can select the phonetics text.
        detailText = new TextView(activity);
        detailText.setLayoutParams(detailTextParams);
        // Two units smaller than the main text and drawn in the surface color at alpha 175, so it
        // reads as secondary to the translation.
        detailText.setTextSize(Prefs.getFontSize() - 2);
        detailText.setTextColor(Theme.withAlpha(175, Theme.surface()));
        detailText.setBackgroundColor(Theme.BACKGROUND);
        detailText.setTextIsSelectable(true);
        targetTextLayout.addView(detailText);

        // source panel buttons

        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout sourceButtonsLayout = new LinearLayout(context);
        sourceButtonsLayout.setLayoutParams(linearLayoutParams);
        sourcePanelLayer.addView(sourceButtonsLayout);

        // Shared by all six buttons, giving each one 2*padding of horizontal spacing and padding
        // below.
        LinearLayout.LayoutParams buttonsLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsLayoutParam.setMargins(2 * padding, 0, 2 * padding, padding);

        fromListenButton = new SymbolButton(context);
        fromListenButton.setSymbol(Symbol.VolumeUp);
        fromListenButton.setSize(size);
        fromListenButton.setLayoutParams(buttonsLayoutParam);
        // Source buttons use the accent color on surface, the reverse of the target buttons, so
        // each row stands out against its panel's background.
        fromListenButton.setBackColor(Theme.accent());
        fromListenButton.setFontColor(Theme.surface());
        // The click listener switches on this tag string.
        fromListenButton.setTag("fromListen");
        fromListenButton.setElevation(padding);
        fromListenButton.setOnClickListener(clickListener);
        sourceButtonsLayout.addView(fromListenButton);

        fromCopyButton = new SymbolButton(context);
        fromCopyButton.setSymbol(Symbol.Copy);
        fromCopyButton.setSize(size);
        fromCopyButton.setLayoutParams(buttonsLayoutParam);
        fromCopyButton.setBackColor(Theme.accent());
        fromCopyButton.setFontColor(Theme.surface());
        fromCopyButton.setTag("fromCopy");
        fromCopyButton.setElevation(padding);
        fromCopyButton.setOnClickListener(clickListener);
        sourceButtonsLayout.addView(fromCopyButton);

        // target panel buttons

        LinearLayout targetButtonsLayout = new LinearLayout(context);
        targetButtonsLayout.setLayoutParams(linearLayoutParams);
        targetPanelLayer.addView(targetButtonsLayout);

        toListenButton = new SymbolButton(context);
        toListenButton.setSymbol(Symbol.VolumeUp);
        toListenButton.setSize(size);
        toListenButton.setLayoutParams(buttonsLayoutParam);
        toListenButton.setBackColor(Theme.surface());
        toListenButton.setFontColor(Theme.accent());
        toListenButton.setTag("toListen");
        toListenButton.setElevation(padding);
        toListenButton.setOnClickListener(clickListener);
        targetButtonsLayout.addView(toListenButton);

        toCopyButton = new SymbolButton(context);
        toCopyButton.setSymbol(Symbol.Copy);
        toCopyButton.setSize(size);
        toCopyButton.setLayoutParams(buttonsLayoutParam);
        toCopyButton.setBackColor(Theme.surface());
        toCopyButton.setFontColor(Theme.accent());
        toCopyButton.setTag("toCopy");
        toCopyButton.setElevation(padding);
        toCopyButton.setOnClickListener(clickListener);
        targetButtonsLayout.addView(toCopyButton);

        bookmarkButton = new SymbolButton(context);
        bookmarkButton.setSymbol(Symbol.BookmarkEmpty);
        bookmarkButton.setSize(size);
        bookmarkButton.setLayoutParams(buttonsLayoutParam);
        bookmarkButton.setBackColor(Theme.surface());
        bookmarkButton.setFontColor(Theme.accent());
        // Starts with the empty symbol; show() sets the symbol from the translation's bookmark
        // state.
        bookmarkButton.setTag("addBookmark");
        bookmarkButton.setElevation(padding);
        bookmarkButton.setOnClickListener(clickListener);
        targetButtonsLayout.addView(bookmarkButton);

        deleteButton = new SymbolButton(context);
        deleteButton.setSymbol(Symbol.TrashBold);
        deleteButton.setSize(size);
        deleteButton.setLayoutParams(buttonsLayoutParam);
        deleteButton.setBackColor(Theme.surface());
        deleteButton.setFontColor(Theme.accent());
        // Starts in the first step of a two-tap confirmation; after the first tap the tag becomes
        // "deleteOk".
        deleteButton.setTag("delete");
        deleteButton.setElevation(padding);
        deleteButton.setOnClickListener(clickListener);
        targetButtonsLayout.addView(deleteButton);

        addCloseButton();
    }

    public Dictionary.WordEntry getEntry() {
        return entry;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * The delete button and changed flag are reset first, so a confirmation armed in an earlier
     * showing does not carry over. The texts are cleared before the null check, so if the item or
     * its translation is null the method returns with empty fields and the popup is not shown.
     */
    public void show(View window, Dictionary.WordEntry entry) {

        changed = false;
        deleteButton.setEnabled(true);
        deleteButton.setTag("delete");
        deleteButton.setSymbol(Symbol.TrashBold);

        this.entry = entry;
        this.translation = entry.getItem();

        sourceText.setText("");
        translatedText.setText("");
        detailText.setText("");

        if (translation == null || translation.getTranslation() == null)
            return;

        bookmarkButton.setSymbol(translation.isBookmarked() ? Symbol.Bookmark : Symbol.BookmarkEmpty);

        sourceText.setText(translation.getText());
        translatedText.setText(translation.getTranslation());

        // Phonetics are looked up for the translated text in the target language; when none are
        // returned the detail line stays empty.
        String phonetics = PhoneticsHelper.getPhonetics(context, translation.getTranslation(), translation.getTargetLanguage());
        if (phonetics != null)
            detailText.setText(phonetics);

        super.show2(window);
    }

    /**
     * Set in a field initializer, which Java runs before the constructor body, so it is already
     * non-null when the constructor attaches it to each button.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Clicks on a view without a tag, or before show() has set a translation, do nothing.
            if (view.getTag() == null || translation == null)
                return;

            String fromLangCode, toLangCode;

            switch (view.getTag().toString()) {
                // Speaks the translated text with the target language's code and passes the speech
                // result to TtsHelpDialog.showTtsError along with the activity.
                case "toListen":

                    if (translation.getTranslation() == null)
                        break;

                    fromLangCode = translation.getTargetLanguage().getCode();

                    TtsHelper.SpeechResult tts1Error = TtsHelper.speak(translation.getTranslation(), fromLangCode);
                    TtsHelpDialog.showTtsError(parentGroup, activity, tts1Error);

                    break;
                // Speaks the original text with the source language's code, the mirror of the
                // "toListen" case.
                case "fromListen":

                    if (translation.getText() == null)
                        break;

                    toLangCode = translation.getSourceLanguage().getCode();

                    TtsHelper.SpeechResult tts2Error = TtsHelper.speak(translation.getText(), toLangCode);
                    TtsHelpDialog.showTtsError(parentGroup, activity, tts2Error);

                    break;
                case "toCopy":

                    if (translation.getTranslation() == null)
                        break;

                    // The ClipData is built before the null check; if the clipboard service is
                    // unavailable nothing is copied and no banner appears.
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("translation", translation.getTranslation());

                    if (clipboard == null)
                        break;

                    clipboard.setPrimaryClip(clip);

                    // The banner shows the localized "copiedTo" string, then " : ", then the
                    // copied text.
                    SlideBanner.showMessageWithIcon(container, Strings.get(context, "copiedTo") + " : " + translation.getTranslation(), Symbol.Copy);

                    break;
                // The same steps as "toCopy", but applied to the source text.
                case "fromCopy":

                    if (translation.getText() == null)
                        break;

                    ClipboardManager clipboard2 = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip2 = ClipData.newPlainText("translation", translation.getText());

                    if (clipboard2 == null)
                        break;

                    clipboard2.setPrimaryClip(clip2);

                    SlideBanner.showMessageWithIcon(container, Strings.get(context, "copiedTo") + " : " + translation.getText(), Symbol.Copy);

                    break;
                case "addBookmark":

                    // Toggles the flag in memory, saves it through HistoryStore, then sets the
                    // icon to match; tapping twice restores the original state but still leaves
                    // changed true.
                    translation.setBookmarked(!translation.isBookmarked());
                    HistoryStore.getInstance(context).updateBookmark(translation);

                    bookmarkButton.setSymbol(translation.isBookmarked() ? Symbol.Bookmark : Symbol.BookmarkEmpty);

                    changed = true;

                    break;
                case "delete":

                    // The first tap only arms deletion by swapping the icon and the tag; nothing
                    // is deleted yet.
                    deleteButton.setSymbol(Symbol.Check);
                    deleteButton.setTag("deleteOk");

                    break;
                case "deleteOk":

                    // Disabling the button first stops another tap from repeating the delete
                    // before the popup closes.
                    deleteButton.setEnabled(false);

                    // Marks the record deleted and removes it from HistoryStore before dismissing,
                    // so isChanged() returns true once the popup has closed.
                    if (translation != null) {
                        translation.setDeleted(true);
                        HistoryStore.getInstance(context).deleteHistory(translation);

                        changed = true;
                    }
                    dismiss();

                    break;
            }
        }
    };
}
