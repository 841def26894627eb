/*
 * Shows the words of the list chosen in the spinner, split into an unknowns view and a knowns view
 * by two count tiles, with a filter dialog, a search bar and ways to add words or manage lists.
 * Every change to the list, the tiles or the filter updates the shared filterState and calls
 * refreshCounts, which queries TrainingDbHelper, fills the result view, writes the count onto the
 * matching tile and then re-applies the selection highlight and any search text. A static
 * pendingAddPage flag and AddWordView2's static fields pass requests between this page and the
 * add-word page.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import app.base.BaseScreen;
import app.dialog.MessageDialog;
import app.keyboard.SymbolView;
import app.setup.FilterDialogView;
import app.setup.SearchBarView;
import app.util.Strings;
import app.util.Theme;
import app.icon.Symbol;

public class TrainingPage extends BaseScreen
{
    /**
     * Single source of the current query: the list id, the known state (0 unknowns, 1 knowns) and
     * the bookmark state, and it is replaced whole when the filter dialog returns a different
     * selection.
     */
    private FilterDialogView.FilterSelection filterState;
    private final SearchResultsView itemListView;
    private FilterDialogView filterMenu;
    private final ListSpinner dbListSpinner;
    private final LinearLayout countRow;
    private SearchBarView dropdown;
    /**
     * Set elsewhere to ask the next TrainingPage to open the list manager; the constructor clears
     * it so the request is acted on only once.
     */
    public static boolean pendingAddPage;

    private void refreshCounts() {
        // With no list selected, -1 is passed as the list id.
        final WordListManager.WordList dbi = this.dbListSpinner.getSelectedDBListItem();
        this.filterState.setNoFilterState(dbi != null ? dbi.getListId() : -1);
        // The second argument is true only for the knowns view, and syncSelection later compares
        // the tiles against it.
        itemListView.setWords(TrainingDbHelper.getInstance(appContext).queryItems(this.filterState), this.filterState.getKnownState() == 1);
        // The known state doubles as a child index in countRow, which works because the unknowns
        // tile is added first (index 0) and the knowns tile second (index 1). At -1, neither
        // tile's count is touched.
        if (this.filterState.getKnownState() != -1) {
            ((WordSymbolView)this.countRow.getChildAt(this.filterState.getKnownState())).setCount(this.itemListView.getResultCount());
        }
        this.syncSelection();
    }

    private WordSymbolView createCountItem(final Symbol _s, final String _text, final boolean _isKnown) {
        // Width 0 with weight 1 on both tiles, against the row's weight sum of 2, gives each tile
        // half the row.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.weight = 1.0f;
        params.width = 0;
        final WordSymbolView item = new WordSymbolView(appContext, _isKnown);
        item.setText(_text);
        item.setSymbol(_s);
        item.setLayoutParams(params);
        return item;
    }

    @Override
    public void setAdsEnabled(final boolean enabled) {
        super.setAdsEnabled(enabled);
        // Clears the flag before reloading so that a single data change leads to a single reset,
        // back to the unknowns view with the bookmark filter off.
        if (AddWordView2.dataChanged) {
            AddWordView2.dataChanged = false;
            this.filterState.setKnownState(0);
            this.filterState.setBookmarkState(-1);
            this.refreshCounts();
        }
    }

    public TrainingPage(final Activity activity) {
        super(activity, false, false, true);
        this.filterState = new FilterDialogView.FilterSelection(-1, 0);
        if (activity.getWindow() != null) {
            activity.getWindow().setSoftInputMode(2);
        }
        (this.dbListSpinner = new ListSpinner(this.appContext)).setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        this.dbListSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                TrainingPage.this.refreshCounts();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // Tapping the spinner offers to add a list only when exactly one list exists (see
        // showAddConfirm).
        this.dbListSpinner.setOnSpinnerClickListener(view -> this.showAddConfirm(view));
        this.getContentArea().addView(this.dbListSpinner);
        final LinearLayout linCenter = new LinearLayout(this.appContext);
        linCenter.setOrientation(1);
        linCenter.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        this.getContentLayout().addView(linCenter);
        (this.countRow = new LinearLayout(this.appContext)).setOrientation(0);
        this.countRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.countRow.setWeightSum(2.0f);
        linCenter.addView(this.countRow);
        // These must stay in this order, since refreshCounts finds a tile by its position.
        final WordSymbolView unknownBox = this.createCountItem(Symbol.HeartEmpty, Strings.get(this.appContext, "unknowns"), false);
        final WordSymbolView knownBox = this.createCountItem(Symbol.Heart, Strings.get(this.appContext, "knowns"), true);
        // selectionListener is a field initializer, so it is already assigned here, before the
        // constructor body runs.
        unknownBox.setOnClickListener(selectionListener);
        knownBox.setOnClickListener(selectionListener);
        this.countRow.addView(unknownBox);
        this.countRow.addView(knownBox);
        final LinearLayout.LayoutParams linWeight = new LinearLayout.LayoutParams(-1, -1);
        linWeight.weight = 1.0f;
        this.itemListView = new SearchResultsView(activity);
        this.itemListView.setLayoutParams(linWeight);
        linCenter.addView(this.itemListView);
        this.createIconButton(Symbol.ListBullet).setOnClickListener(view -> this.onMenuClick(view));
        this.getBottomPanel().addToTopBar(Symbol.Search, Strings.get(this.appContext, "search"), "search");
        this.getBottomPanel().addToTopBar(Symbol.Plus, Strings.get(this.appContext, "adding"), "adding");
        this.getBottomPanel().addToTopBar(Symbol.Filter, Strings.get(this.appContext, "filter"), "filter");
        this.getBottomPanel().setKeyListener((symbolView, action) -> this.onToolbarAction(symbolView, action));

        // Called only after the tiles, the result view and the selection listener exist, because a
        // list selection triggers refreshCounts, which uses all of them.
        this.dbListSpinner.loadLists();

        if (TrainingPage.pendingAddPage) {
            TrainingPage.pendingAddPage = false;
            openAddPage();
        }
    }

    private void showAddConfirm(View view) {
        List<WordListManager.WordList> allLists = WordListManager.getInstance().getLists();
        // With any other number of lists this method does nothing.
        if (allLists.size() == 1) {
            MessageDialog addDialog = new MessageDialog(appContext);
            addDialog.setOkText(Strings.get(appContext, "yes"));
            addDialog.setCancelText(Strings.get(appContext, "no"));
            addDialog.setMessage(Strings.get(appContext, "addDBListMessage"));
            addDialog.setResultListener((d, r) -> onAddConfirmed(d, r));
            addDialog.show2(getRootLayout());
        }
    }

    private void onAddConfirmed(MessageDialog dialog, MessageDialog.Result result) {
        if (result == MessageDialog.Result.OK) {
            openAddPage();
        }
    }

    private void onMenuClick(View v) {
        this.openAddPage();
    }

    private void onFilterSelected(SymbolView symbolView, FilterDialogView.FilterSelection newState) {
        // A selection equal to the current one is ignored, so no query runs and the icon does not
        // change.
        if (!this.filterState.isSameAs(newState)) {
            this.filterState = newState;
            // The filter icon is tinted with the accent color at alpha 180 while a bookmark filter
            // is active, and returns to its default color when the bookmark state is -1.
            symbolView.setForeground(newState.getBookmarkState() == -1 ? symbolView.getDefaultForeground() : Theme.withAlpha(180, Theme.getAccentColor()));
            this.refreshCounts();
        }
    }

    private void onToolbarAction(SymbolView symbolView, String code) {
        switch (code) {
            case "adding": {
                WordListManager.WordList dbi = this.dbListSpinner.getSelectedDBListItem();
                // Passes the selected list to the add-word page through a static field, or -1 when
                // nothing is selected, and then opens that page as a new instance of this activity
                // with a pageId extra.
                AddWordView2.preferredListId = dbi != null ? dbi.getListId() : -1;
                final Intent intent = new Intent(appContext, activity.getClass());
                intent.putExtra("pageId", 21);
                activity.startActivity(intent);
                break;
            }
            case "filter": {
                // The dialog is created on first use, so its result listener keeps the SymbolView
                // from that first call and always tints that view.
                if (this.filterMenu == null) {
                    this.filterMenu = new FilterDialogView(this.appContext);
                    this.filterMenu.setResultListener(listener -> this.onFilterSelected(symbolView, listener));
                }
                // Reopens the dialog already set to the current filterState.
                this.filterMenu.restoreState(this.getRootLayout(), this.filterState);
                break;
            }
            case "search": {
                this.toggleSearch();
                break;
            }
        }
    }

    private void updateSearchIcon(boolean open) {
        SymbolView search = getBottomPanel().findKey("search");
        if (search != null) {
            search.setSymbol(open ? Symbol.Cancel : Symbol.Search);
        }
    }

    private void onSearchDismissed(ListManagerView dialog, boolean canceled) {
        // The spinner is reloaded only when the manager was closed without canceling and reports a
        // changed list.
        if (!canceled && dialog.getListChanged())
            this.dbListSpinner.loadLists();
    }

    /**
     * Highlights the tile whose known flag matches the result view's isShowMeanings state and dims
     * the other. Any search text is then re-applied, because setWords has just replaced the
     * unfiltered results.
     */
    private void syncSelection() {
        for (int i = 0; i < this.countRow.getChildCount(); i++) {
            if (this.countRow.getChildAt(i) instanceof WordSymbolView) {
                ((WordSymbolView)this.countRow.getChildAt(i)).setIsSelected(((WordSymbolView)this.countRow.getChildAt(i)).known == this.itemListView.isShowMeanings());
            }
        }
        if (this.dropdown != null && !this.dropdown.getQuery().isEmpty()) {
            this.itemListView.applyFilter(this.dropdown.getQuery());
        }
    }

    /**
     * Clicking the tile that is already selected does nothing. Clicking the other tile switches
     * the known state to 1 for the knowns tile or 0 for the unknowns tile, and then refreshes.
     */
    private final View.OnClickListener selectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof WordSymbolView)) return;
            WordSymbolView selected = (WordSymbolView)v;
            if (selected.known != itemListView.isShowMeanings()) {
                filterState.setKnownState(selected.known ? 1 : 0);
                refreshCounts();
            }
        }
    };

    /**
     * The search bar is created once and reused. Its text listener filters the current results
     * live, and its open/close callback swaps the toolbar icon between Search and Cancel.
     */
    private void toggleSearch() {
        if (dropdown == null) {
            dropdown = new SearchBarView(appContext);
            dropdown.setListener(text -> itemListView.applyFilter(text));
            dropdown.setCallback(open -> updateSearchIcon(open));
        }
        if (dropdown.isShowing()) {
            dropdown.dismiss();
            hideKeyboard();
        } else {
            dropdown.show(getContentArea());
            focusAndShowKeyboard(dropdown.getInput());
        }
    }

    /**
     * The visibility listener is set after show2, and when the manager closes it goes through
     * onSearchDismissed to decide whether the spinner lists need reloading.
     */
    private void openAddPage() {
        final ListManagerView dialog = new ListManagerView(activity);
        dialog.show2(this.getRootLayout());
        dialog.setVisibilityListener(canceled -> onSearchDismissed(dialog, canceled));
    }
}
