/*
 * Runs a dictionary search screen with an autocomplete input, a result panel and a bar of action
 * keys. Typed text fills the suggestion dropdown through WordListLoader and LookupAdapter. Text
 * inserted at once, Enter, a suggestion tap or a Translate action leads to a lookup in Dictionary,
 * and every lookup ends in showResult. showResult fills the panel, enables the result keys, counts
 * which source language was used and writes history. BufferPair holds the current source and
 * target languages, and each direction change refreshes suggestions, the listen key, the flag and
 * the keyboard locale hints.
 */
package app.dictionary;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bratenix.dictionarylibrary.controls.SpeechInputView;
import com.bratenix.dictionarylibrary.controls.TtsHelpDialog;
import com.bratenix.dictionarylibrary.controls.WordEntryView;
import com.bratenix.dictionarylibrary.controls.WordSearchView;
import com.bratenix.dictionarylibrary.training.AddWordView;

import java.util.ArrayList;
import java.util.Locale;

import app.base.BaseScreen;
import app.util.Dimens;
import app.util.Prefs;
import app.util.StringSanitizer;
import app.util.Strings;
import app.util.Theme;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.dictionary2.HistoryDatabase;
import app.keyboard.KeyListener;
import app.keyboard.SymbolView;
import app.language.Language;
import app.listener.DirectionChangeListener;
import app.listener.TtsHelper;
import app.icon.IconView;
import app.icon.Symbol;
import app.verbs.IrregularVerbs;

/**
 * Builds all views in the constructor, then reacts to text changes, bottom-bar keys, result-panel
 * callbacks and the launching intent's "word" extra, which is read in setAdsEnabled.
 */
public class SearchScreen extends BaseScreen {

    /**
     * Hidden until the input holds text, and shown or hidden again after each text change.
     */
    private final IconView clearButton;
    /**
     * Stays null unless Prefs.hasLangButton() is true, so every use checks it first.
     */
    private ImageView flagView;
    private final String searchLabel, deleteLabel;
    private final WordSearchView resultPanel;
    private final AutoCompleteTextView searchInput;
    /**
     * Source (front) and target (back) languages used for every lookup and suggestion load.
     */
    private final BufferPair languagePair;
    private SpeechInputView speechDialog;
    /**
     * Caches suggestion lists so the dropdown is rebuilt only when the prefix or direction calls
     * for it.
     */
    private final WordListLoader suggestions;
    /**
     * pasted marks that the current text change should start a search. pasteRequested is set by
     * code just before setText, so the next change counts as a paste whatever its size.
     */
    private boolean pasted = false, pasteRequested = false;

    /**
     * Make sure the irregular-verb and declension touch handlers are attached at most once per
     * screen.
     */
    private boolean irregularVerbHandlerSet = false;
    private boolean germanHandlerSet = false;

    public SearchScreen(Activity activity) {

        super(activity, false, false, true);
        super.setRootColor(Theme.getBackgroundColor());

        suggestions = new WordListLoader();
        languagePair = new BufferPair();
        languagePair.setStore(new DirectionChangeListener() {
            @Override
            public void onDirectionChanged(Language ta, Language tb) {

                // Suggestions are keyed on the source language, so a swap has to reload them.
                updateSuggestions();

                // Listen is allowed only when TTS supports the new source language and a result is
                // already shown.
                getBottomPanel().findKey("listen").setEnabled(TtsHelper.isSupported(ta.getCode()) && resultPanel.getResult() != null);
                if (flagView != null) { flagView.setImageResource(ta.getFlagResource()); }

                // setImeHintLocales exists from API 24, which is what the check against M (23)
                // admits.
                if (Prefs.isAutoChangeKeyboardLang() && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

                    //Norwegian and Tagalog requires fallback locale usage
                    if("no".equals(ta.getCode()) || "tl".equals(ta.getCode())) {

                        Locale hint = ta.getLocale();

                        // The locale hints map "no" to "nb" and "tl" to "fil". For a Norwegian
                        // source this gives LocaleList(nb, target locale).
                        if("no".equals(ta.getCode())) { hint = new Locale("nb"); }
                        if("tl".equals(ta.getCode())) { hint = new Locale("fil"); }

                        searchInput.setImeHintLocales(new LocaleList(hint, tb.getLocale()));
                    }

                    else {
                        searchInput.setImeHintLocales(
                                new LocaleList(ta.getLocale(), tb.getLocale()));
                    }
                    InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Restarting input makes the open keyboard pick up the new hint locales at
                    // once, instead of on the next focus.
                    imm.restartInput(searchInput);
                }
            }
        });

        RelativeLayout.LayoutParams clearBtnParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Pinned to the right edge of topRegion and centred vertically, over the input's right
        // end.
        clearBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clearBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);

        clearButton = new IconView(appContext);
        clearButton.setSymbol(Symbol.CancelSmall);
        clearButton.setLayoutParams(clearBtnParams);

        clearButton.setSize(Dimens.dpToPx(appContext, 36.0f));
        clearButton.setForeground(Theme.TEXT_COLOR);
        clearButton.setPressedForeground(Theme.PRESSED_COLOR);
        // INVISIBLE rather than GONE keeps its layout space while hidden.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the text watcher. Empty text hides this button and
                // refreshes suggestions, and no search runs because count is 0.
                searchInput.setText(""); focusAndShowKeyboard(searchInput);
            }
        });

        RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // With the language button, the 38dp left margin clears the 36dp flag. The right margin
        // widens to 36dp only when the foreign language code is "ar"; otherwise both sides get
        // 4dp.
        inputParams.setMargins(
                Prefs.hasLangButton() ? Dimens.dpToPx(appContext, 38.0f) : Dimens.dpToPx(appContext, 4.0f), 0,
                "ar".equals(getAdProvider().getForeignLanguage().getCode()) ? Dimens.dpToPx(appContext, 36.0f) :  Dimens.dpToPx(appContext, 4.0f) , 0);

        searchInput = new AutoCompleteTextView(appContext);
        searchInput.setLayoutParams(inputParams);
        searchInput.setBackgroundColor(Theme.INPUT_BACKGROUND);
        searchInput.setTextColor(Theme.TEXT_COLOR);
        searchInput.setHighlightColor(Theme.withAlpha(150, Theme.getAccentColor()));

        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        searchInput.setTextSize(Prefs.getFontSize());
        searchInput.setHint(Strings.get(appContext, "searchHint"));
        searchInput.setHintTextColor(Theme.PRESSED_COLOR);

        searchInput.setDropDownBackgroundDrawable(new ColorDrawable(Theme.getDropdownColor()));
        // Starts with an empty list. updateSuggestions swaps in a filled adapter later.
        searchInput.setAdapter(new LookupAdapter(appContext, android.R.layout.simple_dropdown_item_1line, new ArrayList<>()));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Pasting "house" into an empty field gives start 0, before 0, count 5, so pasted is
            // true. Typing "h" gives count 1, and typing a second letter gives start 1, so both
            // leave it false.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Text inserted at once (pasted or set by the screen) is searched right away
                pasted = start == 0 && before == 0 && count > 1;

                // The forced flag is used up on this one change, so later typing behaves normally
                // again.
                if (pasteRequested) {
                    pasteRequested = false;
                    pasted = true;
                }
            }
            @Override
            public void afterTextChanged(Editable text) {

                // Reads the widget's current text rather than the Editable argument, since a
                // nested setText below may already have replaced it.
                CharSequence value = searchInput.getText();
                if (value == null) return;

                // Pasted text with a leading space is replaced by its trimmed form, with
                // pasteRequested set. The nested change then counts as a paste and searches the
                // trimmed word: "  house" becomes "house", then submitSearch runs.
                if (pasted && value.toString().startsWith(" ")) {
                    pasteRequested = true;
                    searchInput.setText(StringSanitizer.trimLeadingWhitespace(value.toString()));
                } else {
                    updateSuggestions();
                    clearButton.setVisibility(value.length() == 0 ? View.INVISIBLE : View.VISIBLE);

                    // Searches only after the dropdown and clear button reflect the new text.
                    if (pasted) { submitSearch(); }
                }
            }
        });

        // A dropdown tap shows that entry directly, without going through submitSearch.
        searchInput.setOnItemClickListener((adapterView, view, i, l) -> onSuggestionClick(adapterView, view, i, l));

        searchInput.setOnKeyListener((v, a, b) -> onSearchKey(v, a, b));

        RelativeLayout.LayoutParams flParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout topRegion = new RelativeLayout(appContext);
        topRegion.setLayoutParams(flParams);

        // Rounded surface drawn behind the input, clear button and flag together.
        GradientDrawable searchBg = new GradientDrawable();
        searchBg.setColor(Theme.SURFACE_COLOR);
        searchBg.setCornerRadius(Dimens.dpToPx(appContext, 5.0f));
        topRegion.setBackground(searchBg);

        // The flag, when present, is added after these, so it sits in the input's widened left
        // margin.
        topRegion.addView(searchInput);
        topRegion.addView(clearButton);

        RelativeLayout.LayoutParams resultFl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        resultPanel = new WordSearchView(activity, new WordSearchView.WordSearchListener() {
            @Override
            public void onClear() {
                hideKeyboard();
            }

            @Override
            public void onSuggestionSelected(TranslationResult translationResult) {
                // The direction is switched to the suggestion's source language before its content
                // is shown.
                languagePair.swapIfKeyChanged(translationResult.getFromLanguage().getCode());
                showResult(Dictionary.loadWordContent(appContext, translationResult));
            }

            @Override
            public void onSuggestionLongPress(TranslationResult translationResult) {
                // Empties the input first; the watcher sees no text and starts no search. The
                // content is then fetched by word and language pair rather than through
                // loadWordContent.
                searchInput.setText("");
                if (translationResult != null)
                    showResult(Dictionary.getWordContent(
                            appContext,
                            translationResult.getWord(),
                            translationResult.getFromLanguage(),
                            translationResult.getToLanguage()));
            }

            @Override
            public void onAction(WordEntryView.WordAction wordAction) {
                onResultAction(wordAction);
            }
        });

        resultPanel.setLayoutParams(resultFl);

        if (Prefs.hasLangButton()) {

            int flagSize = Dimens.dpToPx(appContext, 36.0f);

            RelativeLayout.LayoutParams flagBtnParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            flagBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            flagBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // A fixed 36dp square, matching the 38dp left margin given to the input.
            flagBtnParams.width = flagSize;
            flagBtnParams.height = flagSize;

            flagView = new ImageView(appContext);
            flagView.setLayoutParams(flagBtnParams);
            flagView.setClickable(true);
            // Swapping updates the flag image through the direction listener set above.
            flagView.setOnClickListener(view -> onDirectionClick(view));

            topRegion.addView(flagView);
        }

        getContentArea().addView(topRegion);
        this.getContentLayout().addView(resultPanel);

        searchLabel = Strings.get(appContext, "search");
        deleteLabel = Strings.get(appContext, "delete");

        getBottomPanel().setColumns(5);

        // Top bar, in order: addFav, changeDirection or adding, speech, listen, search. That is
        // five keys in either branch, matching the five columns.
        getBottomPanel().addToTopBar(Symbol.Star, Strings.get(appContext, "addFav"), "addFav");

        getBottomPanel().addToPanel(Symbol.Star, Strings.get(appContext, "favorites"), "favorites");
        getBottomPanel().addToPanel(Symbol.History, Strings.get(appContext, "history"), "history");

        if (Prefs.hasLangButton()) {
            getBottomPanel().addToTopBar(Symbol.Switch, Strings.get(appContext, "changeDirection"), "changeDirection");
            getBottomPanel().addToPanel(Symbol.Plus, Strings.get(appContext, "adding"), "adding");
        } else {
            getBottomPanel().addToTopBar(Symbol.Plus, Strings.get(appContext, "adding"), "adding");
        }

        getBottomPanel().addToTopBar(Symbol.Microphone, Strings.get(appContext, "speech"), "speech");
        getBottomPanel().addToTopBar(Symbol.VolumeUp, Strings.get(appContext, "listen"), "listen");

        // updateSearchButton switches this key between search and delete as the keyboard shows or
        // hides.
        getBottomPanel().addToTopBar(Symbol.Search, searchLabel, "search");

        getBottomPanel().setKeyListener(actionListener);
        // These three stay disabled until showResult receives a non-null result.
        getBottomPanel().findKey("listen").setEnabled(false);
        getBottomPanel().findKey("addFav").setEnabled(false);
        getBottomPanel().findKey("adding").setEnabled(false);

        Language l1;
        Language l2;
        // showResult bumps these counters, so the start direction follows past use. A tie, such as
        // 5 and 5, starts from the base language.
        if (Prefs.getFirstLangCount() > Prefs.getSecondLangCount()) {
            l1 = getAdProvider().getForeignLanguage();
            l2 = getAdProvider().getBaseLanguage();
        } else {
            l1 = getAdProvider().getBaseLanguage();
            l2 = getAdProvider().getForeignLanguage();
        }

        // The direction listener touches the listen key, flag and input, all created above this
        // call.
        languagePair.setPair(l1, l2);

        this.setKeyboardListener(isVisible -> updateSearchButton(isVisible));
    }

    /**
     * Prefers the result held by the tapped row view, and falls back to the adapter item at
     * position i.
     */
    private void onSuggestionClick(AdapterView<?> adapterView, View view, int i, long l) {

        TranslationResult selected = null;

        if (view instanceof LookupAdapter.SuggestionItem) {
            LookupAdapter.SuggestionItem item = (LookupAdapter.SuggestionItem) view;
            if (item.getResult() != null) selected = item.getResult();
        }

        // The bound check stops a stale position from reading past a replaced adapter's items.
        if (selected == null && adapterView != null && i < adapterView.getCount())
            selected = (TranslationResult) adapterView.getItemAtPosition(i);

        if (selected != null) {

            showResult(Dictionary.loadWordContent(appContext, selected));
            // Here the direction is aligned after showing, whereas onSuggestionSelected aligns it
            // first.
            languagePair.swapIfKeyChanged(selected.getFromLanguage().getCode());
        }
    }

    /**
     * Acts only on Enter's ACTION_UP, so one press searches once. Every other key, and Enter's
     * ACTION_DOWN, returns false and passes through.
     */
    private boolean onSearchKey(View v, int a, KeyEvent b) {
        if ((b.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (b.getAction() == KeyEvent.ACTION_UP)) {
            submitSearch(); return true;
        }
        return false;
    }

    private void onDirectionClick(View v) {
        languagePair.swap();
    }

    private void updateSearchButton(boolean isKeyVisible) {

        // findKey may return null, so the label change is guarded.
        SymbolView searchBtn = getBottomPanel().findKey("search");
        if (searchBtn != null) {
            searchBtn.setSymbol(isKeyVisible ? Symbol.Cancel : Symbol.Search);
            searchBtn.setText(isKeyVisible ? deleteLabel : searchLabel);
        }

        if (isKeyVisible) {
            // While the keyboard is up, the dropdown is given the content area's height.
            searchInput.setDropDownHeight(getContentHeight());
        }
    }

    private void openPlayStore(WordEntryView.WordAction wordAction, MessageDialog dialog, MessageDialog.Result result) {
        // Only OK opens the store page; the app id depends on whether the action's secondary
        // language code is "tr".
        if (result == MessageDialog.Result.OK) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bratenix." + (wordAction.getSecondaryData().getCode().equals("tr")?"turdictionary":"engdictionary"))));
            }
            catch (ActivityNotFoundException e) {
                // Shown when no app on the device handles the market: URI.
                SlideBanner.showMessageWithIcon(getContentLayout(),
                        "Play Store is not installed on device!",
                        Symbol.Exclamation);
            }
        }
    }

    /**
     * actionCode 0 speaks and any other value copies. isTarget picks the foreign language code for
     * speech, otherwise "en".
     */
    private void onEnglishWordAction(String word, int actionCode, boolean isTarget) {

        if (actionCode == 0) {
            TtsHelper.speak(word, isTarget ? getAdProvider().getForeignLanguage().getCode() : "en");
        } else {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", word);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                SlideBanner.showMessageWithIcon(getContentLayout(),
                        Strings.get(appContext, "copiedTo") + " : " + word,
                        Symbol.Copy);
            }
        }
    }

    private void onGermanWordAction(final String word, int actionCode) {
        // Empty words are dropped before speaking or copying.
        if (word == null || word.isEmpty()) return;
        if (actionCode == 0) {
            TtsHelper.speak(word, "de");
        } else {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", word);

            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                SlideBanner.showMessageWithIcon(getContentLayout(),
                        Strings.get(appContext, "copiedTo") + " : " + word,
                        Symbol.Copy);
            }
        }
    }

    private void openPage(int pageId) {

        // Restarts this activity's own class with a "pageId" extra naming the page to open.
        Intent i = new Intent(appContext, activity.getClass());
        i.putExtra("pageId", pageId);
        activity.startActivity(i);
    }

    /**
     * Dispatches on the string ids given to the keys in the constructor. Ids with no case do
     * nothing.
     */
    private final KeyListener actionListener = new KeyListener() {
        @Override
        public void onKeyPressed(SymbolView sender, String id) {
            switch (id) {
                case "adding":
                    // Needs a shown result; the key is also disabled while none exists.
                    if (resultPanel.getResult() != null) {
                        (new AddWordView(activity)).bindAndShow(getContentLayout(), resultPanel.getResult());
                    }
                    break;
                case "changeDirection":
                    languagePair.swap();
                    break;
                case "speech":

                    // Runtime permission applies from API 23. When it is missing, an explanation
                    // may be shown, the request goes out with code 1, and this tap ends without
                    // opening speech input.
                    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {

                            MessageDialog.showMessage(getContentLayout(),
                                    Strings.get(appContext, "micPermTitle"),
                                    Strings.get(appContext, "micPermMessage"));

                        }
                        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.RECORD_AUDIO},
                                1);
                        return;
                    }

                    // Created once and reused. Each recognition aligns the direction with the
                    // recognised locale, then sets the text with the cursor at its end.
                    if (speechDialog == null) {
                        speechDialog = new SpeechInputView(activity);
                        speechDialog.setResultListener((result, locale) -> {
                            languagePair.swapIfKeyChanged(locale);

                            searchInput.setText(result);
                            searchInput.setSelection(result.length());
                        });
                    }

                    // Clears old text and the keyboard so the dialog starts from an empty query.
                    searchInput.setText("");
                    hideKeyboard();

                    speechDialog.show2(getContentLayout());
                    break;
                case "listen":
                    if (resultPanel.getResult() != null) {
                        // speak's return value goes to showTtsError, which reports a failed speech
                        // attempt.
                        TtsHelpDialog.showTtsError(getContentLayout(), activity,
                                TtsHelper.speak(resultPanel.getResult().getResult().getWord(),
                                        resultPanel.getResult().getResult().getFromLanguage().getCode()));
                    }
                    break;
                case "addFav":
                    // Disabled at once so repeated taps do nothing until showResult enables it
                    // again. The isFavorite check keeps a word from being added twice, yet the
                    // banner shows in both cases.
                    sender.setEnabled(false);
                    if (resultPanel.getResult() != null) {
                        if (!FavoritesDatabase.getInstance(appContext).isFavorite(
                                resultPanel.getResult().getResult().getFromLanguage().getCode(),
                                resultPanel.getResult().getResult().getWord()))
                            FavoritesDatabase.getInstance(appContext).addEntry(
                                    DictionaryEntry.fromResult(resultPanel.getResult().getResult()));

                        SlideBanner.showMessageWithIcon(getContentLayout(),
                                Strings.get(appContext, "addedFavs") + " : " + resultPanel.getResult().getResult().getWord(),
                                Symbol.Star);
                    }
                    break;
                case "favorites":
                    openPage(3);
                    break;
                case "history":
                    openPage(26);
                    break;
                case "search":
                    // The Cancel symbol means the keyboard is up. One tap clears any text, and a
                    // tap on an empty field hides the keyboard.
                    if (sender.getSymbol() == Symbol.Cancel) {
                        if (searchInput.getText() == null || searchInput.getText().length() <= 0) {
                            hideKeyboard();
                        } else searchInput.setText("");
                    } else {
                        // When the keyboard is hidden, the key focuses the input and opens the
                        // keyboard.
                        focusAndShowKeyboard(searchInput);
                    }
                    break;

            }
        }
    };

    private void submitSearch() {

        if (searchInput.getText() == null) {
            return;
        }
        // Spaces are normalised. "  big   dog " trims to "big   dog"; one replace pass turns three
        // spaces into two, and the next pass leaves "big dog".
        String word = searchInput.getText().toString();

        if (word.isEmpty()) {
            return;
        }

        //Trims the word and collapses double spaces
        if (word.startsWith(" ") || word.endsWith(" ")) {
            word = word.trim();
        }
        while (word.contains("  ")) {
            word = word.replace("  ", " ");
        }

        // With the language button only front-to-back is searched; without it, searchWord tries
        // both directions.
        if (Prefs.hasLangButton()) {

            Content result = Dictionary.getWordContent(appContext, word, languagePair.getFront(), languagePair.getBack());

            //Retries with the sanitized word when nothing was found
            if (result == null) {
                // The retry runs only when trimming punctuationChars actually changed the word, so
                // a word with no such delimiters is not looked up twice.
                final String tmpWord = StringSanitizer.trimDelimiters(word, StringSanitizer.punctuationChars);
                if (!word.equals(tmpWord)) {
                    word = tmpWord;
                    result = Dictionary.getWordContent(appContext, word, languagePair.getFront(), languagePair.getBack());
                }
            }

            // A null result still goes through showResult, which clears the panel and disables the
            // result keys.
            showResult(result);

            if (result == null) {
                resultPanel.setWord(word);
                // Close headers are listed only for words of two or more characters. The
                // reverse-direction header is offered as a suggestion either way.
                if (word.length() > 1) {
                    resultPanel.setSuggestions(Dictionary.getWordHeaders(appContext, word, languagePair.getFront(), languagePair.getBack()));
                }
                resultPanel.showSuggestion(Dictionary.getWordHeader(appContext, word, languagePair.getBack(), languagePair.getFront()));
            }

        } else {
            searchWord(word);
        }
    }

    /**
     * Tries up to four lookups in order: front to back, back to front, then both again with the
     * delimiter-trimmed word. It stops at the first hit.
     */
    private void searchWord(String word) {

        Content result = Dictionary.getWordContent(appContext, word, languagePair.getFront(), languagePair.getBack());
        if (result != null) {

            showResult(result);
            // On a direct hit, the reverse-direction header is offered as well.
            resultPanel.showSuggestion(Dictionary.getWordHeader(appContext, word, languagePair.getBack(), languagePair.getFront()));

        } else

        {
            //Try opposite direction
            result = Dictionary.getWordContent(appContext, word, languagePair.getBack(), languagePair.getFront());

            //Retries both directions with the sanitized word
            if (result == null) {
                final String tmpWord = StringSanitizer.trimDelimiters(word, StringSanitizer.punctuationChars);
                if (!word.equals(tmpWord)) {

                    word = tmpWord;
                    result = Dictionary.getWordContent(appContext, word, languagePair.getFront(), languagePair.getBack());
                    if (result == null) {
                        result = Dictionary.getWordContent(appContext, word, languagePair.getBack(), languagePair.getFront());
                    }
                }
            }

            showResult(result);

            if (result == null) {
                resultPanel.setWord(word);
                if (word.length() > 1) {
                    ArrayList<TranslationResult> suggestionsA = Dictionary.getWordHeaders(appContext, word, languagePair.getFront(), languagePair.getBack());
                    ArrayList<TranslationResult> suggestionsB = Dictionary.getWordHeaders(appContext, word, languagePair.getBack(), languagePair.getFront());

                    // Merges both suggestion lists. If A is null, B is used as is; otherwise B is
                    // appended to A. When both are null, null is passed on.
                    if (suggestionsA == null) suggestionsA = suggestionsB;
                    else if (suggestionsB != null) suggestionsA.addAll(suggestionsB);

                    resultPanel.setSuggestions(suggestionsA);
                }
            }

        }
    }

    //Based on input text buffer will load new suggsions for the typed word
    private void updateSuggestions() {

        // With the language button, lists reload only when needsReload reports a change of text or
        // source language, and hold only front-to-back words. Otherwise loadMerged is used, gated
        // by isNewPrefix.
        LookupAdapter adapter = null;

        if (Prefs.hasLangButton()) {
            if (!suggestions.needsReload(searchInput.getText().toString(), languagePair.getFront())) return;
            ArrayList<TranslationResult> words = suggestions.load(appContext, searchInput.getText().toString(),
                    languagePair.getFront(), languagePair.getBack());

            // A null list keeps the adapter already in place.
            if (words == null) {
                return;
            }

            adapter = new LookupAdapter(appContext, android.R.layout.simple_dropdown_item_1line, words);
        } else {
            if (!suggestions.isNewPrefix(searchInput.getText().toString())) return;
            ArrayList<TranslationResult> suggestionsF = suggestions.loadMerged(appContext, searchInput.getText().toString(),
                    languagePair.getFront(), languagePair.getBack());

            if (suggestionsF == null) {
                return;
            }

            adapter = new LookupAdapter(appContext, android.R.layout.simple_dropdown_item_1line, suggestionsF);
        }

        // A new adapter replaces the old one each time. Filtering on the current text makes the
        // dropdown show matching rows at once.
        searchInput.setAdapter(adapter);
        adapter.filter(searchInput.getText());
    }

    /**
     * Accepts null, which clears the panel and disables the listen, favourite and adding keys.
     */
    private void showResult(Content result) {

        //Tags the content with language dependent word type labels
        if (result != null) {
            result.applyLabels(WordTypeLabels.getInstance(appContext));
        }

        resultPanel.setResult(result);
        // The keyboard and dropdown close after any result, null included.
        hideKeyboard();
        searchInput.dismissDropDown();

        getBottomPanel().findKey("listen").setEnabled(result != null && TtsHelper.isSupported(result.getResult().getFromLanguage().getCode()));
        getBottomPanel().findKey("addFav").setEnabled(result != null);
        getBottomPanel().findKey("adding").setEnabled(result != null);

        //Saving last search direction based on word (source) language!
        if (result != null) {
            // These counters choose the start direction in the constructor next time.
            if (getAdProvider().getForeignLanguage().getCode().equals(result.getResult().getFromLanguage().getCode()))
                Prefs.incrementFirstLangCount();
            else
                Prefs.incrementSecondLangCount();

            if (result.getResult().getFromLanguage().getCode().equals("en")) {

                // English words are lowercased with an English locale before the irregular-verb
                // lookup. When found, the panel shows that entry.
                TranslationEntry irregVerb = TranslationEntry.find(appContext, result.getResult().getWord().toLowerCase(new Locale("en")));
                if (irregVerb != null) {
                    resultPanel.setTranslation(irregVerb, result.getResult().getWord().toLowerCase(new Locale("en")));
                    if (!irregularVerbHandlerSet) { //Assign events only when really used for the 1st time
                        irregularVerbHandlerSet = true;
                        IrregularVerbs.setOnIrregularVerbViewAction((word, actionCode, isTarget) -> onEnglishWordAction(word, actionCode, isTarget));
                    }
                }
            } else if (result.getResult().getFromLanguage().getCode().equals("de")) {

                // German words get a declension table when one exists. It goes into the panel, and
                // its touch actions speak or copy words.
                DeclensionTableView system = DeclensionTableView.forWord(appContext, result.getResult().getWord());
                if (system != null) {

                    resultPanel.setSenseInfo(system);

                    //Assign events only when really used for the 1st time
                    if (!germanHandlerSet) {
                        germanHandlerSet = true;
                        system.setOnTouchAction((word, actionCode) -> onGermanWordAction(word, actionCode));
                    }
                }
            }

            //Register search word into recent word history
            if (lastEntry == null ||
                    !lastEntry.getWord().equals(result.getResult().getWord()) ||
                    !lastEntry.getFromLanguage().getCode().equals(result.getResult().getFromLanguage().getCode())) {

                // Written only when the word or its source language differs from the last recorded
                // entry, so searching one word repeatedly adds it once. lastEntry is static, so
                // instances share it.
                HistoryDatabase.getInstance(appContext).addEntry(
                        DictionaryEntry.fromResult(result.getResult()));

                lastEntry = result.getResult();
            }
        }
    }

    /**
     * Static, so the intent's word is searched only once, even if setAdsEnabled runs again or the
     * screen is rebuilt.
     */
    private static String lastWord = "";
    private static TranslationResult lastEntry = null;

    @Override
    public void setAdsEnabled(boolean value) {

        super.setAdsEnabled(value);
        // Only enabling loads the intent word and sets focus; disabling just calls super.
        if (!value) return;

        boolean setFocus = true;

        String word = activity.getIntent().getStringExtra("word");
        // A new intent word is searched through the watcher with pasteRequested set, and the
        // keyboard is kept hidden.
        if (word != null && !word.isEmpty() && !lastWord.equals(word)) {
            lastWord = word;

            setFocus = false;

            // One replace pass only, e.g. "a  b" becomes "a b"; submitSearch collapses any
            // remaining runs.
            if (word.contains("  ")) word = word.replace("  ", " ");

            searchInput.setText(""); //to trigger text change
            pasteRequested = true;
            searchInput.setText(word);
        }

        EditText sourceEditText = searchInput;
        // Selects all text, so typing replaces the previous query.
        sourceEditText.setSelection(0, sourceEditText.getText().length());

        if (setFocus) {

            focusAndShowKeyboard(searchInput);

            // Without a window the soft-input mode cannot be set, so the method ends there.
            if (activity.getWindow() == null) return;
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        } else {
            if (activity.getWindow() == null) return;
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    public void onResultAction(WordEntryView.WordAction wordAction) {

        // Dispatches on the action type the result panel reports. Copy, Detail, Share, Listen and
        // Translate are handled.
        switch (wordAction.getAction()) {
            case Copy:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the shown result's word, or "" if none; the clip text is the
                // action's word.
                ClipData clip = ClipData.newPlainText(
                        resultPanel.getResult() != null ? resultPanel.getResult().getResult().getWord() : "",
                        wordAction.getWord());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    SlideBanner.showMessageWithIcon(getContentLayout(),
                            Strings.get(appContext, "copiedTo") + " : " + wordAction.getWord(),
                            Symbol.Copy);
                }
                break;
            case Detail:

                // Builds an app-specific scheme URI. Its host depends on whether the secondary
                // language code is "tr", and the word is URL-encoded.
                Uri uri = Uri.parse("bratenix://" + (wordAction.getSecondaryData().getCode().equals("tr")?"turdictionary":"engdictionary") + "?word=" + Uri.encode(wordAction.getWord()));
                Intent i = new Intent(Intent.ACTION_VIEW, uri);

                // NEW_TASK starts the handling app in its own task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {

                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No handler installed: a dialog offers the store page, and OK opens it
                    // through openPlayStore.
                    MessageDialog dlg = new MessageDialog(appContext);
                    dlg.setTitle(Strings.get(appContext, "dictAppNotIns"));
                    dlg.setMessage(Strings.get(appContext, "dictAppPlaySto"));
                    dlg.setResultListener((sender, result) -> openPlayStore(wordAction, sender, result));
                    dlg.show2(getContentLayout());

                } catch (Exception ex) {
                    //Other failures to open the detail page are ignored
                }


                break;
            case Share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, wordAction.getWord());
                sendIntent.setType("text/plain");

                // The chooser lets the user pick a target app for the plain-text share.
                activity.startActivity(Intent.createChooser(sendIntent, "Share to..."));
                break;

            case Listen:
                // Speaks in the action's secondary language, and showTtsError reports any failure.
                TtsHelpDialog.showTtsError(getContentLayout(), activity,
                        TtsHelper.speak(
                                wordAction.getWord(),
                                wordAction.getSecondaryData().getCode()));
                break;

            case Translate:
                // Aligns the direction with the word's language, then sets the text with
                // pasteRequested so the watcher searches it at once, with the cursor at the end.
                languagePair.swapIfKeyChanged(wordAction.getSecondaryData().getCode());
                pasteRequested = true;
                searchInput.setText(wordAction.getWord());
                searchInput.setSelection(wordAction.getWord().length());
                break;
        }
    }

}
