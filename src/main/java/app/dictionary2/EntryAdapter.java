/*
 * Shows dictionary entries as cards with a word, its translation and one action button, and
 * filters them by prefix. The adapter keeps the list it was given as the live list that clear and
 * addAll change, plus a copy of all entries taken at construction. Filtering builds a new match
 * list, and publishing swaps it into the live list. Each card calls the shared listener when its
 * button is pressed, and compact mode marks the cards as search results.
 */
package app.dictionary2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import java.util.ArrayList;
import java.util.Locale;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Prefs;
import app.util.Theme;

public class EntryAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * The same list object handed to ArrayAdapter, so clear and addAll change it; after a filter
     * it holds only the matches.
     */
    private final ArrayList<DictionaryEntry> entries;
    /**
     * Shallow copy taken at construction; it keeps every entry so a broader query or showAll can
     * start again from the full set.
     */
    private final ArrayList<DictionaryEntry> allEntries;
    private final Locale fromLocale, toLocale;
    private final EntryActionListener listener;
    /**
     * True for search-result use: cards get a save icon, and entries longer than 21 characters are
     * hidden.
     */
    private final boolean compact;

    private final EntryFilter entryFilter = new EntryFilter();
    private ArrayList<DictionaryEntry> filteredEntries;
    /**
     * Query of the previous filter run; a new query that extends it only needs to search the
     * current matches.
     */
    private String lastQuery;

    EntryAdapter(Context context, ArrayList<DictionaryEntry> entries, Locale fromLocale, Locale toLocale, EntryActionListener listener, boolean asSearchRes) {
        super(context, android.R.layout.simple_list_item_1, entries);
        this.entries = entries;
        this.allEntries = (ArrayList<DictionaryEntry>)entries.clone();
        this.context = context;
        this.fromLocale = fromLocale;
        this.toLocale = toLocale;
        this.listener = listener;
        this.compact = asSearchRes;
    }

    @Override
    public Filter getFilter() {
        return entryFilter;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Reuses the recycled card when one is passed in, so a row view is only rebound, not
        // rebuilt.
        EntryItemView itemView = view == null ?
                new EntryItemView(context, listener, compact) : (EntryItemView)view;

        itemView.bind(entries.get(position));
        return itemView;
    }

    private static class EntryItemView extends BaseCard {
        private DictionaryEntry entry;
        private final TextView wordView, translationView;
        private final boolean compact;

        EntryItemView(Context context, EntryActionListener listener, boolean asSearchRes) {
            super(context, 0);

            compact = asSearchRes;
            // A weight sum of 2 with a weight of 1 on each text view splits the content into two
            // equal columns, word on the left and translation on the right.
            content.setWeightSum(2);

            // -2 is WRAP_CONTENT; the button is pinned to the card's top right corner.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2,-2);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            IconView btnAction = BaseCard.createIconButton(context,
                    asSearchRes ? Symbol.Save : Symbol.CancelSmall);
            btnAction.setBackground(Theme.background);
            btnAction.setPressedForeground(Theme.foregroundColor());
            btnAction.setLayoutParams(rlp);
            btnAction.setElevation(spacing * 2);
            btnAction.setOnClickListener(v -> onActionClick(listener, v));

            addView(btnAction);

            // The word column gets the wide left margin and the translation column the wide right
            // one, so the gap between the columns is spacing on each side.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -2);
            llp.gravity = Gravity.CENTER_VERTICAL;
            llp.setMargins(
                    spacing * 3,
                    cornerRadius + spacing,
                    spacing, cornerRadius + spacing);
            llp.weight = 1;
            wordView = new TextView(context);
            // The word is one size step above the translation, which uses the font size from
            // preferences.
            wordView.setTextSize(Prefs.getFontSize() + 1);
            wordView.setTextColor(Theme.foregroundColor());
            wordView.setLayoutParams(llp);
            wordView.setMaxLines(3);
            content.addView(wordView);

            LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(-1, -2);
            llp2.gravity = Gravity.CENTER_VERTICAL;
            llp2.setMargins(
                    spacing,
                    cornerRadius + spacing,
                    spacing * 3, cornerRadius + spacing);
            llp2.weight = 1;
            translationView = new TextView(context);
            translationView.setTextSize(Prefs.getFontSize());
            translationView.setTextColor(Theme.secondaryColor());
            translationView.setLayoutParams(llp2);
            translationView.setMaxLines(3);
            content.addView(translationView);
        }

        /**
         * Reports the bound entry, if any, to the listener, then slides the card out whether or
         * not an entry was bound.
         */
        private void onActionClick(EntryActionListener listener, View view) {
            if (entry != null)
                listener.onEntryAction(entry);

            slideOut();
        }

        public void bind(DictionaryEntry entry) {
            this.entry = entry;
            // In compact mode an entry is hidden when its word or translation has more than 21
            // characters, e.g. a 22-letter word; deleted entries are hidden in either mode.
            if (entry.deleted || (compact && (entry.getWord().length()>21 || entry.getTranslation().length()>21))) {
                setVisibility(View.GONE);
            } else {
                // A recycled card may carry a horizontal offset or a hidden state from the entry
                // it showed before, so both are reset before this one is shown.
                if (getTranslationX() != 0)
                    setTranslationX(0);

                if (getVisibility() != View.VISIBLE)
                    setVisibility(View.VISIBLE);

                wordView.setText(entry.getWord());
                translationView.setText(entry.getTranslation());
            }
        }
    }

    public interface EntryActionListener {
        void onEntryAction(DictionaryEntry entry);
    }

    /**
     * A null or empty query restores all entries; otherwise filtering and publishing run directly
     * on the calling thread instead of through Filter.filter.
     */
    public void applyFilter(CharSequence constraint) {
        if (constraint == null || constraint.length() == 0) {
            showAll();
        } else {
            entryFilter.publishResults(constraint, entryFilter.performFiltering(constraint));
        }
    }

    private class EntryFilter extends Filter {
        // for faster filtering
        private ArrayList<DictionaryEntry> filterEntries(String constraint) {
            ArrayList<DictionaryEntry> filteredList = new ArrayList<>();
            // The query is lowercased once per language, because words are matched in the source
            // locale and translations in the target locale.
            String filterPatternA = constraint.toLowerCase(fromLocale);
            String filterPatternB = constraint.toLowerCase(toLocale);

            // If the new query extends the last non-empty one, any match must already be among the
            // current matches, so only entries is scanned; e.g. after "ca" the query "cat" scans
            // the "ca" matches, while "b" goes back to allEntries.
            if (lastQuery != null && !(lastQuery.isEmpty()) && constraint.startsWith(lastQuery)) {
                for (DictionaryEntry entry: entries) {
                    final String wordA = entry.getWord().toLowerCase(fromLocale);
                    // An entry matches when either its word or its translation begins with the
                    // query, ignoring case.
                    if (wordA.startsWith(filterPatternA) || entry.getTranslation().toLowerCase(toLocale).startsWith(filterPatternB))
                        filteredList.add(entry);
                }
            } else {
                for (DictionaryEntry entry: allEntries) {
                    final String wordA = entry.getWord().toLowerCase(fromLocale);
                    if (wordA.startsWith(filterPatternA) || entry.getTranslation().toLowerCase(toLocale).startsWith(filterPatternB))
                        filteredList.add(entry);
                }
            }

            // Stored even when nothing matched, so the next query is compared with this one.
            lastQuery = constraint;
            return filteredList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The result is also kept in filteredEntries, and publishResults reads that field
            // rather than results.values.
            filteredEntries = filterEntries(constraint.toString());

            FilterResults results = new FilterResults();
            results.values = filteredEntries;
            results.count = filteredEntries.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing first means an empty result leaves the list empty instead of keeping the
            // old matches.
            clear();
            if (results.count > 0)
                addAll(filteredEntries);
        }
    }

    /**
     * Refills the live list from the full copy; applyFilter uses this for an empty query.
     */
    public void showAll() {
        clear();
        addAll(allEntries);
    }
}
