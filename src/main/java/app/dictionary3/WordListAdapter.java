/*
 * Backs a list of phrasal verbs with prefix search and reusable card rows. The adapter keeps two
 * lists: the live list handed to ArrayAdapter, which clear and addAll rewrite, and a snapshot of
 * every word taken at construction. applyFilter runs the inner filter on the caller's thread. When
 * the new query extends the previous one, it narrows from the live list. Each row shows the verb
 * and its meaning side by side and speaks either one when tapped. Its info button passes the row's
 * word to the click listener.
 */
package app.dictionary3;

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

import app.icon.Symbol;

import app.listener.TtsHelper;

import app.util.Prefs;
import app.util.Theme;

class WordListAdapter extends ArrayAdapter {
    /**
     * Same list object given to super, so clear and addAll on the adapter change it; getView and
     * incremental filtering both read it.
     */
    private final ArrayList items;
    /**
     * Shallow copy taken once at construction; it is the full word set that resetList restores and
     * that unrelated queries scan.
     */
    private final ArrayList allItems;
    private final Context context;
    /**
     * Fixed to English; it lower-cases verbs and the queries compared against them, while
     * targetLocale does the same for meanings.
     */
    private final Locale sourceLocale;
    private final Locale targetLocale;
    private final WordClickListener listener;
    private ArrayList filteredItems;
    /**
     * Never reset by resetList, which is harmless because resetList refills the live list with
     * every word, so narrowing from it loses nothing.
     */
    private String lastQuery;
    private final WordFilter wordFilter = new WordFilter();

    public WordListAdapter(Context context, ArrayList data, Locale targetLocale, WordClickListener listener) {
        super(context, android.R.layout.simple_list_item_1, data);

        this.context = context;
        items = data;
        allItems = (ArrayList) data.clone();
        sourceLocale = new Locale("en");
        this.targetLocale = targetLocale;
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        return wordFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WordRowView rowView;

        // A recycled view is assumed to be a WordRowView built here; bind then replaces whatever
        // word it showed before.
        if (convertView == null)
            rowView = new WordRowView(context, listener);
        else
            rowView = (WordRowView) convertView;

        rowView.bind((PhrasalVerb) items.get(position));

        return rowView;
    }

    /**
     * Calls performFiltering and publishResults directly instead of Filter.filter, so matching
     * runs on the caller's thread and the list is updated before this returns.
     */
    public void applyFilter(CharSequence query) {
        // Reset list when search is empty
        if (query == null || query.length() == 0) {
            resetList();
            return;
        }

        // Apply filter
        wordFilter.publishResults(query, wordFilter.performFiltering(query));
    }

    /**
     * Clears the live list, then refills it from the snapshot; ArrayAdapter notifies its observers
     * on each of these changes by default.
     */
    public void resetList() {
        clear();
        addAll(allItems);
    }

    public interface WordClickListener {
        void onWordClicked(PhrasalVerb word);
    }

    private class WordFilter extends Filter {

        /**
         * Prefix match on either column, each lower-cased in its own locale. Example: after "lo"
         * matched 30 words, "loo" scans only those 30, because anything starting with "loo" also
         * starts with "lo". "la" does not extend "lo", so it rescans every word.
         */
        private ArrayList matchWords(String query) {
            ArrayList matchedWords = new ArrayList();
            String sourceQuery = query.toLowerCase(sourceLocale);
            String targetQuery = query.toLowerCase(targetLocale);
            ArrayList sourceItems;

            // Filter against previous query
            if (lastQuery != null && !lastQuery.isEmpty() && query.startsWith(lastQuery))
                sourceItems = items;
            else
                sourceItems = allItems;

            for (PhrasalVerb word : (ArrayList<PhrasalVerb>) sourceItems) {
                if (word.getVerb().toLowerCase(sourceLocale).startsWith(sourceQuery)
                        || word.getMeaning().toLowerCase(targetLocale).startsWith(targetQuery))
                    matchedWords.add(word);
            }

            // Recorded after scanning so the next call can test whether its query extends this
            // one.
            lastQuery = query;

            return matchedWords;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Kept in a field because publishResults reads it rather than results.values; it is a
            // new list, so clearing the live list next cannot empty it.
            filteredItems = matchWords(prefix.toString());
            FilterResults results = new FilterResults();
            results.values = filteredItems;
            results.count = filteredItems.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // With zero matches the list is left empty, and a longer query then narrows from that
            // empty list, correctly still finding nothing.
            clear();
            if (results.count > 0)
                addAll(filteredItems);
        }
    }

    /**
     * Card row made of a horizontal container with two equal-width labels, followed by an info
     * button added directly to the card's content.
     */
    private class WordRowView extends BaseCard {
        private final TextView sourceText;
        private final TextView targetText;
        private PhrasalVerb word;

        public WordRowView(Context context, WordClickListener listener) {
            super(context, 0);

            // Init container
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerParams.weight = 1f;

            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setLayoutParams(containerParams);
            // A weight sum of 2, with each label at weight 1, gives the verb and the meaning half
            // the container width each.
            container.setWeightSum(2f);
            content.addView(container);

            // Create source label
            LinearLayout.LayoutParams sourceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sourceParams.gravity = Gravity.CENTER_VERTICAL;
            // Left margin is double spacing and right is single, mirrored by the target label's
            // single left and triple right; vertical margins add the corner radius.
            sourceParams.setMargins(spacing * 2, spacing + cornerRadius, spacing, spacing + cornerRadius);
            sourceParams.weight = 1f;

            sourceText = new TextView(context);
            sourceText.setLayoutParams(sourceParams);
            // Verb text is one size step larger than the meaning, and both follow the preferred
            // font size.
            sourceText.setTextSize(Prefs.getFontSize() + 1);
            sourceText.setTextColor(Theme.getSourceTextColor());
            sourceText.setOnClickListener(view -> onSourceClick(view));
            container.addView(sourceText);

            // Create target word label
            LinearLayout.LayoutParams targetParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            targetParams.gravity = Gravity.CENTER_VERTICAL;
            targetParams.setMargins(spacing, spacing + cornerRadius, spacing * 3, spacing + cornerRadius);
            targetParams.weight = 1f;

            targetText = new TextView(context);
            targetText.setLayoutParams(targetParams);
            targetText.setTextSize(Prefs.getFontSize());
            targetText.setTextColor(Theme.getTargetTextColor());
            targetText.setOnClickListener(view -> onTargetClick(view));
            container.addView(targetText);

            // Init info (content) button
            LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            infoParams.gravity = Gravity.CENTER_VERTICAL;

            View infoIcon = createIconButton(context, Symbol.Info);
            infoIcon.setLayoutParams(infoParams);
            infoIcon.setOnClickListener(view -> onInfoClick(listener, view));
            // Added to content rather than the container, so it sits after the two weighted labels
            // and keeps its own wrap-content width.
            content.addView(infoIcon);
        }

        // Events

        private void onSourceClick(View v) {
            // Speaks the shown verb in English; onTargetClick speaks the meaning using the target
            // locale's language code.
            if (sourceText.getText() != null)
                TtsHelper.speak(sourceText.getText().toString(), "en");
        }

        private void onTargetClick(View v) {
            if (targetText.getText() != null)
                TtsHelper.speak(targetText.getText().toString(), targetLocale.getLanguage());
        }

        private void onInfoClick(WordClickListener listener, View v) {
            // Does nothing until bind has run, since a freshly built row has no word yet.
            if (word != null)
                listener.onWordClicked(word);
        }

        // Functions

        public void bind(PhrasalVerb word) {
            // Stored so the info button reports the word currently shown, which changes whenever
            // the row is recycled and rebound.
            this.word = word;

            sourceText.setText(word.getVerb());
            targetText.setText(this.word.getMeaning());
        }
    }
}
