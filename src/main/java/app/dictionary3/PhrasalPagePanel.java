/*
 * Shows a searchable list of phrasal verbs with meanings, read from a bundled asset. Tapping a
 * verb's info button opens its dictionary entry. The constructor wires search text into the list's
 * filter and the row listener into showVerbContent. It then decides which language of the pair is
 * English before building the adapter with the other language's locale. The result panel is
 * created on first use and reused afterwards.
 */
package app.dictionary3;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.SearchResultPanel;

import app.setup.SearchBarView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import app.language.Language;

import app.dialog.MessageDialog;

import app.base.BaseScreen;

import app.listener.Analytics;

import app.dictionary.Content;

import app.dictionary.Dictionary;

public class PhrasalPagePanel extends BaseScreen {
    private final WordListView wordList;
    private SearchResultPanel resultPanel;
    private Language sourceLanguage;
    private Language targetLanguage;

    public PhrasalPagePanel(Activity activityObj) {
        super(activityObj, false, false, false);

        // Keep the keyboard hidden
        if (activity.getWindow() != null)
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Init list
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        wordList = new WordListView(appContext, verb -> showVerbContent(verb));
        wordList.setLayoutParams(params);
        getContentLayout().addView(wordList);

        // Init search bar
        SearchBarView searchBar = new SearchBarView(appContext);
        searchBar.setListener(text -> onSearchChanged(text));
        getContentArea().addView(searchBar.getContainer());

        // Read data
        setLanguages(BaseScreen.getAdProvider().getFirst(), BaseScreen.getAdProvider().getSecond());
        wordList.setItems(appContext, readPhrasalVerbs(), targetLanguage.getLocale());
    }

    // Events

    private void onSearchChanged(String text) {
        wordList.filterWords(text);
    }

    // Functions

    private ArrayList readPhrasalVerbs() {
        ArrayList phrasalVerbs = new ArrayList();

        try (InputStream inputStream = appContext.getAssets().open("Database/phve.mer");
             InputStreamReader inputReader = new InputStreamReader(inputStream);
             BufferedReader bufferedReader = new BufferedReader(inputReader)) {
            String line;

            while ((line = bufferedReader.readLine()) != null) {
                if (!line.isEmpty())
                    phrasalVerbs.add(new PhrasalVerb(line));
            }
        } catch (Exception ex) {
            Analytics.logError("PhrasalPagePanel.readPhrasalVerbs", ex);

            MessageDialog.showMessage(getRootLayout(), "Error!", "Could not read phrasal verbs. Visit later this page again.");
        }

        return phrasalVerbs;
    }

    private void setLanguages(Language l1, Language l2) {
        // Whichever language has code "en" becomes the source. Example: pair (tr, en) makes en the
        // source and tr the target; if neither is en, the second one is treated as source.
        if (l1.getCode().equals("en")) {
            sourceLanguage = l1;
            targetLanguage = l2;
        } else {
            sourceLanguage = l2;
            targetLanguage = l1;
        }
    }

    private void showVerbContent(PhrasalVerb verb) {
        // Ignores clicks while either language is unset or when no word is given.
        if (sourceLanguage == null || targetLanguage == null || verb == null)
            return;

        // Fetch word content
        Content content = Dictionary.getWordContent(appContext, verb.getVerb(), sourceLanguage, targetLanguage);

        // No dictionary entry for the verb means nothing is shown.
        if (content == null)
            return;

        // Create result panel on demand
        if (resultPanel == null)
            resultPanel = new SearchResultPanel(activity);

        // Show content
        hideKeyboard();
        resultPanel.onResultSelected(getContentLayout(), content);
    }

    // INNER CLASSES

    private static class WordListView extends ListView {
        private final WordListAdapter.WordClickListener clickListener;

        // CONSTRUCTOR

        public WordListView(Context context, WordListAdapter.WordClickListener listener) {
            super(context);

            // No divider is drawn between the card rows.
            setDividerHeight(0);

            clickListener = listener;
        }

        // FUNCTIONS

        public void filterWords(String query) {
            // Searches typed before setItems has installed an adapter are dropped.
            if (getAdapter() == null)
                return;

            ((WordListAdapter) getAdapter()).applyFilter(query);
        }

        /**
         * Creates a fresh adapter on each call, discarding any filter state, and passes it the
         * listener given at construction.
         */
        public void setItems(Context context, ArrayList items, Locale locale) {
            setAdapter(new WordListAdapter(context, items, locale, clickListener));
        }
    }
}
