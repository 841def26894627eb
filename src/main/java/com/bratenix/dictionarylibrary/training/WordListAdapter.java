/*
 * Backs a list of TrainingItem rows with an ArrayAdapter that narrows its contents by a prefix
 * search over either side of each pair. words is the list handed to ArrayAdapter, so clear and
 * addAll change it in place. allWords is a copy taken at construction and serves resets and full
 * searches. filterBy runs WordFilter on the caller's thread, and matchWords searches only the
 * current words when the new query extends the last one. Each row is a WordRowView rebound on
 * every getView; it hides itself when its item is answered or its memorized flag differs from
 * favoritesOnly, and it persists heart, bookmark and delete actions through TrainingDbHelper.
 */
package com.bratenix.dictionarylibrary.training;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import java.util.ArrayList;
import java.util.Locale;

import app.icon.IconView;
import app.icon.Symbol;

import app.dialog.SlideBanner;
import app.dictionary.Dictionary;
import app.listener.Analytics;
import app.listener.TtsHelper;

import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

class WordListAdapter extends ArrayAdapter {
    /**
     * Built from the first item's language codes, and items after the first are lowercased with
     * the same locales.
     */
    private final Locale queryLocale, translationLocale;
    /**
     * The previous query passed to matchWords, which decides whether the next search can start
     * from the current visible words.
     */
    private String lastQuery;
    private final WordFilter filter = new WordFilter();
    /**
     * Written by performFiltering and read by publishResults, which adds this list rather than
     * results.values.
     */
    private ArrayList filtered;
    /**
     * words is the adapter's live backing list. allWords is a shallow copy of the initial contents
     * that clear never touches.
     */
    private final ArrayList words, allWords;
    private final Context context;
    /**
     * Rows are shown only when the item's memorized flag equals this value.
     */
    private final boolean favoritesOnly;
    private final WordSelectListener listener;

    /**
     * Filters items by the given query. Empty query resets to full list.
     * @param text The search string, or null to reset.
     */
    public void filterBy(CharSequence text) {
        // Null or empty text restores every word instead of filtering with an empty prefix.
        // Filtering runs directly here, not through Filter.filter.
        if (text == null || text.length() == 0)
            resetItems();
        else
            filter.publishResults(text, filter.performFiltering(text));
    }

    /**
     * Replaces the visible items with the full unfiltered word list.
     */
    public void resetItems() {
        // Refills the backing list from the copy; with ArrayAdapter's default settings, each call
        // also notifies the list view.
        this.clear();
        this.addAll(allWords);
    }
    /**
     * @param context     Parent context.
     * @param words        The word list to display.
     * @param favoritesOnly Whether rows show as memorized/favorite.
     * @param listener     Callback for info button clicks.
     */
    WordListAdapter(Context context, ArrayList words, boolean favoritesOnly, WordSelectListener listener){
        // ArrayAdapter keeps this list itself, which is why words changes whenever the adapter is
        // cleared or refilled. getView builds its own rows, so the layout id is not inflated here.
        super(context, android.R.layout.list_content, words);
        this.words = words;
        // Copied before any filtering, so it still holds every word after the adapter has been
        // cleared.
        this.allWords = (ArrayList) words.clone();
        this.context = context;
        this.favoritesOnly = favoritesOnly;
        this.listener = listener;

        Locale langLocale;
        Locale transLocale;
        // An empty list falls back to "en" for both locales.
        if (allWords.size() > 0) {
            langLocale = new Locale(((TrainingItem)allWords.get(0)).getLangCode1());
            transLocale = new Locale(((TrainingItem)allWords.get(0)).getLangCode2());
        }
        else {
            langLocale = new Locale("en");
            transLocale = new Locale("en");
        }
        this.queryLocale = langLocale;
        this.translationLocale = transLocale;
    }
    @Override
    public Filter getFilter() {
        return this.filter;
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        WordRowView wordRowView;
        // Recycled rows are cast back and rebound. bind resets the translation, visibility and
        // button states left by an earlier item, such as a row that slid out after a heart tap.
        if(convertView == null)
            wordRowView = new WordRowView(context, listener);
        else
            wordRowView = (WordRowView)convertView;

        // Positions index the current filtered contents. A hidden row still takes its position,
        // because bind sets it GONE instead of removing the item.
        wordRowView.bind((TrainingItem)words.get(pos), favoritesOnly);

        return wordRowView;
    }
    private class WordFilter extends Filter {
        /**
         * Returns all items whose word1 or word2 starts with the given query.
         * Performs incremental matching: if the new query extends the last,
         * searches within the previous results first.
         * @param query The search text.
         * @return Matching items.
         */
        private ArrayList matchWords(String query) {
            ArrayList matches = new ArrayList();
            // The query is lowercased once per side's locale, so each side is compared under its
            // own language's rules.
            String qLower = query.toLowerCase(queryLocale);
            String qLower2 = query.toLowerCase(translationLocale);

            // Example: after "ho", the query "hou" scans only the items left by "ho", while "h" or
            // "x" scans allWords. Narrowing is sound because any word starting with "hou" also
            // starts with "ho".
            if (lastQuery != null && !lastQuery.isEmpty() && query.startsWith(lastQuery)) {
                for (Object obj : words) {
                    TrainingItem entry = (TrainingItem)obj;
                    // A pair matches if either its word or its translation starts with the query,
                    // so one search box finds pairs from both languages.
                    if (entry.getWord1().toLowerCase(queryLocale).startsWith(qLower)
                            || entry.getWord2().toLowerCase(translationLocale).startsWith(qLower2)) {
                        matches.add(entry);
                    }
                }
            }
            else {
                for (Object obj : allWords) {
                    TrainingItem entry = (TrainingItem)obj;
                    if (entry.getWord1().toLowerCase(queryLocale).startsWith(qLower)
                            || entry.getWord2().toLowerCase(translationLocale).startsWith(qLower2)) {
                        matches.add(entry);
                    }
                }
            }

            // Saved after every search, including one that matched nothing.
            lastQuery = query;

            return matches;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint yields null results, which publishResults treats as no match,
            // leaving the list empty.
            if (constraint == null)
                return null;

            String query = constraint.toString();
            filtered = matchWords(query);

            FilterResults res = new FilterResults();
            res.values = filtered;
            // A count of zero leaves the list cleared, so a query with no prefix match shows an
            // empty list rather than all words.
            res.count = filtered.size();
            return res;
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing first makes the visible list exactly the matches.
            clear();
            if (results != null && results.count > 0)
                addAll(filtered);
        }
    }
    /**
     * A card row with heart, front text and bookmark on top, and delete, back text and info below.
     * The bound item is replaced on every bind.
     */
    static class WordRowView extends BaseCard {
        private final Context context;
        private final TextView frontText, backText;
        private final IconView heartButton;
        private final IconView bookmarkButton;
        private final IconView deleteButton;
    
        private TrainingItem word;

        /**
         * Toggles the memorized state of the word, persists it and
         * then runs the row animation.
         * @param context The context.
         * @param v        The clicked view.
         */
        private void onHeartClick(Context context, View v) {
            // The heart stays disabled until the next bind, so a second tap cannot toggle the flag
            // back while the row slides away.
            heartButton.setEnabled(false);

            if (word != null) {
                word.setMemorized(!word.isMemorized());
                heartButton.setSymbol(word.isMemorized()
                        ? Symbol.Heart
                        : Symbol.HeartEmpty);
                heartButton.setForeground(word.isMemorized()
                        ? Theme.favoriteColor
                        : Theme.getInactiveColor());
                // The toggled flag is written before slideOutRight. A shown row had memorized
                // equal to favoritesOnly, so after the toggle bind would hide it.
                TrainingDbHelper.getInstance(context).updateItem(word);
                slideOutRight();
            }
        }

        /**
         * Toggles the bookmarked state of the word and persists the change.
         * @param context The context.
         * @param v        The clicked view.
         */
        private void onBookmarkClick(Context context, View v) {
            // A bookmark change is persisted at once and does not hide the row, since bind ignores
            // the bookmark flag when deciding visibility.
            if (word != null) {
                word.setBookmarked(!word.isBookmarked());
                bookmarkButton.setSymbol(word.isBookmarked()
                                ? Symbol.Bookmark
                                : Symbol.BookmarkEmpty);
                bookmarkButton.setForeground(word.isBookmarked()
                        ? Theme.getAccentColor()
                        : Theme.getInactiveColor());

                TrainingDbHelper.getInstance(context).updateItem(word);
            }
        }

        /**
         * Two-step deletion confirmation. First tap changes the icon to a check;
         * second tap confirms and deletes, unless the list would have too few words.
         * @param context The context.
         * @param v        The clicked view.
         */
        private void onDeleteClick(Context context, View v) {
            // The tag works as a two-state switch: bind resets it to "delete", the first tap moves
            // it to "ok", and the second tap disables the button and removes the word.
            if ("delete".equals(deleteButton.getTag())) {
                deleteButton.setSymbol(Symbol.Check);
                deleteButton.setTag("ok");
            }
            else if ("ok".equals(deleteButton.getTag())) {
                deleteButton.setEnabled(false);

                if (word != null) {
                    // When removeItem returns false, the too-few-words banner is shown, and the
                    // button stays disabled with tag "ok" until the row is bound again.
                    if (TrainingDbHelper.getInstance(context).removeItem(word)) {
                        // The item stays in the adapter's list, so marking it answered makes bind
                        // hide it if it is bound again.
                        word.markAnswered();
                        slideOut();
                        Analytics.logEvent(context, "WL_removed");
                    }
                    else
                        SlideBanner.showMessageWithDuration(this, Strings.get(context, "tooFewWords"), Symbol.Exclamation, 3000);
                }
            }
        }

        /**
         * Passes the shown word to the listener.
         * @param listener The parent adapter's word-select listener.
         * @param v        The clicked view.
         */
        private void onInfoClick(WordSelectListener listener, View v) {
            // Nothing is reported if the row has never been bound.
            if (word != null)
                listener.onWordSelected(word);
        }
        /**
         * Populates this row with data from the given training item.
         * Hides the row if the item is answered or does not match the favorites filter.
         * @param word          The training item to display.
         * @param favoritesOnly The memorized state that rows must have to be shown.
         */
        void bind(TrainingItem word, boolean favoritesOnly) {
            this.word = word;
            // Example: with favoritesOnly false, a memorized or answered item is set to GONE,
            // while an unanswered, unmemorized item is shown.
            if (!this.word.isAnswered() && favoritesOnly == this.word.isMemorized()) {
                // Clears offsets and visibility a recycled row may carry from another item's
                // slide-out.
                if (getTranslationX() != 0) this.setTranslationX(0);
                if (getVisibility() != VISIBLE) this.setVisibility(VISIBLE);

                // The front side follows the search source language. When it equals langCode1 the
                // front shows word1; otherwise the front shows word2 and the back shows word1.
                if (SearchResultsView.sourceLang.equals(word.getLangCode1())) {
                    if ("de".equals(word.getLangCode1())) {
                        String article = Dictionary.getDeArticle(context, this.word.getWord1());
                        // The article from Dictionary is prefixed with no separator added here,
                        // and a null article leaves the word unchanged.
                        frontText.setText((article != null ? article : "") + this.word.getWord1());
                    }
                    else
                        frontText.setText(this.word.getWord1());
                    backText.setText(this.word.getWord2());
                }
                else {
                    if ("de".equals(word.getLangCode2())) {
                        String article = Dictionary.getDeArticle(context, this.word.getWord2());
                        frontText.setText((article != null ? article : "") + this.word.getWord2());
                    }
                    else
                        frontText.setText(this.word.getWord2());
                    backText.setText(this.word.getWord1());
                }
                // Re-enables delete and heart and resets the delete tag, undoing any half-finished
                // confirmation from an earlier item.
                deleteButton.setEnabled(true);
                deleteButton.setSymbol(Symbol.TrashBold);
                deleteButton.setTag("delete");
                heartButton.setEnabled(true);
                heartButton.setSymbol(this.word.isMemorized()
                        ? Symbol.Heart
                        : Symbol.HeartEmpty);
                heartButton.setForeground(this.word.isMemorized()
                                            ? Theme.favoriteColor
                                            : Theme.getInactiveColor());
                bookmarkButton.setSymbol(this.word.isBookmarked()
                                            ? Symbol.Bookmark
                                            : Symbol.BookmarkEmpty);
                bookmarkButton.setForeground(this.word.isBookmarked()
                                            ? Theme.getAccentColor()
                                            : Theme.getInactiveColor());
            }
            else
                this.setVisibility(GONE);
        }
        WordRowView(Context context, WordSelectListener listener) {
            super(context, LinearLayout.VERTICAL);

            this.context = context;

            View.OnClickListener speechListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a row that was never bound, or on an untagged view, do nothing.
                    if (word != null && v.getTag() != null) {
                        String text;
                        String code;
                        boolean shouldSpeak = true;

                        // Tag "1" speaks the front text in the source language, and tag "2" the
                        // back text in the target language. The front text includes any German
                        // article added in bind.
                        if ("1".equals(v.getTag()) && TtsHelper.isSupported(SearchResultsView.sourceLang)) {
                            text = frontText.getText().toString();
                            code = SearchResultsView.sourceLang;
                        }
                        else if ("2".equals(v.getTag()) && TtsHelper.isSupported(SearchResultsView.targetLang)) {
                            text = backText.getText().toString();
                            code = SearchResultsView.targetLang;
                        }
                        else {
                            // Shown when the tapped side's language is not supported. shouldSpeak
                            // keeps speak from being called with the empty values.
                            SlideBanner.showMessage(WordRowView.this, "This language is not supported.");
                            shouldSpeak = false;
                            text = "";
                            code = "";
                        }

                        if (shouldSpeak)
                            TtsHelper.speak(text, code);
                    }
                }
            };

            // TOP LAYOUT
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(prms);

            this.content.addView(linearLayout);

            heartButton = createIconButton(context, Symbol.HeartEmpty);
            heartButton.setOnClickListener(v -> onHeartClick(context, v));

            linearLayout.addView(heartButton);

            // This weighted params object is shared by frontText and backText, so each line's text
            // fills the space between its two icons.
            prms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            prms.weight = 1;
            prms.gravity = Gravity.CENTER_VERTICAL;
            prms.setMargins(spacing, 0, spacing, 0);

            frontText = new TextView(context);
            frontText.setTextSize(2 + Prefs.getFontSize());
            frontText.setTextColor(Theme.getPrimaryTextColor());
            frontText.setLayoutParams(prms);
            // The tags tell the shared speech listener which side was tapped.
            frontText.setTag("1");
            frontText.setOnClickListener(speechListener);

            linearLayout.addView(frontText);

            bookmarkButton = createIconButton(context, Symbol.BookmarkEmpty);
            bookmarkButton.setOnClickListener(v -> onBookmarkClick(context, v));

            linearLayout.addView(bookmarkButton);

            // BOTTOM LAYOUT
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT));

            this.content.addView(linearLayout);

            deleteButton = createIconButton(context, Symbol.TrashBold);
            // Set here as well, so the first tap asks for confirmation even before bind runs.
            deleteButton.setTag("delete");
            deleteButton.setOnClickListener(v -> onDeleteClick(context, v));

            linearLayout.addView(deleteButton);

            backText = new TextView(context);
            backText.setTextSize(2 + Prefs.getFontSize());
            backText.setTextColor(Theme.getSecondaryTextColor());
            backText.setLayoutParams(prms);
            backText.setTag("2");
            backText.setOnClickListener(speechListener);

            linearLayout.addView(backText);

            IconView editButton = createIconButton(context, Symbol.Info);
            editButton.setOnClickListener(v -> onInfoClick(listener, v));

            linearLayout.addView(editButton);
        }
    }
    /**
     * Rows call it from the info button with the item they currently show.
     */
    public interface WordSelectListener {
        /**
         * Called when the info button of a row is tapped.
         * @param word The selected training item.
         */
        void onWordSelected(TrainingItem word);
    }
}
