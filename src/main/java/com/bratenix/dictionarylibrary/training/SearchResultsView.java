/*
 * Shows word-list items in a ListView and opens a dictionary panel for a tapped word. setWords
 * replaces the adapter and shows or hides an empty-state view based on the item count, and
 * applyFilter forwards text to that adapter. Tapping an item looks up the word in the current
 * source language and, with premium access, also shows its training record.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.bratenix.dictionarylibrary.controls.SearchResultPanel;

import java.util.ArrayList;

import app.dialog.MessageDialog;

import app.dictionary.Content;
import app.dictionary.Dictionary;

import app.base.BaseScreen;

import app.setup.EmptyListView;

import app.util.Prefs;

class SearchResultsView extends ListView{

    /**
     * Set from the app's language pair each time a view is constructed.
     */
    static String sourceLang = null;
    static String targetLang = null;

    private final Context context;
    private final WordListAdapter.WordSelectListener itemClickListener;
    private boolean showMeanings;
    private SearchResultPanel wordDetailPopup;
    private EmptyListView emptyStateView;
    private int resultCount = 0;

    /**
     * Does nothing before the first setWords call, when no adapter exists.
     */
    public void applyFilter(String filter){
        if (this.getAdapter() == null)
            return;

        ((WordListAdapter)this.getAdapter()).filterBy(filter);
    }

    public int getResultCount(){
        return this.resultCount;
    }

    public boolean isShowMeanings(){
        return this.showMeanings;
    }

    public void setWords(ArrayList words, boolean showMeanings){
        this.showMeanings = showMeanings;
        this.setAdapter(new WordListAdapter(this.context, words, this.showMeanings, this.itemClickListener));

        this.resultCount = words.size();

        // The empty-state view is created once and reused by later calls.
        if (this.resultCount == 0) {
            if (this.emptyStateView == null)
                this.emptyStateView = new EmptyListView(this.context);

            this.emptyStateView.show2(this);
        } else {

            if (this.emptyStateView != null)
                this.emptyStateView.dismiss();
        }
    }

    private void showWordDetail(Activity activity, TrainingItem item){
        // Picks the side of the pair that is in the current source language: word1 when langCode1
        // matches it, otherwise word2.
        String word = item.getLangCode1().equals(BaseScreen.getAdProvider().getSourceLanguage().getCode()) ? item.getWord1() : item.getWord2();
        Content content = Dictionary.getWordContent(this.context, word, BaseScreen.getAdProvider().getSourceLanguage(), BaseScreen.getAdProvider().getTargetLanguage());
        
        if (content != null){
            
            if (wordDetailPopup == null)
                wordDetailPopup = new SearchResultPanel(activity);
            
            wordDetailPopup.onResultSelected(this, content);
            if (Prefs.hasPremiumAccess())
                wordDetailPopup.showRecord(TrainingRecordDatabase.getInstance(this.context).getRecordByWordId(item.getId()));
        } else {
            MessageDialog.showMessage(this, "The word not found!", "");
        }
    }

    public SearchResultsView(Activity activity){
        // Built on the application context; the activity is kept only for opening the detail
        // panel.
        super(activity.getApplicationContext());

        this.context = activity.getApplicationContext();
        this.setDividerHeight(0);
        sourceLang = BaseScreen.getAdProvider().getSourceLanguage().getCode();
        targetLang = BaseScreen.getAdProvider().getTargetLanguage().getCode();

        this.itemClickListener = item -> showWordDetail(activity, item);
    }

}
