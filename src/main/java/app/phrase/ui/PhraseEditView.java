package app.phrase.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.icon.IconButton;
import app.icon.Symbol;

import app.dialog.BasePopup;
import app.dialog.SlideBanner;

import app.util.Strings;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Device;
import app.util.Theme;

import app.listener.Analytics;

import app.base.BaseScreen;
import app.setup.InadequateStarsView;
import app.setup.KeyboardHelper;

/**
 * PhraseEditView: A dialog view for editing phrases.
 * Provides input fields for word and meaning, category selection, and save/cancel actions.
 */
class PhraseEditView extends BasePopup {

    // ===== Core components =====
    private final Activity activity;                     // Reference to parent activity
    private final SearchListView wordList;               // List for selecting categories

    // ===== UI fields for word input =====
    private final ImageView firstIcon;                   // Icon for first language
    private final EditText firstInput;                   // Text input for first word

    // ===== UI fields for meaning input =====
    private final ImageView secondIcon;                  // Icon for second language
    private final EditText secondInput;                  // Text input for second word

    // ===== State fields =====
    private boolean changed = false;                     // Tracks if the phrase was saved
    private Phrase phrase;                               // Current phrase being edited
    private PhraseListAdapter.PhraseRowView rowView;     // Row view being edited

    /**
     * Constructor for PhraseEditView.
     * Builds UI layout and initializes input fields and buttons.
     *
     * @param activity Parent activity reference
     */
    public PhraseEditView(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;

        // ===== Layered background setup 📦 =====
        int spacing = Dimens.dpToPx(context, 5f);

        GradientDrawable border = new GradientDrawable();
        border.setColor(Theme.primaryColor());
        border.setCornerRadius(spacing);

        // ===== Layout container setup ♦ =====
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        borderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        borderParams.setMargins(spacing * 2, spacing * 2, spacing * 2, spacing * 4);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(borderParams);
        layout.setBackground(border);
        getContainer().addView(layout);

        // ===== Title ♦ =====
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        titleParams.setMargins(spacing * 2, spacing * 3, 0, 0);

        TextView selectListView = new TextView(context);
        selectListView.setTextColor(Theme.textColor);
        selectListView.setTextSize(18);
        selectListView.setText(Strings.get(context, "selectList"));

        selectListView.setLayoutParams(titleParams);
        layout.addView(selectListView);

        // ===== Word SearchListView setup ♦ =====
        LinearLayout.LayoutParams wordsListParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        wordsListParams.setMargins(spacing * 2, spacing, spacing * 2, spacing * 4);

        wordList = new SearchListView(context);
        wordList.setLayoutParams(wordsListParams);
        wordList.populate();
        layout.addView(wordList);

        // ===== First word layout setup 📦 💬 =====
        GradientDrawable borderok = new GradientDrawable();
        borderok.setColor(Theme.buttonColor);
        borderok.setCornerRadius(spacing);

        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        p2.setMargins(spacing * 2, spacing * 2, spacing * 2, spacing * 2);

        LinearLayout firstRow = new LinearLayout(context);
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        firstRow.setLayoutParams(p2);
        firstRow.setBackground(borderok);
        layout.addView(firstRow);

        // ===== Flag/Image for first field ♦ =====
        int trailSize = Dimens.dpToPx(context, 10 + Prefs.getFontSize());

        LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        flagParams.width = trailSize;
        flagParams.height = trailSize;
        flagParams.gravity = Gravity.CENTER_VERTICAL;

        firstIcon = new ImageView(context);
        firstIcon.setLayoutParams(flagParams);
        firstRow.addView(firstIcon);

        // ===== EditText for first word setup 💬 ♦ =====
        LinearLayout.LayoutParams firstWordParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        firstWordParams.gravity = Gravity.CENTER_VERTICAL;

        firstInput = new EditText(context);
        firstInput.setTextSize(Prefs.getFontSize());
        firstInput.setTextColor(Theme.inputTextColor);
        firstInput.setLayoutParams(firstWordParams);
        firstInput.setHint(Strings.get(context, "searchHint"));
        firstInput.setHintTextColor(Theme.hintColor);
        firstInput.setBackgroundColor(Theme.inputBackground);
        firstInput.setHighlightColor(Theme.withAlpha(150, Theme.primaryColor()));

        firstInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });
        firstRow.addView(firstInput);

        // ===== Second word layout setup 📦 💬 =====
        LinearLayout secondRow = new LinearLayout(context);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setLayoutParams(p2);
        secondRow.setBackground(borderok);
        layout.addView(secondRow);

        secondIcon = new ImageView(context);
        secondIcon.setLayoutParams(flagParams);
        secondRow.addView(secondIcon);

        // ===== EditText for second word setup 💬 ♦ =====
        secondInput = new EditText(context);
        secondInput.setTextSize(Prefs.getFontSize());
        secondInput.setTextColor(Theme.inputTextColor);
        secondInput.setLayoutParams(firstWordParams);
        secondInput.setHint(Strings.get(context, "searchHint"));
        secondInput.setHintTextColor(Theme.hintColor);
        secondInput.setBackgroundColor(Theme.inputBackground);
        secondInput.setHighlightColor(Theme.withAlpha(150, Theme.primaryColor()));
        secondInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        secondInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(100)
        });
        secondRow.addView(secondInput);

        // ===== ButtonBar setup for Cancel and Save ♦ =====
        LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsLayoutParams.setMargins(spacing * 2, spacing * 3, spacing * 2, spacing * 3);
        buttonsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setLayoutParams(buttonsLayoutParams);
        buttonBar.setWeightSum(2f);
        layout.addView(buttonBar);

        LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p4.setMargins(spacing * 2, 0, spacing * 2, 0);
        p4.weight = 1;

        // ===== Cancel button ♦ =====
        IconButton cancelButton = new IconButton(context);
        cancelButton.setSymbol(Symbol.Cancel);
        cancelButton.setText(Strings.get(context, "cancel"));
        cancelButton.setLayoutParams(p4);
        cancelButton.setFontColor(Theme.primaryColor());
        cancelButton.setBackColor(Theme.buttonColor);
        cancelButton.setOnClickListener(this::onCancel);
        buttonBar.addView(cancelButton);

        // ===== Save button ♦ =====
        IconButton saveButton = new IconButton(context);
        saveButton.setSymbol(Symbol.Save);
        saveButton.setText(Strings.get(context, "save"));
        saveButton.setLayoutParams(p4);
        saveButton.setFontColor(Theme.primaryColor());
        saveButton.setBackColor(Theme.buttonColor);
        saveButton.setOnClickListener(this::onSave);
        buttonBar.addView(saveButton);
    }

    /**
     * Adds the rewarded stars and shows a reward banner message.
     *
     * @param mod Added amount of stars
     */
    private void showRewardMessage(int mod) {
        Device.addCoins(mod);
        SlideBanner.showMessageFull(this.parentGroup, Strings.get(context, "congratu") +
                Strings.get(context, "rewardedMessa"), Symbol.Like, 3500, 1);
    }

    /**
     * Saves the phrase, updates database, and closes the dialog.
     *
     * @param first    First word
     * @param second   Second word
     * @param category Selected category
     */
    private void savePhrase(String first, String second, int category) {

        int starsCost = 25;

        // ===== Checks if stars are sufficient to save customized words 🤩 ♦
        boolean wordEquals = phrase.getWord().equals(first) &&
                phrase.getMeaning().equals(second);

        if (!wordEquals && starsCost > Device.getTotalCoins()) {
            if (this.parentGroup != null) {
                this.dismiss();
                new InadequateStarsView(activity, starsCost, mod -> {
                            showRewardMessage(mod);
                        }
                ).show2(this.parentGroup);
            } else {
                SlideBanner.showMessageWithDuration(getContainer(), Strings.get(context, "inadequateStarsTitle") +
                                "\n" + Strings.get(context, "neededStars") + " " + starsCost,
                        Symbol.Exclamation, 2000);
                this.dismiss();
            }
            return;
        } else if (!wordEquals) {
            phrase.setWord(first.replace('\n', ' '));
            phrase.setMeaning(second.replace('\n', ' '));
            phrase.setCustom(true);
            Device.spendCoins(starsCost);
        }

        // Updates database ♦
        phrase.setCategory(category);
        PhrasesDbHelper.getInstance(context).updatePhrase(phrase);

        // Shows the change of stars 🤩
        KeyboardHelper.showBadge(parentGroup);

        // Sets changed flag ♦
        changed = true;

        SlideBanner.showMessageWithIcon(getContainer(), Strings.get(context, "saved"), Symbol.Save);

        // Send event to Analytics 🤩
        Analytics.logEvent(context, "PH_edit");

        dismiss();
    }

    /**
     * Handles cancel button click.
     *
     * @param view Clicked view
     */
    private void onCancel(View view) {
        this.dismiss();
    }

    /**
     * Handles save button click.
     *
     * @param view Clicked view
     */
    private void onSave(View view) {
        // Base null checks ♦
        if (phrase == null || this.wordList.getSelected() == null) {
            dismiss();
            return;
        }

        // Get words ♦
        String first = firstInput.getText() != null ?
                firstInput.getText().toString().trim() : "";
        String second = secondInput.getText() != null ?
                secondInput.getText().toString().trim() : "";

        // Check if the words are empty ♦
        if (first.isEmpty() || second.isEmpty()) {
            SlideBanner.showMessage(this.parentGroup, Strings.get(context, "cannotSaved")
                    + "\n" + Strings.get(context, "enterWords"));
            (first.isEmpty() ? firstInput : secondInput).requestFocus();
            return;
        }

        // Get the category ♦
        int category = this.wordList.getSelected().getListId();

        // If nothing changed, just close dialog ♦
        if (phrase.getWord().equals(first) && phrase.getMeaning().equals(second) &&
                phrase.getCategory() == category) {
            dismiss();
            return;
        }

        savePhrase(first, second, category);
    }

    /**
     * Binds data to EditPhrase and shows the dialog.
     *
     * @param view Parent view for dialog
     * @param rowView PhraseRowView object
     */
    public void bind(View view, PhraseListAdapter.PhraseRowView rowView) {
        changed = false;
        this.rowView = rowView;

        phrase = rowView.getPhrase();
        if (phrase == null) return;

        // Set word and flag for first word ♦
        firstInput.setText(phrase.getWord());
        firstIcon.setImageResource((BaseScreen.getAdProvider().getSourceLanguage().getCode().equals(phrase.getFirstLang()) ?
                BaseScreen.getAdProvider().getSourceLanguage() : BaseScreen.getAdProvider().getTargetLanguage()).getIconRes());

        // Set meaning and flag for second word ♦
        secondInput.setText(phrase.getMeaning());
        secondIcon.setImageResource((BaseScreen.getAdProvider().getSourceLanguage().getCode().equals(phrase.getSecondLang()) ?
                BaseScreen.getAdProvider().getSourceLanguage() : BaseScreen.getAdProvider().getTargetLanguage()).getIconRes());

        // Prepare the list of categories ♦
        wordList.selectItem(phrase.getCategory());

        // Shows the dialog ♦
        this.show2(view);
    }

    /**
     * Hides the keyboard and dismisses the dialog.
     */
    @Override
    public void dismiss() {
        // Hides keyboard 💬
        if(activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) this.context.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                );
            }
        }

        // Dismisses dialog
        super.dismiss();
    }

    /**
     * Returns the PhraseRowView object that opened the dialog.
     *
     * @return PhraseRowView instance
     */
    public PhraseListAdapter.PhraseRowView getRowView() {
        return this.rowView;
    }

    /**
     * Returns true if the phrase was saved.
     *
     * @return True if changed
     */
    public boolean isChanged() {
        return this.changed;
    }
}
