/*
 * Shows either the favorites or the history list, chosen by the page id, under a language
 * direction selector and above a bottom menu. Changing the direction reloads the list from the
 * matching database for the new source language and reapplies any open search query, and the
 * search bar filters the same list as the user types. Tapping an entry opens its full dictionary
 * content and, if the entry had no translation yet, saves the first result's translation back to
 * its store. The trash button deletes all entries, and each card's button deletes a single one.
 */
package app.dictionary2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.bratenix.dictionarylibrary.controls.LanguageDirectionView;
import com.bratenix.dictionarylibrary.controls.SearchResultPanel;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.keyboard.SymbolView;
import app.listener.DirectionChangeListener;
import app.setup.SearchBarView;

import app.icon.Symbol;

import app.language.Language;

import app.util.Prefs;
import app.util.Strings;

public class WordListScreen extends BaseScreen {
    private final LanguageDirectionView languageSelector;
    private final EntryListView list;
    private SearchResultPanel resultDialog;

    public WordListScreen(Activity activity, int pageId) {
        super(activity, false, false, true);
        // Set first, because the menu setup below and the listeners read it.
        mode = pageId;

        // -1 is MATCH_PARENT for the width and -2 WRAP_CONTENT for the height.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, -2);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        languageSelector = new LanguageDirectionView(appContext);
        languageSelector.setLayoutParams(rlp);
        languageSelector.setDirectionChangedListener(new DirectionChangeListener() {
            @Override
            public void onDirectionChanged(Language fromLanguage, Language toLanguage) {
                // Both stores are queried by the selector's current source language code, and the
                // adapter gets the locales of the new direction for case-insensitive matching.
                list.setEntries((mode == -1) ?
                        FavoritesDatabase.getInstance(appContext).loadEntries(languageSelector.getFromLanguage().getCode(), Prefs.isSortFavorites()) :
                        HistoryDatabase.getInstance(appContext).loadEntries(languageSelector.getFromLanguage().getCode()),
                        fromLanguage.getLocale(), toLanguage.getLocale()
                );

                // A new adapter starts unfiltered, so a query still open in the search bar is
                // applied again.
                if (searchPopup != null && searchPopup.isShowing() && !searchPopup.getQuery().isEmpty())
                    list.filter(searchPopup.getQuery());
            }
        });

        getContentArea().addView(languageSelector);

        rlp = new RelativeLayout.LayoutParams(-1, -1);
        // Cards here are not compact, so their button deletes the entry through onDeleteEntry.
        list = new EntryListView(appContext, WordListScreen.this::onDeleteEntry, false);
        list.setLayoutParams(rlp);
        list.setFocusable(true);
        list.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        getContentLayout().addView(list);

        getBottomPanel().addToTopBar(Symbol.Switch,
                Strings.get(appContext, "changeDirection"), "changeDirection"
        );

        getBottomPanel().addToTopBar(Symbol.Search,
                Strings.get(appContext, "search"), "search"
        );

        // Export and sort exist only on the favorites page.
        if (mode == -1) {
            getBottomPanel().addToPanel(Symbol.UploadCloud,
                    Strings.get(appContext, "exportData"), "export"
            );

            // The icon shows Sort91 while sorting by word is on and SortAZ while it is off;
            // onMenuAction keeps it in step.
            getBottomPanel().addToPanel(Prefs.isSortFavorites() ? Symbol.Sort91 : Symbol.SortAZ,
                    Strings.get(appContext, "sortFavs"), "sort"
            );
        }

        getBottomPanel().setKeyListener((symbol, action) -> WordListScreen.this.onMenuAction(symbol, action));

        createIconButton(Symbol.TrashBold).setOnClickListener(v -> WordListScreen.this.onClearClick(v));

        // Runs last: the direction listener writes to list, which is only assigned above, so any
        // call the selector makes to it finds list built.
        languageSelector.setLanguages(BaseScreen.getAdProvider().getFirstLanguage(), BaseScreen.getAdProvider().getSecondLanguage());
    }

    private void onDeleteEntry(DictionaryEntry entry) {
        // The entry's source field, not the page mode, picks the store the row is deleted from.
        if (entry.getSource() == -1) {
            FavoritesDatabase.getInstance(appContext).deleteEntry(entry);
        } else {
            HistoryDatabase.getInstance(appContext).deleteEntry(entry);
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideKeyboard();
        // The position indexes the adapter's current, possibly filtered, items.
        fillTranslation((DictionaryEntry) list.getAdapter().getItem(position));
    }

    private void onMenuAction(SymbolView symbol, String action) {
        switch (action) {
            case "search":
                toggleSearch();
                break;

            case "changeDirection":
                languageSelector.swapLanguages();
                break;

            case "export":
                // Starts a new instance of the same activity class with pageId 31.
                Intent intent = new Intent(appContext, activity.getClass());
                intent.putExtra("pageId", 31);
                activity.startActivity(intent);
                break;

            case "sort":
                // Flips the preference, then updates the icon and reloads the favorites so the new
                // order shows at once.
                Prefs.setSortFavorites(!Prefs.isSortFavorites());
                symbol.setSymbol(Prefs.isSortFavorites() ? Symbol.Sort91 : Symbol.SortAZ);
                list.setEntries(FavoritesDatabase.getInstance(appContext)
                    .loadEntries(
                    languageSelector.getFromLanguage().getCode(), Prefs.isSortFavorites()),
                    languageSelector.getFromLanguage().getLocale(),
                    languageSelector.getToLanguage().getLocale()
                );
                break;
        }
    }

    private void onClearConfirmed(MessageDialog dialog, MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK) {
            if (mode == -1) {
                // After clearing, the list is reloaded from the now empty table, which also brings
                // up the empty-list hint.
                FavoritesDatabase.getInstance(appContext).clear();
                list.setEntries(FavoritesDatabase.getInstance(appContext).
                        loadEntries(
                                languageSelector.getFromLanguage().getCode(), Prefs.isSortFavorites()),
                        languageSelector.getFromLanguage().getLocale(),
                        languageSelector.getToLanguage().getLocale()
                );
            } else {
                HistoryDatabase.getInstance(appContext).clear();
                list.setEntries(HistoryDatabase.getInstance(appContext).loadEntries(languageSelector.getFromLanguage().getCode()),
                        languageSelector.getFromLanguage().getLocale(),
                        languageSelector.getToLanguage().getLocale()
                );
            }
        }
    }

    private void onClearClick(View view) {
        // Nothing is deleted until the dialog reports OK to onClearConfirmed.
        final MessageDialog dialog = new MessageDialog(appContext);
        dialog.setTitle(Strings.get(appContext, "areYouSure"));
        dialog.setMessage(Strings.get(appContext, "allItemsClear"));
        dialog.setOkIcon(Symbol.TrashBold);
        dialog.setOkText(Strings.get(appContext, "delete"));
        dialog.setResultListener((d, result) -> onClearConfirmed(d, result));
        dialog.show2(getContentLayout());
    }

    private void updateSearchIcon(boolean visible) {
        SymbolView symbol = getBottomPanel().findKey("search");
        // Shows Cancel while the search bar is visible and Search while it is hidden.
        if (symbol != null)
            symbol.setSymbol(visible ? Symbol.Cancel : Symbol.Search);
    }

    private SearchBarView searchPopup;
    private void toggleSearch() {
        // The search bar is built once; its listener filters the list and its callback swaps the
        // search icon.
        if (searchPopup == null) {
            searchPopup = new SearchBarView(appContext);
            searchPopup.setListener(query -> list.filter(query));
            searchPopup.setCallback(visible -> updateSearchIcon(visible));
        }

        // Each call flips the bar: hiding it also hides the keyboard, and showing it focuses the
        // input and opens the keyboard.
        if (searchPopup.isShowing()) {
            searchPopup.dismiss();
            hideKeyboard();
        } else {
            searchPopup.show(getContentArea());
            focusAndShowKeyboard(searchPopup.getInput());
        }
    }

    private void fillTranslation(DictionaryEntry entry) {
        if (entry == null)
            return;

        // Maps the stored language back to one of the two configured languages by code, and any
        // code other than the first language's counts as the second; with first language A and
        // second language B, an entry from B resolves to B.
        Language fromLanguage = BaseScreen.getAdProvider().getFirstLanguage().getCode().equals(Language.parse(entry.getFromLanguage()).getCode()) ?
                BaseScreen.getAdProvider().getFirstLanguage() : BaseScreen.getAdProvider().getSecondLanguage();

        Language toLanguage = BaseScreen.getAdProvider().getFirstLanguage().getCode().equals(Language.parse(entry.getToLanguage()).getCode()) ?
                BaseScreen.getAdProvider().getFirstLanguage() : BaseScreen.getAdProvider().getSecondLanguage();

        if (resultDialog == null)
            resultDialog = new SearchResultPanel(activity);

        // A null content shows nothing and leaves the entry unchanged.
        Content content = Dictionary.getWordContent(appContext, entry.getWord(), fromLanguage, toLanguage);
        if (content != null) {
            resultDialog.onResultSelected(getContentLayout(), content);

            // An entry saved without a translation gets the first result's translation, and the
            // update goes to the store that matches the page mode.
            if (entry.getTranslation() == null || entry.getTranslation().isEmpty()) {
                entry.setTranslation(content.getFirstResult().getTranslation());

                if (mode == -1) {
                    FavoritesDatabase.getInstance(appContext).updateEntry(entry);
                } else {
                    HistoryDatabase.getInstance(appContext).updateEntry(entry);
                }
            }
        }
    }

    // -1 marks the favorites page, any other value the history page
    private final int mode;
}
