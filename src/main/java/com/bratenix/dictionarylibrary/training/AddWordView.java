/*
 * Shows a popup anchored to the bottom of the screen where the user edits a word and its
 * translation, picks a word list and saves the pair as a training item for 25 stars. bind or
 * bindAndShow must run first: it fills the fields and flags from a Content selection and keeps
 * that selection, because saving reads the language pair from it. onSaveClicked trims and checks
 * the fields, then hands off to saveWord. saveWord checks the star balance, sanitizes, checks
 * lengths and duplicates, orders the pair by the stored system language, and writes it through
 * TrainingDbHelper. dismiss is overridden so the soft keyboard is hidden before the popup closes.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dictionary.Content;
import app.dictionary2.DictionaryEntry;

import app.icon.IconButton;
import app.icon.Symbol;

import app.language.Language;

import app.dialog.BasePopup;
import app.dialog.SlideBanner;

import app.listener.Analytics;

import app.util.Device;
import app.util.Dimens;
import app.util.Prefs;
import app.util.StringSanitizer;
import app.util.Strings;
import app.util.Theme;

import app.setup.InadequateStarsView;
import app.setup.KeyboardHelper;

public class AddWordView extends BasePopup {
    /**
     * Kept because the base popup gets only the application context. The activity supplies the
     * focused view for hiding the keyboard and hosts InadequateStarsView.
     */
    private final Activity activity;
    /**
     * The id of the selected list is stored on the saved item, or 0 when nothing is selected.
     */
    private final ListSpinner selectList;
    private final ImageView firstFlag;
    private final EditText firstWord;
    private final ImageView secondFlag;
    private final EditText secondWord;
    /**
     * Set only by bind. onSaveClicked reads its language pair, so bind must run before the save
     * button is used.
     */
    private Content selection;

    /**
     * Dismisses the popup and hides the keyboard.
     * @param v The clicked view.
     */
    private void onCancelClicked(View v) {
        // Goes through the overridden dismiss, which hides the keyboard first.
        this.dismiss();
    }

    /**
     * Validates input and delegates to {@link #saveWord(DictionaryEntry)}.
     * Shows a warning if either field is empty.
     * @param v The clicked view.
     */
    private void onSaveClicked(View v) {
        DictionaryEntry entry = new DictionaryEntry();
        // A null Editable becomes an empty string, so the checks below never see null.
        entry.setWord(firstWord.getText() != null ? firstWord.getText().toString().trim() : "");
        entry.setTranslation(secondWord.getText() != null ? secondWord.getText().toString().trim() : "");
        // Both language ids come from the bound selection's pair, not from anything typed here.
        entry.setFromLanguage(Language.toId(selection.getPair().getSourceLanguage()));
        entry.setToLanguage(Language.toId(selection.getPair().getTargetLanguage()));

        // Because both values were trimmed, input made only of whitespace counts as empty.
        if (!entry.getWord().isEmpty() && !entry.getTranslation().isEmpty())
            this.saveWord(entry);
        else {
            SlideBanner.showMessage(this.parentGroup, Strings.get(context, "cannotSaved")+"\n"+Strings.get(context, "enterWords"));
            // Focus goes to the first empty field. When both are empty, the word field gets it.
            if (entry.getWord().isEmpty())
                firstWord.requestFocus();
            else
                secondWord.requestFocus();
        }
    }

    /**
     * Credits the reward stars and shows a congratulation banner.
     * @param points Number of stars awarded.
     */
    private void onRewarded(int points) {
        // Only credits the stars and congratulates; nothing is saved on this path.
        Device.addCoins(points);
        SlideBanner.showMessageFull(this.parentGroup, Strings.get(context, "congratu")+Strings.get(context, "rewardedMessa")
                , Symbol.Like, 3500, 1);
    }

    /**
     * Persists the entry as a {@link TrainingItem} if the user has enough stars.
     * If there are not enough stars, shows {@link InadequateStarsView} instead.
     * @param entry The dictionary entry to save.
     */
    private void saveWord(DictionaryEntry entry) {
        // Checked before any sanitizing. With a balance of 24 the popup closes without saving;
        // with 25 or more saving goes on, and exactly 25 are spent if the item is added.
        if (25 > Device.getTotalCoins()) {
            // With a parent group, the popup closes first and InadequateStarsView takes over.
            // Without one, a banner is shown on this popup's container and then it closes.
            if (this.parentGroup != null) {
                dismiss();
                // 25 is passed as the number of stars needed. The callback credits whatever points
                // the view reports.
                InadequateStarsView inadequateWordsView = new InadequateStarsView(activity, 25
                        , points -> {
                                this.onRewarded(points);
                });
                inadequateWordsView.show2(this.parentGroup);
            }
            else {
                SlideBanner.showMessageWithDuration(this.getContainer(), Strings.get(context, "inadequateStarsTitle")
                                + "\n" + Strings.get(context, "neededStars")
                                + ' ' + 25
                                , Symbol.Exclamation, 2000);
                dismiss();
            }
            return;
        }

        // Sanitizing runs after the emptiness check in onSaveClicked. A field made only of removed
        // characters can therefore end up empty here, and the short-length branch catches it.
        entry.setWord(StringSanitizer.removeChars(entry.getWord(), StringSanitizer.SUSPICIOUS_CHARACTERS));
        entry.setTranslation(StringSanitizer.removeChars(entry.getTranslation(), StringSanitizer.SUSPICIOUS_CHARACTERS));

        // Uses the same limit of 21 as the LengthFilter on both fields. After either warning the
        // popup stays open so the user can edit.
        if (entry.getWord().length() > 21
                || entry.getTranslation().length() > 21)
            SlideBanner.showMessageWithDuration(this.parentGroup, String.format(Strings.get(context, "wordsLengthLong")
                    , 21), Symbol.Exclamation, 2500);
        else if (entry.getWord().length() < 1
                || entry.getTranslation().length() < 1)
            SlideBanner.showMessageWithDuration(this.parentGroup, String.format(Strings.get(context, "wordsLengthShort")
                    , 1), Symbol.Exclamation, 2500);
        else {
            // Index 0 of the stored language codes decides which side of the item holds which
            // language.
            String systemLanguageCode = TrainingDbHelper.getInstance(this.context).getLanguageCodes()[0];
            WordListManager.WordList wordList = this.selectList.getSelectedDBListItem();
            TrainingItem item = new TrainingItem();

            Language from = Language.fromId(entry.getFromLanguage());
            Language to = Language.fromId(entry.getToLanguage());

            // Example: with stored code "en", a pair from "en" to "de" keeps the typed word in
            // word1. A pair from "de" to "en" is swapped, so the "en" text still lands in word1
            // with langCode1 "en".
            if (systemLanguageCode.equals(from.getCode())) {
                item.setLangCode1(from.getCode());
                item.setLangCode2(to.getCode());
                item.setWord1(entry.getWord());
                item.setWord2(entry.getTranslation());
            }
            else {
                item.setLangCode1(to.getCode());
                item.setLangCode2(from.getCode());
                item.setWord1(entry.getTranslation());
                item.setWord2(entry.getWord());
            }

            // With no list selected this is 0. The duplicate check below reads the same value back
            // through getCorrectCount.
            item.setCorrectCount(wordList != null ? wordList.getListId() : 0);

            // A duplicate means the same langCode1, word1 and list id, so a different translation
            // alone does not make a new item.
            if (!TrainingDbHelper.getInstance(this.context).itemExists(item.getLangCode1(), item.getWord1(), item.getCorrectCount())) {
                TrainingDbHelper.getInstance(this.context).addItem(item);
                // Stars are spent only after the insert, so a duplicate costs nothing.
                Device.spendCoins(25);
                KeyboardHelper.showBadge(parentGroup);
                SlideBanner.showMessageWithIcon(this.parentGroup, Strings.get(context, "saved") + " : " + item.getWord1() + " - " + item.getWord2(), Symbol.Save);

                Analytics.logEvent(this.context, "WL_added");
            }
            else SlideBanner.showMessageWithDuration(this.parentGroup, Strings.get(context, "thisWordExists"), Symbol.Exclamation, 2000);

            // Closes after both a save and a duplicate warning, but not after the length warnings
            // above.
            this.dismiss();
        }
    }
    /**
     * Fills both fields and flags from the selection's pair and keeps the selection for saving. It
     * does not show the popup.
     */
    public void bind(Content selection) {
        this.selection = selection;
        this.firstWord.setText(selection.getPair().getText());
        this.firstFlag.setImageResource(selection.getPair().getSourceLanguage().getFlagResource());
        this.secondWord.setText(selection.getPair().getTranslation());
        this.secondFlag.setImageResource(selection.getPair().getTargetLanguage().getFlagResource());
    }
    /**
     * Binds before showing, so the popup never appears with the previous selection's text.
     */
    public void bindAndShow(View parentView, Content selection) {
        this.bind(selection);
        this.show2(parentView);
    }
    @Override
    public void dismiss() {
        // The window token comes from whichever view in the activity has focus. When no view has
        // focus, no keyboard call is made.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.dismiss();
    }
    public AddWordView(Activity activity) {
        // The base popup gets the application context, while the activity is stored separately.
        super(activity.getApplicationContext());
        this.activity = activity;

        // 5 dp in pixels is the unit for the margins and corner radii below; for example, the
        // card's margins are 10, 10, 10 and 20 dp.
        int space = Dimens.dpToPx(context, 5);

        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setColor(Theme.getAccentColor());
        bgShape.setCornerRadius(space);

        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        prms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        prms.setMargins(space*2, space*2, space*2, space*4);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(prms);
        mainLayout.setBackground(bgShape);

        this.getContainer().addView(mainLayout);

        LinearLayout.LayoutParams selectLayoutLabelTitleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectLayoutLabelTitleLayoutParams.setMargins(space*4, space*4, 0, 0);
        TextView title = new TextView(context);
        title.setTextColor(Theme.titleColor);
        title.setTextSize(18);
        title.setText(Strings.get(context, "selectList"));
        title.setLayoutParams(selectLayoutLabelTitleLayoutParams);

        mainLayout.addView(title);

        LinearLayout.LayoutParams selectListSpinnerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectListSpinnerLayoutParams.setMargins(space*4, space, space*4, space*2);
        selectList = new ListSpinner(context);
        selectList.setLayoutParams(selectListSpinnerLayoutParams);
        // Lists are loaded before index 1 is selected, so the index refers to loaded entries.
        selectList.loadLists();
        selectList.setSelectedIndex(1);

        mainLayout.addView(selectList);

        // This drawable and inputRowLayoutParams are shared by both input rows, so changing either
        // one changes both rows.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Theme.backColor);
        bgDrawable.setCornerRadius(space);

        LinearLayout.LayoutParams inputRowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputRowLayoutParams.setMargins(space*4, space*2, space*4, space*2);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(inputRowLayoutParams);
        linearLayout.setBackground(bgDrawable);

        mainLayout.addView(linearLayout);

        // The flag size follows the font setting: a font size of 16 gives a 26 dp square.
        int flagLength = Dimens.dpToPx(context, 10 + Prefs.getFontSize());

        LinearLayout.LayoutParams inputImageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inputImageLayoutParams.width = flagLength;
        inputImageLayoutParams.height = flagLength;
        inputImageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // The same params object sizes the second flag too.
        inputImageLayoutParams.setMargins(space*2, space*2, space*2, space*2);

        firstFlag = new ImageView(context);
        firstFlag.setLayoutParams(inputImageLayoutParams);
        linearLayout.addView(firstFlag);

        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        firstWord = new EditText(context);
        firstWord.setTextSize(Prefs.getFontSize());
        firstWord.setTextColor(Theme.inputTextColor);
        firstWord.setBackgroundColor(Theme.inputBackColor);
        firstWord.setLayoutParams(editLayoutParams);
        firstWord.setSingleLine(true);
        // NEXT moves from the word field to the translation field, which uses DONE.
        firstWord.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Caps typing at 21 characters, the same limit saveWord enforces after sanitizing.
        firstWord.setFilters(new InputFilter[] { new InputFilter.LengthFilter(21) });

        linearLayout.addView(firstWord);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(inputRowLayoutParams);
        linearLayout.setBackground(bgDrawable);

        mainLayout.addView(linearLayout);

        secondFlag = new ImageView(context);
        secondFlag.setLayoutParams(inputImageLayoutParams);
        linearLayout.addView(secondFlag);

        secondWord = new EditText(context);
        secondWord.setTextSize(Prefs.getFontSize());
        secondWord.setTextColor(Theme.inputTextColor);
        secondWord.setBackgroundColor(Theme.inputBackColor);
        secondWord.setLayoutParams(editLayoutParams);
        secondWord.setSingleLine(true);
        secondWord.setImeOptions(EditorInfo.IME_ACTION_DONE);
        secondWord.setFilters(new InputFilter[] { new InputFilter.LengthFilter(21) });

        linearLayout.addView(secondWord);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams controlButtonsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controlButtonsLayoutParams.setMargins(space*2, space*3, space*2, space*3);
        controlButtonsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.setLayoutParams(controlButtonsLayoutParams);
        // A weight sum of 2, with weight 1 on each button, splits the row evenly between cancel
        // and save.
        linearLayout.setWeightSum(2);
        mainLayout.addView(linearLayout);

        LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsLayoutParams.setMargins(space*2, 0, space*2, 0);
        buttonsLayoutParams.weight = 1;

        IconButton cancelButton = new IconButton(context);
        cancelButton.setSymbol(Symbol.Cancel);
        cancelButton.setText(Strings.get(context, "cancel"));
        cancelButton.setLayoutParams(buttonsLayoutParams);
        cancelButton.setFontColor(Theme.getAccentColor());
        cancelButton.setBackColor(Theme.backColor);
        cancelButton.setOnClickListener(this::onCancelClicked);

        linearLayout.addView(cancelButton);

        IconButton saveButton = new IconButton(context);
        saveButton.setSymbol(Symbol.Save);
        saveButton.setText(Strings.get(context, "save"));
        saveButton.setLayoutParams(buttonsLayoutParams);
        saveButton.setFontColor(Theme.getAccentColor());
        saveButton.setBackColor(Theme.backColor);
        saveButton.setOnClickListener(this::onSaveClicked);

        linearLayout.addView(saveButton);
    }
}
