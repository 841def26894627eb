/*
 * Builds a screen for adding word pairs to a training word list: the user types a word, the
 * dictionary supplies a translation, and saving stores the pair under the list chosen in the
 * spinner. Typing feeds updateSuggestions for the lookup dropdown. Enter, a paste or a picked
 * suggestion runs a lookup whose results fill the translation field through showResults. The Save
 * button and the entry list both go through saveWord, which charges 25 coins for each added pair
 * and offers a way to earn more when the balance is short. The language pair lives in
 * languageSelector, and each direction change refreshes suggestions, flag icons and the entry
 * list.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.dialog.MessageDialog;
import app.dialog.SlideBanner;

import app.dictionary.BufferPair;
import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.dictionary.LookupAdapter;
import app.dictionary.Meaning;
import app.dictionary.SearchResult;
import app.dictionary.TranslationResult;
import app.dictionary.WordListLoader;
import app.dictionary.WordTypeLabels;

import app.dictionary2.DictionaryEntry;
import app.dictionary2.EntryListView;
import app.dictionary2.FavoritesDatabase;

import app.icon.IconButton;
import app.icon.IconView;
import app.icon.Symbol;

import app.language.Language;

import app.listener.Analytics;
import app.listener.DirectionChangeListener;

import app.base.BaseScreen;

import app.setup.InadequateStarsView;
import app.setup.KeyboardHelper;

import app.util.Device;
import app.util.Dimens;
import app.util.Prefs;
import app.util.StringSanitizer;
import app.util.Strings;
import app.util.Theme;

public class AddWordView2 extends BaseScreen{

	private final ListSpinner listSpinner;
	private final AutoCompleteTextView searchInput;
	private final AutoCompleteTextView translationInput;
	private final IconView clearButton;
	private final ImageView swapLeftIcon;
	private final ImageView swapRightIcon;
	private final BufferPair languageSelector;
	private final WordListLoader searchEngine;
	private final TrainingDbHelper database;
	private final EntryListView resultList;
	/**
	 * Set by the text watcher when the latest change inserted several characters into an empty
	 * field; afterTextChanged then runs a lookup right away instead of waiting for Enter.
	 */
	private boolean pastePending = false;
	/**
	 * The watcher consumes this flag on the next text change and makes that change count as a
	 * paste.
	 */
	private boolean forceSpaceTrim = false;
	/**
	 * Static, so its value outlives the screen; it is reset to false whenever the screen is built
	 * and set to true once saveWord adds an item.
	 */
	public static boolean dataChanged = false;
	/**
	 * Id of the list to preselect in the spinner when the screen is built; -1, or an id that no
	 * list has, leaves the spinner's own selection.
	 */
	public static int preferredListId = -1;

	public AddWordView2(Activity activity){
		super(activity, false, true, false);

		dataChanged = false;

		this.searchEngine = new WordListLoader();
		this.database = TrainingDbHelper.getInstance(appContext);

		int spacing = Dimens.dpToPx(appContext, 5);
		int iconSize = Dimens.dpToPx(appContext, 36);

		// Requests the soft keyboard as visible when the screen opens; this is skipped when the
		// activity has no window.
		if (activity.getWindow() != null)
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		languageSelector = new BufferPair();
		// Every direction change refreshes the suggestion source for the new first language,
		// updates both flag icons and reloads the entry list with the favorites stored for the
		// input language. The callback reads views that are assigned later in this constructor.
		// The null check on the left icon skips the flags while it does not exist yet.
		languageSelector.setOnDirectionChangeListener(new DirectionChangeListener() {
			@Override
			public void onDirectionChanged(Language langIn, Language langOut) {
				updateSuggestions();

				if (swapLeftIcon != null){
					swapLeftIcon.setImageResource(langIn.getFlagResource());
					swapRightIcon.setImageResource(langOut.getFlagResource());
				}

				resultList.setEntries(FavoritesDatabase.getInstance(appContext).loadEntries(langIn.getCode(), false), langIn.getLocale(), langOut.getLocale());
			}
		});

		LinearLayout listLayout = new LinearLayout(appContext);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		getContentArea().addView(listLayout);

		TextView listLabel = new TextView(appContext);
		listLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listLabel.setTextColor(Theme.labelColor);
		listLabel.setTextSize(18.0f);
		listLabel.setText(Strings.get(appContext, "selectList"));
		listLayout.addView(listLabel);

		this.listSpinner = new ListSpinner(appContext);
		listSpinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listSpinner.setOnSpinnerClickListener(this::onSpinnerClick);
		listSpinner.loadLists();

		// Finds the requested list by scanning the manager's lists for a matching id; when none
		// matches, the spinner keeps the selection that loadLists gave it.
		if (preferredListId > -1){
			WordListManager.WordList preferredList = null;

			for (WordListManager.WordList list : (ArrayList<WordListManager.WordList>) WordListManager.getInstance().getLists()){
				if (list.getListId() == preferredListId){
					preferredList = list;
					break;
				}
			}

			if (preferredList != null)
				listSpinner.setSelectedItem(preferredList);
		}

		listLayout.addView(listSpinner);

		createIconButton(Symbol.ListBullet).setOnClickListener(this::onListIconClick);

		// These params and the rounded drawable below are shared by the word row and the
		// translation row, so changing either one changes both rows.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(Dimens.dpToPx(appContext, 45), spacing / 1, Dimens.dpToPx(appContext, 45), spacing * 2);

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Theme.fieldColor);
		drawable.setCornerRadius(spacing / 1);

		RelativeLayout availableLanguagesLayout = new RelativeLayout(appContext);
		availableLanguagesLayout.setLayoutParams(layoutParams);
		availableLanguagesLayout.setBackground(drawable);

		// Right-to-left app languages need room for the icon on the other side as well
		RelativeLayout.LayoutParams searchInputParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The left margin always reserves iconSize for the flag icon, which is aligned to the left
		// edge.
		searchInputParams.setMargins(iconSize, 0, ("ar".equals(getAdProvider().getAppLanguage().getCode()) ? iconSize : 0), 0);

		searchInput = new AutoCompleteTextView(appContext);
		searchInput.setLayoutParams(searchInputParams);
		searchInput.setBackgroundColor(Theme.inputBackColor);
		searchInput.setTextColor(Theme.inputForeColor);
		searchInput.setHighlightColor(Theme.withAlpha(150, Theme.getBackColor()));
		searchInput.setSingleLine(true);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setTextSize(Prefs.getFontSize());
		searchInput.setHint(Strings.get(appContext, "searchHint"));
		searchInput.setHintTextColor(Theme.hintColor);
		searchInput.setDropDownBackgroundDrawable(new ColorDrawable(Theme.getDropDownColor()));
		// Starts with an empty lookup adapter; updateSuggestions swaps in a filled one.
		searchInput.setAdapter(new LookupAdapter(appContext, android.R.layout.simple_dropdown_item_1line, new ArrayList()));
		// Input is capped at 21 characters, the same maximum that saveWord enforces after removing
		// characters.
		searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
		availableLanguagesLayout.addView(searchInput);

		RelativeLayout.LayoutParams clearButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		clearButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		clearButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);

		clearButton = new IconView(appContext);
		clearButton.setSymbol(Symbol.CancelSmall);
		clearButton.setLayoutParams(clearButtonParams);
		clearButton.setSize(iconSize);
		clearButton.setForeground(Theme.inputForeColor);
		clearButton.setPressedForeground(Theme.hintColor);
		// Hidden until the word field has text; the text watcher toggles it.
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(this::onClearClick);
		availableLanguagesLayout.addView(clearButton);

		RelativeLayout.LayoutParams swapIconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		swapIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		swapIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		swapIconParams.width = iconSize;
		swapIconParams.height = iconSize;
		swapLeftIcon = new ImageView(appContext);
		swapLeftIcon.setLayoutParams(swapIconParams);
		swapLeftIcon.setClickable(true);
		swapLeftIcon.setOnClickListener(this::onLeftSwapClick);
		availableLanguagesLayout.addView(swapLeftIcon);

		RelativeLayout translationLayout = new RelativeLayout(appContext);
		translationLayout.setLayoutParams(layoutParams);
		translationLayout.setBackground(drawable);

		translationInput = new AutoCompleteTextView(appContext);
		// Reuses the word field's params, so the translation field gets the same margins.
		translationInput.setLayoutParams(searchInputParams);
		translationInput.setBackgroundColor(Theme.inputBackColor);
		translationInput.setTextColor(Theme.inputForeColor);
		translationInput.setHighlightColor(Theme.withAlpha(150, Theme.getBackColor()));
		translationInput.setSingleLine(true);
		translationInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		translationInput.setTextSize(Prefs.getFontSize());
		translationInput.setHintTextColor(Theme.hintColor);
		translationInput.setDropDownBackgroundDrawable(new ColorDrawable(Theme.getDropDownColor()));
		// Same 21-character cap as the word field; this field gets its dropdown adapter only from
		// showResults.
		translationInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
		translationLayout.addView(translationInput);

		swapRightIcon = new ImageView(appContext);
		// Shares the left icon's params, so each flag sits at the left edge of its own row.
		swapRightIcon.setLayoutParams(swapIconParams);
		swapRightIcon.setClickable(true);
		swapRightIcon.setOnClickListener(this::onRightSwapClick);
		translationLayout.addView(swapRightIcon);

		RelativeLayout.LayoutParams saveButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		saveButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		IconButton saveButton = new IconButton(appContext);
		saveButton.setSymbol(Symbol.Save);
		saveButton.setText(Strings.get(appContext, "save"));
		saveButton.setLayoutParams(saveButtonParams);
		saveButton.setFontColor(Theme.getBackColor());
		saveButton.setBackColor(Theme.accentColor);
		saveButton.setOnClickListener(this::onSaveClick);

		RelativeLayout.LayoutParams swapButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		swapButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		IconView swapButton = new IconView(appContext);
		swapButton.setSymbol(Symbol.Switch);
		swapButton.setSize(Dimens.dpToPx(appContext, 45));
		swapButton.setLayoutParams(swapButtonParams);
		swapButton.setBackground(Theme.getBackColor());
		swapButton.setPressedBackground(Theme.shade(Theme.getBackColor(), 0.1f));
		swapButton.setForeground(Theme.accentColor);
		swapButton.setPressedForeground(Theme.accentColor);
		swapButton.setOnClickListener(this::onSwapClick);

		LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonsLayoutParams.setMargins(spacing * 2, spacing, spacing * 2, spacing * 2);

		RelativeLayout buttonsLayout = new RelativeLayout(appContext);
		buttonsLayout.setLayoutParams(buttonsLayoutParams);
		buttonsLayout.addView(saveButton);
		buttonsLayout.addView(swapButton);

		LinearLayout inputsLayout = new LinearLayout(appContext);
		inputsLayout.setOrientation(LinearLayout.VERTICAL);
		inputsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inputsLayout.setBackgroundColor(Theme.getBackColor());
		inputsLayout.addView(availableLanguagesLayout);
		inputsLayout.addView(translationLayout);
		inputsLayout.addView(buttonsLayout);

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			// Here before counts the characters replaced and count the characters inserted at
			// start. Typing one character gives count 1 and clears the flag. Inserting "hello"
			// into an empty field gives start 0, before 0 and count 5, which sets it.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Several characters inserted into an empty field at once are treated as a paste
				pastePending = start == 0 && before == 0 && count > 1;

				if (forceSpaceTrim){
					forceSpaceTrim = false;
					pastePending = true;
				}
			}

			// A paste that starts with a space is cleaned by clearing the field and then setting
			// the trimmed text. Clearing first matters, because replacing " hello" directly would
			// report before as 6 rather than 0, and the paste would not be recognised. After the
			// clear, setting "hello" re-enters this watcher with start 0, before 0 and count 5.
			// That call takes the else branch and runs the lookup with the cursor at the end.
			@Override
			public void afterTextChanged(Editable s) {
				CharSequence text = searchInput.getText();
				if (text == null)
					return;

				if (pastePending && text.toString().startsWith(" ")){
					searchInput.setText("");
					searchInput.setText(StringSanitizer.trimLeadingWhitespace(text.toString()));
				} else {
					// Ordinary typing only refreshes the dropdown and the clear button; a lookup
					// runs only for pastes, picked suggestions or Enter.
					updateSuggestions();
					clearButton.setVisibility(text.length() != 0 ? View.VISIBLE : View.INVISIBLE);

					if (pastePending){
						runSearch();
						searchInput.setSelection(text.length());
					}
				}
			}
		});

		searchInput.setOnItemClickListener(this::onSuggestionClick);
		searchInput.setOnKeyListener(this::onSearchKey);
		// The entry list saves through the same saveWord as the Save button, so the coin charge
		// and the length checks apply to both.
		resultList = new EntryListView(appContext, this::saveWord, true);
		resultList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout mainLayout = new LinearLayout(appContext);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.addView(inputsLayout);
		mainLayout.addView(resultList);

		getContentLayout().addView(mainLayout);
		// Called last, after every view that the direction listener reads has been created.
		languageSelector.setLanguages(getAdProvider().getSourceLanguage(), getAdProvider().getTargetLanguage());
	}

	/**
	 * Saves one word pair into the training database. It returns false when nothing is attempted:
	 * too few coins, or a word or translation outside 1 to 21 characters after removing
	 * characters. A duplicate only shows a notice and still returns true, so onSaveClick clears
	 * both fields in that case too. Coins are spent only when an item is actually added.
	 */
	private boolean saveWord(DictionaryEntry entry){
		int userStars = Device.getTotalCoins();
		int requiredStars = 25;

		// With 25 required and, say, 10 held, the earn dialog opens and rewardUser later credits
		// whatever the user earns; the pair is not saved.
		if (requiredStars > userStars){
			new InadequateStarsView(activity, requiredStars, this::rewardUser).show2(getRootLayout());
			return false;
		} else {
			entry.deleted = true;
			// Characters are removed before the length checks, so a word made only of such
			// characters fails as too short.
			entry.setWord(StringSanitizer.removeChars(entry.getWord(), StringSanitizer.SUSPICIOUS_CHARACTERS));
			entry.setTranslation(StringSanitizer.removeChars(entry.getTranslation(), StringSanitizer.SUSPICIOUS_CHARACTERS));

			if (entry.getWord().length() > 21 || entry.getTranslation().length() > 21){
				SlideBanner.showMessageWithDuration(getRootLayout(), String.format(Strings.get(appContext, "wordsLengthLong"), 21), Symbol.Exclamation, 2500);
				return false;
			} else if (entry.getWord().length() < 1 || entry.getTranslation().length() < 1){
				SlideBanner.showMessageWithDuration(getRootLayout(), String.format(Strings.get(appContext, "wordsLengthShort"), 1), Symbol.Exclamation, 2500);
				return false;
			} else {
				String[] availableLanguages = this.database.getLanguageCodes();
				WordListManager.WordList selectedList = this.listSpinner.getSelectedDBListItem();

				Language fromLanguage = Language.fromKey(entry.getFromLanguage());
				Language toLanguage = Language.fromKey(entry.getToLanguage());

				// When the entry's source language is the first code from getLanguageCodes, the
				// pair is kept as is; otherwise it is flipped. With codes en then de, a de-to-en
				// entry takes the else branch, so langCode1 is en and word1 is the translation.
				TrainingItem item = new TrainingItem();
				if (availableLanguages[0].equals(fromLanguage.getCode())){
					item.setLangCode1(fromLanguage.getCode());
					item.setLangCode2(toLanguage.getCode());
					item.setWord1(entry.getWord());
					item.setWord2(entry.getTranslation());
				} else {
					item.setLangCode1(toLanguage.getCode());
					item.setLangCode2(fromLanguage.getCode());
					item.setWord1(entry.getTranslation());
					item.setWord2(entry.getWord());
				}

				// The selected list's id is stored through setCorrectCount, or 0 without a
				// selection. The existence check passes that same value, so a word counts as a
				// duplicate only within one list.
				item.setCorrectCount(selectedList != null ? selectedList.getListId() : 0);

				if (!this.database.itemExists(item.getLangCode1(), item.getWord1(), item.getCorrectCount())){
					this.database.addItem(item);
					SlideBanner.showMessageWithIcon(getRootLayout(), Strings.get(appContext, "saved") + " : " + item.getWord1() + " - " + item.getWord2(), Symbol.Save);
					dataChanged = true;
					Device.spendCoins(25);
					hideKeyboard();
					Analytics.logEvent(appContext, "WL_added");
				} else {
					SlideBanner.showMessageWithDuration(getRootLayout(), Strings.get(appContext, "thisWordExists"), Symbol.Exclamation, 2000);
				}

				return true;
			}
		}
	}

	/**
	 * Normalises the query before the dictionary lookup. The ends are trimmed, and runs of spaces
	 * collapse one pass at a time, so "a   b" becomes "a  b" and then "a b". An empty field does
	 * nothing.
	 */
	private void runSearch(){
		String query = searchInput.getText().toString();
		if (query.isEmpty())
			return;

		if (query.startsWith(" ") || query.endsWith(" "))
			query = query.trim();

		while (query.contains("  "))
			query = query.replace("  ", " ");

		showResults(Dictionary.getWordContent(appContext, query, languageSelector.getFirstLanguage(), languageSelector.getSecondLanguage()));
	}

	/**
	 * Rebuilds the dropdown only when the loader reports that the query or the first language
	 * needs a reload; a null load keeps the current adapter. The new adapter is filtered at once
	 * with the current text so its entries match what is typed.
	 */
	private void updateSuggestions(){
		String query = this.searchInput.getText().toString();
		Language language = this.languageSelector.getFirstLanguage();

		if (this.searchEngine.needsReload(query, language)){
			ArrayList results = this.searchEngine.load(appContext, this.searchInput.getText().toString(), this.languageSelector.getFirstLanguage(), this.languageSelector.getSecondLanguage());

			if (results != null){
				LookupAdapter adapter = new LookupAdapter(appContext, android.R.layout.simple_dropdown_item_1line, results);
				searchInput.setAdapter(adapter);
				adapter.filter(searchInput.getText());
			}
		}
	}

	/**
	 * Shows the lookup outcome in the translation field. Every meaning becomes a dropdown entry
	 * and the highest-scoring one fills the field, while a null result empties both. The keyboard
	 * and the word dropdown are closed first.
	 */
	private void showResults(Content content){
		hideKeyboard();
		searchInput.dismissDropDown();

		if (content != null){
			content.applyLabels(WordTypeLabels.getInstance(appContext));

			ArrayList suggestions = buildSuggestions(content.getResults());
			translationInput.setAdapter(new SuggestionAdapter(appContext, android.R.layout.simple_dropdown_item_1line, suggestions));
			translationInput.setText(bestTranslation(content.getResults()));
		} else {
			translationInput.setAdapter(new SuggestionAdapter(appContext, android.R.layout.simple_dropdown_item_1line, new ArrayList<>()));
			translationInput.setText("");
		}
	}

	/**
	 * Opens the list manager; when it closes, onPickerDismissed decides whether the spinner must
	 * reload.
	 */
	private void showListPicker(){
		ListManagerView picker = new ListManagerView(activity);
		picker.show2(getRootLayout());
		picker.setVisibilityListener(closed -> onPickerDismissed(picker, closed));
	}

	/**
	 * Returns the meaning text with the highest score across all results, or an empty string when
	 * there are no meanings. Starting at -1 lets any score above -1 win, and the strict comparison
	 * keeps the first of equal scores. For scores 0.4, 0.9 and 0.9, the first 0.9 is chosen.
	 */
	private String bestTranslation(SearchResult[] results){
		float highestScore = -1.0f;
		String bestText = "";

		for (SearchResult result : results){
			for (int i = 0; i < result.getMeanings().length; i++){
				if (result.getMeanings()[i].getScore() > highestScore){
					highestScore = result.getMeanings()[i].getScore();
					bestText = result.getMeanings()[i].getText();
				}
			}
		}

		return bestText;
	}

	/**
	 * Flattens the results into one suggestion per meaning, each tagged with its result's label;
	 * null or empty input gives an empty list.
	 */
	private ArrayList buildSuggestions(SearchResult[] results){
		if (results == null || results.length == 0)
			return new ArrayList();

		ArrayList suggestions = new ArrayList();
		for (SearchResult result : results){
			for (Meaning meaning : result.getMeanings()){
				SuggestionItem suggestion = new SuggestionItem(result.getLabel(), meaning.getText());
				suggestions.add(suggestion);
			}
		}

		return suggestions;
	}

	/**
	 * Reloads the spinner only when the flag is false and the picker reports a changed list; a
	 * true flag returns early and reloads nothing.
	 */
	private void onPickerDismissed(ListManagerView source, boolean dismissedByUser){
		if (dismissedByUser || !source.getListChanged())
			return;

		this.listSpinner.loadLists();
	}

	/**
	 * Only OK opens the list picker; any other result leaves the screen unchanged.
	 */
	private void onListConfirmed(MessageDialog dialog, MessageDialog.Result result){
		if (result == MessageDialog.Result.OK)
			showListPicker();
	}

	/**
	 * Only when exactly one list exists does tapping the spinner offer to create another through
	 * the list picker.
	 */
	private void onSpinnerClick(View view){
		if (WordListManager.getInstance().getLists().size() == 1){
			MessageDialog dialog = new MessageDialog(appContext);
			dialog.setOkText(Strings.get(appContext, "yes"));
			dialog.setCancelText(Strings.get(appContext, "no"));
			dialog.setMessage(Strings.get(appContext, "addDBListMessage"));
			dialog.setResultListener(this::onListConfirmed);
			dialog.show2(getRootLayout());
		}
	}

	private void onListIconClick(View view){
		showListPicker();
	}

	/**
	 * Clearing the text re-enters the watcher, which hides this button again; focus then returns
	 * to the word field with the keyboard shown.
	 */
	private void onClearClick(View view){
		searchInput.setText("");
		focusAndShowKeyboard(searchInput);
	}

	/**
	 * The two flag icons and the swap button all perform the same swap; the direction listener
	 * then updates the screen.
	 */
	private void onLeftSwapClick(View view){
		languageSelector.swap();
	}

	private void onRightSwapClick(View view){
		languageSelector.swap();
	}

	/**
	 * Builds an entry from the trimmed fields in the current direction. When a field is empty, a
	 * message is shown and focus moves to the word field if it is empty, else to the translation
	 * field. The fields are cleared only when saveWord returns true.
	 */
	private void onSaveClick(View view){
		DictionaryEntry entry = new DictionaryEntry();

		entry.setWord(searchInput.getText() != null ? searchInput.getText().toString().trim() : "");
		entry.setTranslation(translationInput.getText() != null ? translationInput.getText().toString().trim() : "");
		entry.setFromLanguage(Language.toKey(languageSelector.getFirstLanguage()));
		entry.setToLanguage(Language.toKey(languageSelector.getSecondLanguage()));

		if (!entry.getWord().isEmpty() && !entry.getTranslation().isEmpty()){
			if (saveWord(entry)){
				searchInput.setText("");
				translationInput.setText("");
			}
		} else {
			String message = Strings.get(appContext, "enterWords");
			MessageDialog.showMessage(getRootLayout(), Strings.get(appContext, "cannotSaved"), message);

			if (entry.getWord().isEmpty())
				searchInput.requestFocus();
			else
				translationInput.requestFocus();
		}
	}

	private void onSwapClick(View view){
		languageSelector.swap();
	}

	/**
	 * Loads the full content for the picked dropdown item and shows it the same way as a typed
	 * search.
	 */
	private void onSuggestionClick(AdapterView parent, View view, int position, long id){
		TranslationResult item = (TranslationResult) parent.getItemAtPosition(position);
		if (item == null)
			return;

		showResults(Dictionary.loadWordContent(appContext, item));
	}

	/**
	 * Consumes only the release of Enter, so the lookup runs once per press; every other key event
	 * returns false and keeps its default handling.
	 */
	private boolean onSearchKey(View view, int keyCode, KeyEvent event){
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
			runSearch();
			return true;
		}

		return false;
	}

	/**
	 * Credits the coins earned through the earn dialog and shows a congratulation built from two
	 * strings.
	 */
	private void rewardUser(int earnedStars){
		Device.addCoins(earnedStars);

		String message = Strings.get(appContext, "congratu");
		message += Strings.get(appContext, "rewardedMessa");
		SlideBanner.showMessageFull(getContentLayout(), message, Symbol.Like, 3500, 1);
	}

	/**
	 * Dropdown adapter for the translation field that shows every suggestion regardless of what is
	 * typed.
	 */
	private class SuggestionAdapter extends ArrayAdapter{

		private final ArrayList items;
		private final SuggestionFilter filter = new SuggestionFilter();

		/**
		 * Ignores the constraint and returns all items, and publishResults changes nothing, so
		 * typing in the translation field never narrows the dropdown. With a null list, the filter
		 * returns null.
		 */
		private class SuggestionFilter extends Filter{

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if (items == null)
					return null;

				FilterResults results = new FilterResults();
				results.values = items;
				results.count = items.size();

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) { }
		}

		public SuggestionAdapter(Context context, int resource, ArrayList objects) {
			super(context, resource, objects);

			this.items = objects;
		}

		@Override
		public Filter getFilter(){
			return this.filter;
		}

		/**
		 * Builds a fresh row for each position, with the result label in parentheses before the
		 * meaning; odd rows get a light tint for striping.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(appContext);
			textView.setTextSize(Prefs.getFontSize() + 1.0f);
			textView.setTextColor(Theme.getForeColor());

			SuggestionItem suggestion = (SuggestionItem)items.get(position);
			textView.setText("(" + suggestion.word + ") " + suggestion.translation);

			if (position % 2 == 1)
				textView.setBackgroundColor(Theme.withAlpha(15, Theme.getForeColor()));

			return textView;
		}
	}

	private static class SuggestionItem{

		final String word;
		final String translation;

		SuggestionItem(String word, String translation){
			this.word = word;
			this.translation = translation;
		}

		/**
		 * Returns only the translation, which the dropdown's filter uses by default to turn a
		 * picked item into text, so choosing a suggestion puts just the meaning into the field.
		 */
		@Override
		public String toString(){
			return this.translation;
		}
	}
}
