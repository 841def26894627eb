/*
 * Search area that holds either a suggestion list or a results view, both created lazily as
 * full-size children, with one of them hidden when the other is shown. setResult stores the
 * Content and calls updateWordView, which hides the suggestions and fills the results view.
 * setSuggestions shows the list only while no result is set. Suggestion taps and every event
 * raised by the results view are forwarded to the WordSearchListener given at construction.
 */
package com.bratenix.dictionarylibrary.controls;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.dictionary.DeclensionTableView;
import app.dictionary.TranslationResult;
import app.listener.PhoneticsHelper;

import app.dictionary.TranslationEntry;

public class WordSearchView extends RelativeLayout {
    private final Context context;
    private SuggestionList suggestionsView;
    private SearchResultsView wordView;
    private final WordSearchListener listener;
    /**
     * The current result. While it is non-null, setSuggestions does nothing, so setResult(null) is
     * needed before suggestions can show again.
     */
    private Content result;

    /**
     * Any touch reaching this view reports onClear and returns false, so the event is not
     * consumed.
     */
    private boolean handleTouch(View v, MotionEvent m){
        listener.onClear();
        return false;
    }

    private void onSuggestionClick(AdapterView p, View v, int i, long l)
    {
        // Only rows of type SuggestionList.TranslationItemView carry a translation; clicks on any
        // other view are ignored.
        if(v instanceof SuggestionList.TranslationItemView){
            listener.onSuggestionSelected(((SuggestionList.TranslationItemView)v).getTranslation());
        }
    }

    private void updateWordView()
    {
        if(suggestionsView != null && suggestionsView.getVisibility() != GONE)
        {
            suggestionsView.setVisibility(GONE);
            suggestionsView.setItems(null);
        }

        if(wordView == null) {
            // This inner listener relays every callback except onClear to the outer listener.
            wordView = new SearchResultsView(context, new WordSearchListener() {
                @Override
                public void onClear() {

                }

                @Override
                public void onSuggestionSelected(TranslationResult result) {
                    listener.onSuggestionSelected(result);
                }

                @Override
                public void onSuggestionLongPress(TranslationResult result) {
                    listener.onSuggestionLongPress(result);
                }

                @Override
                public void onAction(WordEntryView.WordAction actionEvent) {
                    listener.onAction(actionEvent);
                }
            });
            wordView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.addView(wordView);
        }

        wordView.setVisibility(VISIBLE);
        // Scrolling back to the top keeps a new result from opening at the previous scroll
        // position.
        wordView.scrollTo(0, 0);

        if(result != null)
        {
            // A "de" headword gets its article prepended, or nothing when none is found. A null
            // result blanks the headword and subtitle before the null is passed on to the results
            // view.
            if("de".equals(result.getTranslation().getSourceLanguage().getCode())){
                String article = Dictionary.getDeArticle(context, result.getTranslation().getWord());
                wordView.setHeadword( (article!=null?article:"") + result.getTranslation().getWord());
            }
            else {
                wordView.setHeadword(result.getTranslation().getWord());
            }
            wordView.setSubtitle(PhoneticsHelper.getPhonetics(context, result.getTranslation().getWord(), result.getTranslation().getSourceLanguage()));
        }
        else
        {
            wordView.setHeadword("");
            wordView.setSubtitle("");
        }

        wordView.setResult(result);
    }

    public void setSuggestions(ArrayList<TranslationResult> suggestions)
    {
        if(result != null) return;
        if(suggestions == null || suggestions.size() == 0){
            return;
        }

        if(wordView != null){
            wordView.setVisibility(GONE);
        }

        if(suggestionsView == null){
            suggestionsView = new SuggestionList(context);
            suggestionsView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            suggestionsView.setOnItemClickListener((p, v, i, l) -> onSuggestionClick(p, v, i, l));
            this.addView(suggestionsView);
        }
        suggestionsView.setVisibility(VISIBLE);
        suggestionsView.setItems(suggestions);

    }

    /**
     * setWord, setSenseInfo, setTranslation and showSuggestion act only once the results view
     * exists, which happens on the first setResult call; before that they do nothing.
     */
    public void setWord(String word)
    {
        if(wordView != null)
        {
            wordView.setHeadword(word);
        }
    }

    public void setResult(Content content)
    {
        this.result = content;
        updateWordView();
    }
    public void setSenseInfo(DeclensionTableView table){
        if(wordView != null){
            wordView.addResultView(table);
        }
    }
    public void setTranslation(TranslationEntry entry, String message){
        if(wordView != null){
            wordView.showVerbForms(entry, message);
        }
    }

    public void showSuggestion(TranslationResult trans)
    {
        if(trans==null) return;
        if(wordView != null){
            wordView.showSuggestion(trans);
        }
    }
    public Content getResult()
    {
        return result;
    }

    public WordSearchView(Activity act, WordSearchListener listener)
    {
        // The view is built on the activity's application context, which is also stored for the
        // lazily created children.
        super(act.getApplicationContext());
        this.context = act.getApplicationContext();
        this.listener = listener;

        this.setOnTouchListener((v, m) -> handleTouch(v, m));
    }

    public interface WordSearchListener{
        void onClear();
        void onSuggestionSelected(TranslationResult result);
        void onSuggestionLongPress(TranslationResult result);
        void onAction(WordEntryView.WordAction actionEvent);
    }
}
