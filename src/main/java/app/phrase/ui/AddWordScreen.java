/*
 * Builds a form where the user picks a word list and enters a source and a target phrase, then
 * stores the pair as a new phrase. The constructor fixes the language pair, lays out the list
 * selector, two text boxes with clear icons and flags, and a save button. A save tap runs
 * saveWord, which trims and checks the text, and then validateAndSave, which checks the coin
 * balance and the length limits, writes the phrase, spends coins and sets the static wordAdded
 * flag. The static selectedListId is only read in the constructor, so it must be set before the
 * screen is created for a list to be preselected.
 */
package app.phrase.ui;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.training.WordListManager;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.icon.IconButton;
import app.icon.IconView;
import app.icon.Symbol;
import app.listener.Analytics;
import app.util.Device;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;
import app.setup.InadequateStarsView;
import app.setup.KeyboardHelper;
import app.language.Language;

public class AddWordScreen extends BaseScreen {

    /** Remembered list ID for the list spinner. */
    public static int selectedListId = -1;

    /** Flag toggled after saving a phrase. */
    public static boolean wordAdded;

    private final EditText sourceWordField;
    private final EditText targetWordField;
    private final SearchListView listSelector;
    /**
     * Fixed once in the constructor, and every phrase saved from this screen is tagged with this
     * pair, whichever list is selected.
     */
    private final String sourceLanguage;
    private final String targetLanguage;

    /** Creates the add-phrase screen and restores the previous list selection. */
    public AddWordScreen(final Activity activity) {
        super(activity, false, true, false);

        // Initialize values
        wordAdded = false;
        // 36dp serves as the flag and icon size and as the left and right margin of each text
        // field, so typed text never runs under the flag or the cancel icon.
        int contentHeight = Dimens.dpToPx(appContext, 36);
        int padding = Dimens.dpToPx(appContext, 5);

        // Change keyboard behavior
        if (this.activity.getWindow() != null) {
            // The keyboard is requested visible on entry because the screen exists for typing.
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // Set language
        String[] values = PhrasesDbHelper.getInstance(this.appContext).getLangCodes();
        // A non-null result is indexed as [0] source and [1] target, so it must hold at least two
        // codes; null falls back to the ad provider's source and target languages.
        if (values != null) {
            this.sourceLanguage = values[0];
            this.targetLanguage = values[1];
        } else {
            this.sourceLanguage = BaseScreen.getAdProvider().getSourceLanguage().getCode();
            this.targetLanguage = BaseScreen.getAdProvider().getTargetLanguage().getCode();
        }

        // Create main layout
        LinearLayout mainLayout = new LinearLayout(this.appContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setBackgroundColor(Theme.primaryColor());
        this.getContentLayout().addView(mainLayout);

        // Add list selector
        LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listLayoutParams.setMargins(padding, padding, 0, 0);
        TextView listGuide = new TextView(this.appContext);
        listGuide.setLayoutParams(listLayoutParams);
        listGuide.setTextColor(Theme.labelText);
        listGuide.setTextSize(18);
        listGuide.setText(Strings.get(this.appContext, "selectList"));
        mainLayout.addView(listGuide);

        // Add list spinner
        listLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listLayoutParams.setMargins(padding, padding, padding, padding * 5);
        this.listSelector = new SearchListView(this.appContext);
        this.listSelector.setLayoutParams(listLayoutParams);
        // The selector is filled before selectItem runs, so the remembered id has entries to match
        // against.
        this.listSelector.populate();

        // Restore list
        if (AddWordScreen.selectedListId > -1) {
            this.listSelector.selectItem(AddWordScreen.selectedListId);
        }
        mainLayout.addView(this.listSelector);

        // One params object and one rounded drawable are shared by both text box sub-layouts, so
        // the two boxes always look alike.
        LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linLayoutParams.setMargins(padding, padding, padding, padding * 2);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Theme.fieldBackground);
        drawable.setCornerRadius(padding);

        // Create textbox sub-layout
        RelativeLayout subLayout = new RelativeLayout(this.appContext);
        subLayout.setLayoutParams(linLayoutParams);
        subLayout.setBackground(drawable);
        mainLayout.addView(subLayout);

        // Add source word field
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(contentHeight, 0, contentHeight, 0);
        this.sourceWordField = new EditText(this.appContext);
        this.sourceWordField.setLayoutParams(layoutParams);
        this.sourceWordField.setBackgroundColor(Theme.inputBackground);
        this.sourceWordField.setTextColor(Theme.inputText);
        this.sourceWordField.setHighlightColor(Theme.withAlpha(150, Theme.primaryColor()));
        this.sourceWordField.setTextSize(Prefs.getFontSize());
        this.sourceWordField.setHintTextColor(Theme.hintText);
        // NEXT on the source field moves focus to the target field, whose DONE action ends the
        // input.
        this.sourceWordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The 100-character cap on typing and pasting matches the upper limit checked in
        // validateAndSave.
        this.sourceWordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        subLayout.addView(this.sourceWordField);

        // Add cancel button
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        IconView sourceCloser = new IconView(appContext);
        sourceCloser.setSymbol(Symbol.CancelSmall);
        sourceCloser.setLayoutParams(layoutParams);
        sourceCloser.setSize(contentHeight);
        sourceCloser.setForeground(Theme.inputText);
        sourceCloser.setPressedForeground(Theme.hintText);
        // Empties only this field and puts the focus back on it with the keyboard shown, leaving
        // the other field as it was.
        sourceCloser.setOnClickListener(v -> clearSourceField(v));
        subLayout.addView(sourceCloser);

        // Add source flag
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.width = contentHeight;
        layoutParams.height = contentHeight;
        ImageView sourceFlagBox = new ImageView(this.appContext);
        sourceFlagBox.setLayoutParams(layoutParams);
        subLayout.addView(sourceFlagBox);

        // Create textbox sub-layout
        subLayout = new RelativeLayout(this.appContext);
        subLayout.setLayoutParams(linLayoutParams);
        subLayout.setBackground(drawable);
        mainLayout.addView(subLayout);

        // Add target word field
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(contentHeight, 0, contentHeight, 0);
        this.targetWordField = new AutoCompleteTextView(this.appContext);
        this.targetWordField.setLayoutParams(layoutParams);
        this.targetWordField.setBackgroundColor(Theme.inputBackground);
        this.targetWordField.setTextColor(Theme.inputText);
        this.targetWordField.setHighlightColor(Theme.withAlpha(150, Theme.primaryColor()));
        this.targetWordField.setTextSize(Prefs.getFontSize());
        this.targetWordField.setHintTextColor(Theme.hintText);
        this.targetWordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        this.targetWordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        subLayout.addView(this.targetWordField);

        // Add remove button
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        IconView targetCloser = new IconView(appContext);
        targetCloser.setSymbol(Symbol.CancelSmall);
        targetCloser.setLayoutParams(layoutParams);
        targetCloser.setSize(contentHeight);
        targetCloser.setForeground(Theme.inputText);
        targetCloser.setPressedForeground(Theme.hintText);
        targetCloser.setOnClickListener(this::clearTargetField);
        subLayout.addView(targetCloser);

        // Add target flag
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.width = contentHeight;
        layoutParams.height = contentHeight;
        ImageView targetFlagBox = new ImageView(this.appContext);
        targetFlagBox.setLayoutParams(layoutParams);
        subLayout.addView(targetFlagBox);

        // Add save button
        linLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linLayoutParams.setMargins(0, padding, 0, padding * 2);
        linLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        IconButton saveButton = new IconButton(this.appContext);
        saveButton.setSymbol(Symbol.Save);
        saveButton.setText(Strings.get(this.appContext, "save"));
        saveButton.setLayoutParams(linLayoutParams);
        saveButton.setFontColor(Theme.primaryColor());
        saveButton.setBackColor(Theme.buttonColor);
        // Enabled only while the list manager holds at most 20 lists (size 20 gives true, 21 gives
        // false); the check runs once, when the screen is built.
        saveButton.setEnabled(WordListManager.getInstance().getLists().size() < 21);
        saveButton.setOnClickListener(this::saveWord);
        mainLayout.addView(saveButton);

        // Change flag images based on language
        Language sourceLocale = this.sourceLanguage.equals(BaseScreen.getAdProvider().getUiLanguage().getCode()) ? BaseScreen.getAdProvider().getUiLanguage() : BaseScreen.getAdProvider().getDefaultLanguage();
        Language targetLocale = this.targetLanguage.equals(BaseScreen.getAdProvider().getUiLanguage().getCode()) ? BaseScreen.getAdProvider().getUiLanguage() : BaseScreen.getAdProvider().getDefaultLanguage();
        sourceFlagBox.setImageResource(sourceLocale.getIconRes());
        targetFlagBox.setImageResource(targetLocale.getIconRes());
    }

// Private methods

    private void clearSourceField(View view) {
        this.sourceWordField.setText("");
        this.focusAndShowKeyboard(this.sourceWordField);
    }

    private void clearTargetField(View view) {
        this.targetWordField.setText("");
        this.focusAndShowKeyboard(this.targetWordField);
    }

    /**
     * Reads both fields into a Phrase tagged with the screen's languages and the selected list id,
     * then either hands it to validateAndSave or reports the empty field.
     */
    private void saveWord(View view) {
        // Check required fields
        if (this.listSelector.getSelected() == null) {
            // With no list selected the tap does nothing and shows no message.
            return;
        }

        // Create phrase
        Phrase phrase = new Phrase();
        // Trimming comes first, then each newline becomes a space: "  hello\nworld " becomes
        // "hello world"; null text becomes "".
        phrase.setSourceText(this.sourceWordField.getText() != null ? this.sourceWordField.getText().toString().trim().replace('\n', ' ') : "");
        phrase.setTargetText(this.targetWordField.getText() != null ? this.targetWordField.getText().toString().trim().replace('\n', ' ') : "");
        phrase.setSourceLanguage(this.sourceLanguage);
        phrase.setTargetLanguage(this.targetLanguage);
        phrase.setListId(this.listSelector.getSelected().getListId());

        // The fields are cleared only after a successful save, so rejected input stays in place to
        // be corrected.
        if (!phrase.getSourceText().isEmpty() && !phrase.getTargetText().isEmpty()) {
            if (this.validateAndSave(phrase)) {
                this.sourceWordField.setText("");
                this.targetWordField.setText("");
            }

        } else {
            MessageDialog.showMessage(this.getRootLayout(), Strings.get(this.appContext, "cannotSaved"),
                    Strings.get(this.appContext, "enterWords"));
            // When both fields are empty the focus goes to the source field.
            if (phrase.getSourceText().isEmpty()) {
                this.sourceWordField.requestFocus();
            } else {
                this.targetWordField.requestFocus();
            }
        }
    }

    /**
     * Returns true only when the phrase was written; each rejection shows its own message and
     * returns false before anything is stored or charged.
     */
    private boolean validateAndSave(Phrase phrase) {
        // Check if user has enough points
        int pointsRequired = 50;
        // The coin check runs before the length checks, so a user short of 50 coins sees the stars
        // view even when the text is also too short or too long.
        if (pointsRequired > Device.getTotalCoins()) {
            new InadequateStarsView(this.activity, pointsRequired,
                    this::grantReward).show2(this.getRootLayout());
            return false;
        }

        // Lengths are measured on the trimmed text.
        if (phrase.getSourceText().length() > 100 || phrase.getTargetText().length() > 100) {
            SlideBanner.showMessageWithDuration(this.getRootLayout(), String.format(Strings.get(this.appContext, "wordsLengthLong"), 100), Symbol.Exclamation, 2500);
            return false;
        }

        // Each side needs at least 3 characters after trimming: "ab" is rejected and "abc" passes.
        if (phrase.getSourceText().length() < 3 || phrase.getTargetText().length() < 3) {
            SlideBanner.showMessageWithDuration(this.getRootLayout(), String.format(Strings.get(this.appContext, "wordsLengthShort"), 3), Symbol.Exclamation, 2500);
            return false;
        }

        // Save phrase
        PhrasesDbHelper.getInstance(this.appContext).addPhrase(phrase);
        SlideBanner.showMessageWithIcon(this.getRootLayout(), Strings.get(this.appContext, "saved"), Symbol.Save);
        AddWordScreen.wordAdded = true;
        Device.spendCoins(pointsRequired);
        KeyboardHelper.showBadge(this.getRootLayout());
        Analytics.logEvent(this.appContext, "PH_added");
        return true;
    }

    /** Grants points reward to the user. */
    private void grantReward(int pointsEarned) {
        // Add points
        Device.addCoins(pointsEarned);
        // The banner goes on the content layout rather than the root layout used elsewhere, for
        // 3500 ms.
        SlideBanner.showMessageFull(this.getContentLayout(), Strings.get(this.appContext, "congratu") + Strings.get(this.appContext, "rewardedMessa"), Symbol.Like, 3500, 1);
    }
}
