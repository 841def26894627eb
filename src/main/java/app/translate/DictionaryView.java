/*
 * Shows the translation history screen: a list filled from HistoryStore, a search bar that filters
 * it in place, and bottom actions to search, filter by bookmark state or clear everything.
 * filterState is the shared state: refreshHistory reads its bookmark state on each reload, and
 * every reload installs a new Dictionary adapter. Tapping a card opens a TranslationPopup created
 * on first use, and dismissing it redraws that card if it changed.
 */
package app.translate;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.dialog.MessageDialog;

import app.base.BaseScreen;

import app.icon.Symbol;

import app.keyboard.SymbolView;

import app.setup.EmptyListView;
import app.setup.FilterDialogView;
import app.setup.SearchBarView;

import app.util.Strings;
import app.util.Theme;

import java.util.ArrayList;

public class DictionaryView extends BaseScreen {
    private final HistoryListView historyList;
    private TranslationPopup resultPopup;
    private FilterDialogView filterPopup;
    private FilterDialogView.FilterSelection filterState = new FilterDialogView.FilterSelection();
    private String searchText;

    public DictionaryView(Activity context) {
        super(context, false, false, true);
        historyList = new HistoryListView(appContext);
        historyList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        historyList.setFocusable(true);
        historyList.setOnItemClickListener((parent, view, position, id) -> onHistoryItemClick(context, parent, view, position, id));
        getContentLayout().addView(historyList);

        SearchBarView searchBar = new SearchBarView(appContext);
        searchBar.setListener((text) -> onSearchText(text));
        searchBar.setCallback((hasFocus) -> onSearchFocusChanged(hasFocus));
        getContentArea().addView(searchBar.getContainer());

        // The third argument of each action is the tag that onToolbarAction switches on.
        getBottomPanel().addToTopBar(Symbol.Search, Strings.get(appContext, "search"), "search");
        getBottomPanel().addToTopBar(Symbol.Filter, Strings.get(appContext, "filter"), "filter");
        getBottomPanel().addToPanel(Symbol.TrashBold, Strings.get(appContext, "delete"), "delete");
        getBottomPanel().setKeyListener((view, action) -> onToolbarAction(searchBar, view, action));
        refreshHistory();
    }

    private void refreshHistory() {
        // Every reload replaces the adapter, so text already in the search bar is applied again
        // to the new list.
        historyList.setHistory(appContext, HistoryStore.getInstance(appContext).loadHistories(filterState.getBookmarkState()));
        if(searchText != null)
            historyList.filter(searchText);
    }

    private void onPopupDismissed(boolean handled) {
        // A changed entry is redrawn only when the popup did not handle the dismissal itself;
        // handled results leave the card untouched.
        if(!handled && resultPopup.isChanged() && resultPopup.getEntry() != null)
            resultPopup.getEntry().refresh();
    }

    private void onHistoryItemClick(Activity context, AdapterView<?> parent, View view, int position, long id) {
        // Clicks on views other than WordEntry cards are ignored, since the popup needs the card
        // to show and refresh it.
        if(!(view instanceof Dictionary.WordEntry))
            return;
        // The popup is built once and reused for every later click.
        if(resultPopup == null) {
            resultPopup = new TranslationPopup(context);
            resultPopup.setVisibilityListener((result) -> onPopupDismissed(result));
        }
        resultPopup.show(getContentLayout(), (Dictionary.WordEntry) view);
    }

    private void onSearchText(String text) {
        searchText = text;
        historyList.filter(text);
    }

    private void onSearchFocusChanged(boolean hasFocus) {
        SymbolView searchButton = getBottomPanel().findKey("search");
        if(searchButton != null)
            searchButton.setSymbol(hasFocus ? Symbol.Cancel : Symbol.Search);
    }

    private void onFilterChanged(SymbolView sender, FilterDialogView.FilterSelection result) {
        // Equal selections do nothing, which avoids a needless reload. A bookmark state of -1
        // restores the button's default colour; any other value tints it with the accent colour to
        // show that a filter is active.
        if(!filterState.isSameAs(result)) {
            filterState = result;
            sender.setForeground(filterState.getBookmarkState() == -1 ? sender.getDefaultForeground() : Theme.withAlpha(180, Theme.getAccentColor()));
            refreshHistory();
        }
    }

    private void onClearConfirmed(MessageDialog sender, MessageDialog.Result result) {
        if(result == MessageDialog.Result.OK) {
            // Clearing removes every row, and the reload then shows the empty-list popup.
            HistoryStore.getInstance(appContext).clearHistories();
            refreshHistory();
        }
    }

    private void onToolbarAction(SearchBarView searchBar, SymbolView view, String tag) {
        switch (tag) {
            case "delete":
                MessageDialog messageDialog = new MessageDialog(appContext);
                messageDialog.setMessage(Strings.get(appContext, "hisClearMessage"));
                messageDialog.setTitle(Strings.get(appContext, "areYouSure"));
                messageDialog.setOkIcon(Symbol.TrashBold);
                messageDialog.setOkText(Strings.get(appContext, "delete"));
                messageDialog.setResultListener((sender, result) -> onClearConfirmed(sender, result));
                messageDialog.show2(getContentLayout());
                break;
            case "filter":
                if(filterPopup == null) {
                    filterPopup = new FilterDialogView(appContext);
                    // The listener captures the button from the first tap, which is always the
                    // filter action because only that case reaches here.
                    filterPopup.setResultListener((result) -> onFilterChanged(view, result));
                }
                filterPopup.restoreState(getRootLayout(), filterState);
                break;
            case "search":
                focusAndShowKeyboard(searchBar.getInput());
                break;
        }
    }

    private static class HistoryListView extends ListView {
        private EmptyListView popup;
        public HistoryListView(Context context) {
            super(context);
            setDividerHeight(0);
        }

        public void filter(String text) {
            // Before an adapter exists there is nothing to filter.
            if(this.getAdapter() == null)
                return;
            ((Dictionary) this.getAdapter()).filterItems(text);
        }

        public void setHistory(Context context, ArrayList items) {
            this.setAdapter(new Dictionary(context, items));
            // An empty result shows an EmptyListView over the list, created the first time it is
            // needed; a non-empty result dismisses it if one exists.
            if(items.size() == 0) {
                if (this.popup == null)
                    this.popup = new EmptyListView(context);
                this.popup.show2(this);
            }
            else if(popup != null)
                popup.dismiss();
        }
    }
}
