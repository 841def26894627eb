package app.phrase.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.TtsHelpDialog;
import com.bratenix.dictionarylibrary.training.WordSymbolView;

import java.util.ArrayList;
import java.util.Locale;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.icon.Symbol;
import app.keyboard.SymbolView;
import app.listener.TtsHelper;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;
import app.setup.EmptyListView;
import app.setup.FilterDialogView;
import app.setup.SearchBarView;
import app.util.BackgroundTask;
import app.language.Language;
import ui.widgets.PercentBar;

/** Browse and manage saved phrases of user */
public class WordsScreen extends BaseScreen {

    // Fields
    private final LinearLayout toggleRow;
    private final WordListView wordList;
    private final SearchListView listSpinner;
    private final Language sourceLocale;
    private final Language targetLocale;
    private FilterDialogView filterDialog;
    private PhraseEditView popup;
    private FilterDialogView.FilterSelection filter;
    private SearchBarView searchPanel;
    private boolean loading = false;

    // Constructor
    public WordsScreen(Activity activity) {
        super(activity, false, false, true);

        // Change keyboard behavior
        if (this.activity.getWindow() != null) {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Initialize values
        this.sourceLocale = BaseScreen.getAdProvider().getSourceLanguage();
        this.targetLocale = BaseScreen.getAdProvider().getTargetLanguage();
        this.filter = new FilterDialogView.FilterSelection(-1, 0);

        // Create list spinner
        this.listSpinner = new SearchListView(this.appContext);
        this.listSpinner.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reloadWords();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        this.getContentArea().addView(this.listSpinner);

        // Create main content
        LinearLayout mainContent = new LinearLayout(this.appContext);
        mainContent.setOrientation(LinearLayout.VERTICAL);
        mainContent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.getContentLayout().addView(mainContent);

        // Create toggle row
        this.toggleRow = new LinearLayout(this.appContext);
        this.toggleRow.setOrientation(LinearLayout.HORIZONTAL);
        this.toggleRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.toggleRow.setWeightSum(2f);
        mainContent.addView(this.toggleRow);

        // Header left button: unknowns
        WordSymbolView headerLeft = this.createToggleButton(Symbol.HeartEmpty, Strings.get(this.appContext, "unknowns"), false);
        // Header right button: knowns
        WordSymbolView headerRight = this.createToggleButton(Symbol.Heart, Strings.get(this.appContext, "knowns"), true);
        headerLeft.setOnClickListener(this.filterToggleListener);
        headerRight.setOnClickListener(this.filterToggleListener);
        this.toggleRow.addView(headerLeft);
        this.toggleRow.addView(headerRight);

        // Create word list
        LinearLayout.LayoutParams wordListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wordListParams.weight = 1;
        this.wordList = new WordListView(this.appContext, new PhraseListAdapter.PhraseActionListener() {
            @Override
            public void onPhraseTapped(String sourceText, String targetText, int wordType) {
                if (wordType == 1) {
                    // Copy to clipboard
                    ClipboardManager clipboard = (ClipboardManager) WordsScreen.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", sourceText);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        String message = (Strings.get(appContext, "copiedTo") + " : " + sourceText);
                        SlideBanner.showMessageWithIcon(getRootLayout(), message, Symbol.Copy);
                    }
                } else {
                    // Speak text
                    TtsHelper.SpeechResult speakResult = TtsHelper.speak(sourceText, targetText);
                    TtsHelpDialog.showTtsError(getContentLayout(), WordsScreen.this.activity, speakResult);
                }
            }

            @Override
            public void onRowAction(PhraseListAdapter.PhraseRowView targetRow) {
                // Create phrase edit popup
                if (popup == null) {
                    popup = new PhraseEditView(WordsScreen.this.activity);
                    popup.setVisibilityListener(visible -> {
                        if (!visible && popup.isChanged() && popup.getRowView() != null) {
                            popup.getRowView().refresh();
                        }
                    });
                }
                popup.bind(getRootLayout(), targetRow);
            }
        });
        this.wordList.setLayoutParams(wordListParams);
        mainContent.addView(this.wordList);

        // Check if DB is installed
        if (!Prefs.isPhrasesDbInstalled()) {
            this.setBusy(true);
            // DB seems new. Create progress dialog
            MessageDialog dbDialog = this.createDbInstallDialog();
            // Import the phrases, reporting the progress to the dialog
            PhrasesDbHelper.getInstance(this.appContext).importPhrases(appContext, BaseScreen.getAdProvider().getSourceLanguage().getCode(), new PhrasesDbHelper.InsertListener() {
                @Override
                public void onProgress(int value) {
                    WordsScreen.this.activity.runOnUiThread(() -> updateProgress(dbDialog, value));
                }

                @Override
                public void onComplete() {
                    setBusy(false);
                    listSpinner.reload();
                    dbDialog.dismiss();
                }
            });
            dbDialog.show2(getRootLayout());
        } else {
            this.listSpinner.reload();
        }

        // Add bottom menu buttons
        this.getBottomPanel().addToTopBar(Symbol.Search, Strings.get(this.appContext, "search"), "search");
        this.getBottomPanel().addToTopBar(Symbol.Plus, Strings.get(this.appContext, "adding"), "adding");
        this.getBottomPanel().addToTopBar(Symbol.Filter, Strings.get(this.appContext, "filter"), "filter");

        // Set menu actions
        this.getBottomPanel().setKeyListener((button, actionName) -> this.onMenuAction(button, actionName));
    }

    // Private methods

    /**
     * Creates a toggle button for the filter row.
     *
     * @param symbol       Icon to display.
     * @param text         Label text.
     * @param knownState   Whether the button represents "known" state.
     * @return A configured {@link WordSymbolView}.
     */
    private WordSymbolView createToggleButton(Symbol symbol, String text, boolean knownState) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.weight = 1;
        params.width = 0;

        WordSymbolView button = new WordSymbolView(this.appContext, knownState);
        button.setText(text);
        button.setSymbol(symbol);
        button.setLayoutParams(params);
        return button;
    }

    /** Reloads the word list based on the currently selected list and applied filters. */
    private void reloadWords() {
        if (this.loading) {
            return;
        }
        this.setBusy(true);
        this.listSpinner.setEnabled(false);

        ListEntry selectedList = this.listSpinner.getSelected();
        if (selectedList != null) {
            filter.setNoFilterState(selectedList.getListId());
            new BackgroundTask<ArrayList>().execute(this::fetchWords, result -> this.showWords(result));
        } else {
            this.setBusy(false);
        }
    }

    /**
     * Fetches words from the database based on the current filter state.
     *
     * @return A list of phrases that match the applied filter.
     */
    private ArrayList fetchWords() {
        return PhrasesDbHelper.getInstance(this.appContext).searchPhrases(this.filter);
    }

    /**
     * Displays the provided list of words in the word list view.
     *
     * @param words The phrases to display, or null if the data failed to load.
     */
    private void showWords(ArrayList words) {
        this.setBusy(false);
        if (words != null) {
            this.wordList.setWords(words, this.sourceLocale.getLocale(), this.targetLocale.getLocale(), this.filter);
            this.refreshToggles();
        }
    }

    /** Listener that handles toggling between known and unknown phrases. */
    private final View.OnClickListener filterToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!(view instanceof WordSymbolView)) {
                return;
            }
            boolean knownTapped = ((WordSymbolView) view).known;
            if (knownTapped == (filter.getKnownState() == 1)) {
                return; // No change needed
            }
            filter.setKnownState(knownTapped ? 1 : 0);
            reloadWords();
        }
    };

    /**
     * Applies the selected filter and reloads the word list if the filter has changed.
     *
     * @param menuItem The symbol view triggered by the user.
     * @param selected The new filter selection.
     */
    private void applyFilter(SymbolView menuItem, FilterDialogView.FilterSelection selected) {
        if (!this.filter.isSameAs(selected)) {
            this.filter = selected;
            readjustColors(menuItem, filter);
            this.reloadWords();
        }
    }

    /** Handles bottom menu events; currently supports "adding", "filter", and "search". */
    private void onMenuAction(SymbolView menuItem, String actionName) {
        if (this.loading) {
            return;
        }

        switch (actionName) {
            case "adding":
                AddWordScreen.selectedListId = this.listSpinner.getSelected() != null ? this.listSpinner.getSelected().getListId() : -1;
                Intent newWordIntent = new Intent(this.appContext, this.activity.getClass());
                newWordIntent.putExtra("pageId", 30);
                this.activity.startActivity(newWordIntent);
                break;
            case "filter":
                if (this.filterDialog == null) {
                    this.filterDialog = new FilterDialogView(this.appContext);
                    this.filterDialog.setResultListener(selected -> applyFilter(menuItem, selected));
                }
                this.filterDialog.restoreState(this.getRootLayout(), this.filter);
                break;
            case "search":
                this.toggleSearch();
                break;
            default:
                break;
        }
    }

    /** Alters the color of the menu item based on the current selected filter state. */
    private void readjustColors(SymbolView bottomMenuItem, FilterDialogView.FilterSelection filterToApply) {
        bottomMenuItem.setForeground((filterToApply.getBookmarkState() == -1) ? bottomMenuItem.getDefaultForeground() : Theme.withAlpha(180, Theme.primaryColor()));
    }

    /** Updates the search menu icon based on whether the search panel is open. */
    private void updateSearchIcon(boolean isSearch) {
        SymbolView menuItem = this.getBottomPanel().findKey("search");
        if (menuItem != null) {
            menuItem.setSymbol(isSearch ? Symbol.Cancel : Symbol.Search);
        }
    }

    /** Updates the visual state of the toggle buttons based on the current filter. */
    private void refreshToggles() {
        for (int i = 0; i < this.toggleRow.getChildCount(); i++) {
            if (this.toggleRow.getChildAt(i) instanceof WordSymbolView) {
                ((WordSymbolView) this.toggleRow.getChildAt(i)).setIsSelected(((WordSymbolView) this.toggleRow.getChildAt(i)).known == (this.filter.getKnownState() == 1));
            }
        }
        if (this.searchPanel != null) {
            if (!this.searchPanel.getQuery().isEmpty()) {
                this.wordList.filterWords(this.searchPanel.getQuery());
            }
        }
    }

    /** Toggles the search bar panel visibility. */
    private void toggleSearch() {
        if (this.searchPanel == null) {
            this.searchPanel = new SearchBarView(this.appContext);
            this.searchPanel.setListener(this.wordList::filterWords);
            this.searchPanel.setCallback(isSearch -> this.updateSearchIcon(isSearch));
        }

        if (this.searchPanel.isShowing()) {
            this.searchPanel.dismiss();
            this.hideKeyboard();
        } else {
            this.searchPanel.show(this.getContentArea());
            this.focusAndShowKeyboard(this.searchPanel.getInput());
        }
    }

    /** Creates a progress dialog used while installing the dictionary database. */
    private MessageDialog createDbInstallDialog() {
        int padding = Dimens.dpToPx(this.appContext, 10);
        MessageDialog dialog = new MessageDialog(this.appContext);
        dialog.setTitle(Strings.get(this.appContext, "dbInsTitle"));
        dialog.setMessage(Strings.get(this.appContext, "dbInsMess"));
        dialog.setCancelVisible(false);
        dialog.setOkVisible(false);
        dialog.setOutsideTouchable(false);

        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.height = padding * 2;
        barParams.setMargins(padding, 0, padding, padding);

        PercentBar bar = new PercentBar(this.appContext);
        bar.setLayoutParams(barParams);
        dialog.getContentLayout().addView(bar);
        return dialog;
    }

    /** Updates the progress indicator in the DB install dialog for the given percentage. */
    private static void updateProgress(MessageDialog dialog, int percent) {
        View lastChild = dialog.getContentLayout().getChildAt(dialog.getContentLayout().getChildCount() - 1);
        if (lastChild instanceof PercentBar) {
            ((PercentBar) lastChild).setPercent(percent);
        }
    }

    private void setBusy(boolean busy) {
        this.loading = busy;
        this.listSpinner.setEnabled(!busy);
    }

    /**
     * Reloads the words when a phrase was added on the add screen in the meantime.
     *
     * @param adsOn Passed on to the base screen.
     */
    @Override
    public void setAdsEnabled(boolean adsOn) {
        super.setAdsEnabled(adsOn);
        if (AddWordScreen.wordAdded) {
            AddWordScreen.wordAdded = false;
            this.reloadWords();
        }
    }

// Inner classes

    /** ListView subclass that displays saved words and handles phrase interactions. */
    private static class WordListView extends ListView {
        private final Context context;
        private EmptyListView emptyView;
        private final PhraseListAdapter.PhraseActionListener listener;

        /** Creates the word list view with the provided context and action listener. */
        public WordListView(Context context, PhraseListAdapter.PhraseActionListener listener) {
            super(context);
            this.context = context;
            this.listener = listener;
            this.setDividerHeight(0);
        }

        /** Filters the list by the provided search query. */
        public void filterWords(String query) {
            if (this.getAdapter() == null) {
                return;
            }
            ((PhraseListAdapter) this.getAdapter()).filterPhrases(query);
        }

        /** Sets the list of phrases and updates the adapter and empty view visibility. */
        public void setWords(ArrayList wordList, Locale sourceLocale, Locale targetLocale, FilterDialogView.FilterSelection lastFilter) {
            this.setAdapter(new PhraseListAdapter(this.context, wordList, sourceLocale, targetLocale, this.listener, lastFilter));
            if (wordList.size() == 0) {
                if (this.emptyView == null) {
                    this.emptyView = new EmptyListView(this.context);
                }
                this.emptyView.show2(this);
            } else {
                if (this.emptyView != null) {
                    this.emptyView.dismiss();
                }
            }
        }
    }
}
