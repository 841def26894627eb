/*
 * Adapts a list of Translation entries for the history list, rendering each as a card with a
 * bookmark toggle and a two-step delete, and narrowing the list by a prefix query. The list passed
 * in is the adapter's own backing list, so clear and addAll during filtering rewrite what getView
 * reads, while originalItems keeps the full set for resets. Card buttons write changes straight to
 * the HistoryStore singleton.
 */
package app.translate;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Prefs;
import app.util.Theme;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import java.util.ArrayList;

public class Dictionary extends ArrayAdapter {
    /**
     * originalItems is a shallow clone taken once and only read afterwards, so deletions show in
     * it only through each Translation's deleted flag.
     */
    private final ArrayList items, originalItems;
    private final Context context;
    private final ItemFilter filter = new ItemFilter();
    /**
     * filtered carries the match list from performFiltering to publishResults; query remembers the
     * last filter text so a longer one can narrow the current items.
     */
    private ArrayList filtered;
    private String query;

    Dictionary(Context context, ArrayList items) {
        super(context, android.R.layout.simple_list_item_multiple_choice, items);
        this.items = items;
        this.originalItems = (ArrayList) items.clone();
        this.context = context;
    }

    public void filterItems(CharSequence charSequence) {
        // Runs both filter steps synchronously on the calling thread instead of through
        // Filter.filter; null or empty text restores the full list.
        if (charSequence == null || charSequence.toString().isEmpty())
            resetItems();
        else
            filter.publishResults(charSequence, filter.performFiltering(charSequence));
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only WordEntry cards are ever created here, so a recycled view can be cast and rebound;
        // bind overwrites all per-item state.
        WordEntry wordEntry = convertView == null ? new WordEntry(context) : (WordEntry) convertView;
        wordEntry.bind((Translation) items.get(position));
        return wordEntry;
    }

    /**
     * query is kept, and that stays correct: items again holds everything, so narrowing from it
     * loses no matches.
     */
    public void resetItems() {
        clear();
        addAll(originalItems);
    }

    static class WordEntry extends BaseCard {
        private final TextView titleView, subtitleView;
        private final IconView bookmarkButton, deleteButton;
        private Translation item;

        public WordEntry(Context context) {
            // Builds a header row holding the language-pair title and the bookmark toggle, then a
            // row with one line of source text and the delete button, both added to BaseCard's
            // content.
            super(context, 1);
            LinearLayout headline = new LinearLayout(context);
            headline.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            headline.setOrientation(LinearLayout.HORIZONTAL);
            content.addView(headline);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(0, 0, 0, spacing);
            params.weight = 1.0f;

            titleView = new TextView(context);
            titleView.setLayoutParams(params);
            titleView.setTextSize(Prefs.getFontSize() - 4.0f);
            titleView.setTextColor(Theme.withAlpha(200, Theme.getTextColor()));
            titleView.setTypeface(IconView.loadTypeface(context));
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            headline.addView(titleView);

            bookmarkButton = BaseCard.createIconButton(context, Symbol.BookmarkEmpty);
            bookmarkButton.setOnClickListener(v -> onBookmarkClick(context, v));
            headline.addView(bookmarkButton);

            LinearLayout contentBox = new LinearLayout(context);
            contentBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            contentBox.setOrientation(LinearLayout.HORIZONTAL);
            content.addView(contentBox);

            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            params.setMargins(spacing * 2, spacing, spacing * 2, spacing * 2);
            params.weight = 1.0f;

            subtitleView = new TextView(context);
            subtitleView.setTextColor(Theme.getTextColor());
            subtitleView.setTextSize(Prefs.getFontSize());
            subtitleView.setLayoutParams(params);
            subtitleView.setLines(1);

            contentBox.addView(subtitleView);

            deleteButton = BaseCard.createIconButton(context, Symbol.TrashBold);
            // The tag is the delete state: "delete" is idle, and "ok" is armed and waiting for the
            // confirming click.
            deleteButton.setTag("delete");
            deleteButton.setOnClickListener(v -> onDeleteClick(context, v));
            contentBox.addView(deleteButton);
        }

        private void onBookmarkClick(Context context,View view) {
            // Clicks before an item is bound are ignored. The flag is flipped first so the icon,
            // colour and stored row all show the new value.
            if(item != null) {
                item.setBookmarked(!item.isBookmarked());
                bookmarkButton.setSymbol(item.isBookmarked() ? Symbol.Bookmark : Symbol.BookmarkEmpty);
                bookmarkButton.setForeground(item.isBookmarked() ? Theme.getAccentColor() : Theme.getInactiveColor());
                HistoryStore historyStore = HistoryStore.getInstance(context);
                historyStore.updateBookmark(item);
            }
        }
        // First click arms the delete button, the second click confirms it.
        private void onDeleteClick(Context context, View view) {
            if ("delete".equals(deleteButton.getTag())) {
                deleteButton.setSymbol(Symbol.Check);
                deleteButton.setTag("ok");
            } else if ("ok".equals(deleteButton.getTag())) {
                // Disabling first stops further clicks from repeating the delete while the card
                // slides out.
                deleteButton.setEnabled(false);
                if(item != null) {
                    HistoryStore historyStore = HistoryStore.getInstance(context);
                    historyStore.deleteHistory(item);
                    item.setDeleted(true);
                    slideOut();
                }
            }
        }

        public Translation getItem() {
            return item;
        }

        public void refresh() {
            // Needs a bound item. Redraws the same fields as bind without replacing the item,
            // which is how DictionaryView shows popup changes.
            if(item.isDeleted())
                setVisibility(View.GONE);
            else {
                if(getTranslationX() != 0)
                    setTranslationX(0);
                if(getVisibility() != View.VISIBLE)
                    setVisibility(View.VISIBLE);
                titleView.setText(item.getSourceLanguage().getName() + Symbol.ArrowRight.text + item.getTargetLanguage().getName());
                subtitleView.setText(item.getText());
                deleteButton.setEnabled(true);
                deleteButton.setSymbol(Symbol.TrashBold);
                deleteButton.setTag("delete");
                bookmarkButton.setSymbol(item.isBookmarked() ? Symbol.Bookmark : Symbol.BookmarkEmpty);
                bookmarkButton.setForeground(item.isBookmarked() ? Theme.getAccentColor() : Theme.getInactiveColor());
            }
        }

        public void bind(Translation item) {
            this.item = item;
            // Deleted items stay in the adapter's list and are hidden with GONE rather than
            // removed.
            if(item.isDeleted())
                setVisibility(View.GONE);
            else {
                // A recycled card may carry an offset or a hidden state from the item it showed
                // before, so both are reset.
                if(getTranslationX() != 0)
                    setTranslationX(0);
                if(getVisibility() != View.VISIBLE)
                    setVisibility(View.VISIBLE);
                titleView.setText(this.item.getSourceLanguage().getName() + Symbol.ArrowRight.text + this.item.getTargetLanguage().getName());
                subtitleView.setText(this.item.getText());
                deleteButton.setEnabled(true);
                deleteButton.setSymbol(Symbol.TrashBold);
                // Resetting the tag disarms a delete that was armed on the card's previous item.
                deleteButton.setTag("delete");
                bookmarkButton.setSymbol(this.item.isBookmarked() ? Symbol.Bookmark : Symbol.BookmarkEmpty);
                bookmarkButton.setForeground(this.item.isBookmarked() ? Theme.getAccentColor() : Theme.getInactiveColor());
            }
        }
    }

    private class ItemFilter extends android.widget.Filter {

        // Narrows the current items when the query extends the previous one, otherwise searches all items.
        private ArrayList matchItems(String query) {
            ArrayList filtereds = new ArrayList();
            // Narrowing is valid only when the new query extends the last one: after "ca", "cat"
            // scans the current items, but "co" rescans originalItems.
            if(Dictionary.this.query != null && !Dictionary.this.query.isEmpty() && query.startsWith(Dictionary.this.query))
                for(Translation item : (ArrayList<Translation>) items) {
                    String text = item.getText();
                    // A case-insensitive prefix test that lowercases both sides with each item's
                    // source language locale.
                    if (text.toLowerCase(item.getSourceLanguage().getLocale()).startsWith(query.toLowerCase(item.getSourceLanguage().getLocale())))
                        filtereds.add(item);
                }
            else
                for(Translation item : (ArrayList<Translation>) originalItems) {
                    String text = item.getText();
                    if (text.toLowerCase(item.getSourceLanguage().getLocale()).startsWith(query.toLowerCase(item.getSourceLanguage().getLocale())))
                        filtereds.add(item);
                }
            // Stored even when nothing matched, so a longer next query narrows an empty list and
            // also finds nothing, which is correct for prefixes.
            Dictionary.this.query = query;
            return filtereds;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Must run before publishResults, which clears items; filtered is a separate new list,
            // so that clear does not touch the matches.
            filtered = matchItems(charSequence.toString());
            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered;
            filterResults.count = filtered.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            clear();
            // When nothing matches, the list is left cleared.
            if(filterResults.count > 0)
                addAll(filtered);
        }
    }
}
