package app.phrase.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.icon.IconView;
import app.icon.Symbol;

import app.dialog.SlideBanner;

import app.setup.FilterDialogView.FilterSelection;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import app.util.Strings;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

import app.listener.Analytics;

/**
 * Adapter for managing and displaying a filterable list of {@link Phrase}
 * objects inside a {@link android.widget.ListView}.
 * <p>
 * Each list item is represented by {@link PhraseRowView}, which handles its own
 * user interaction.
 */
class PhraseListAdapter extends ArrayAdapter {

    private final ArrayList phrases;
    private final ArrayList allPhrases;
    private final PhraseFilter filter = new PhraseFilter();
    private final Context context;
    private final PhraseActionListener listener;
    private final FilterSelection callbacks;
    private final Locale firstLocale;
    private final Locale secondLocale;
    private String lastQuery;
    private ArrayList filtered;

    /**
     * Creates a new adapter for displaying phrases.
     *
     * @param context        The current application or activity context.
     * @param phrases        The list of phrases to display.
     * @param firstLocale    Locale for the first language.
     * @param secondLocale   Locale for the second language.
     * @param listener       Listener for phrase interactions.
     * @param callbacks      Callback for filtering and category events.
     */
    PhraseListAdapter(Context context, ArrayList phrases, Locale firstLocale,
                      Locale secondLocale, PhraseActionListener listener,
                      FilterSelection callbacks) {
        super(context, android.R.layout.simple_list_item_1, phrases);
        this.phrases = phrases;
        this.allPhrases = (ArrayList) phrases.clone();
        this.context = context;
        this.firstLocale = firstLocale;
        this.secondLocale = secondLocale;
        this.listener = listener;
        this.callbacks = callbacks;
    }

    /**
     * Returns the filter object used to search through phrases.
     *
     * @return The adapter's {@link Filter}.
     */
    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Returns a view for the phrase at the specified position.
     * Creates a new {@link PhraseRowView} if necessary, or recycles an existing one.
     *
     * @param position     The index of the phrase item.
     * @param convertView  The recycled view (if available).
     * @param parent       The parent view group.
     * @return A {@link View} representing the phrase row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhraseRowView view = (convertView == null)
                ? new PhraseRowView(context, listener, callbacks)
                : (PhraseRowView) convertView;

        view.bind((Phrase) phrases.get(position));
        return view;
    }

    /**
     * Filters the current list of phrases by a search query.
     * Runs the internal {@link PhraseFilter} directly on the calling thread.
     *
     * @param search The search text entered by the user.
     */
    public void filterPhrases(CharSequence search) {
        if (search == null || search.length() == 0) {
            resetPhrases();
        } else {
            filter.publishResults(search, filter.performFiltering(search));
        }
    }

    /**
     * Restores the adapter's list to the full set of phrases.
     * Used when no filter is applied.
     */
    public void resetPhrases() {
        this.clear();
        this.addAll(allPhrases);
    }

    /**
     * <b>PhraseFilter</b>
     * <p>
     * Custom filter implementation for searching through phrases by their word
     * or meaning. Optimized for progressive search by narrowing on previous results.
     */
    private class PhraseFilter extends Filter {

        /**
         * Filters the phrase list based on the query text.
         * Matches any phrase containing the query in either the word or meaning.
         *
         * @param query The text to search for.
         * @return A list of filtered {@link Phrase} objects.
         */
        private ArrayList filterByQuery(String query) {
            ArrayList tmp = new ArrayList<Phrase>();
            String searchWord = query.toLowerCase(firstLocale);
            String searchMeaning = query.toLowerCase(secondLocale);

            // Use last query for faster incremental filtering
            if (lastQuery != null && !lastQuery.isEmpty() && query.startsWith(lastQuery)) {
                for (Phrase phrase : (ArrayList<Phrase>) phrases) {
                    if (phrase.getWord().toLowerCase(firstLocale).contains(searchWord) ||
                            phrase.getMeaning().toLowerCase(secondLocale).contains(searchMeaning)) {
                        tmp.add(phrase);
                    }
                }
            } else {
                for (Phrase phrase : (ArrayList<Phrase>) allPhrases) {
                    if (phrase.getWord().toLowerCase(firstLocale).contains(searchWord) ||
                            phrase.getMeaning().toLowerCase(secondLocale).contains(searchMeaning)) {
                        tmp.add(phrase);
                    }
                }
            }

            lastQuery = query;
            return tmp;
        }

        /**
         * Performs the filtering logic.
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            filtered = filterByQuery(charSequence.toString());

            Filter.FilterResults filterResults = new Filter.FilterResults();
            filterResults.values = filtered;
            filterResults.count = filtered.size();

            return filterResults;
        }

        /**
         * Publishes the filtered results to update the adapter's list.
         */
        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            clear();

            if (filterResults.count > 0) {
                addAll(filtered);
            }
        }
    }

    /**
     * <b>PhraseActionListener</b>
     * <p>
     * Interface for handling interactions with individual phrase rows,
     * including taps and edit actions.
     */
    interface PhraseActionListener {
        void onPhraseTapped(String text, String langCode, int bypass);
        void onRowAction(PhraseRowView phraseRowView);
    }

    /**
     * <b>PhraseRowActions</b>
     * <p>
     * Internal interface defining user actions available on a phrase row,
     * such as deletion, editing, or toggling bookmark/heart state.
     */
    interface PhraseRowActions {
        void onDelete();
        void onEdit();
        boolean onHeartToggle();
        boolean onBookmarkToggle();
    }

    /**
     * <b>PhraseRowView</b>
     * <p>
     * Represents a single row in the phrase list. Supports text display,
     * expansion into an action bar (edit, delete, heart, bookmark),
     * and animated interactions.
     */
    static class PhraseRowView extends BaseCard {

        private final IconView toggleIcon;               // Expands/collapses action bar
        private final TextView wordView;                 // Displays the word text
        private final TextView meaningView;              // Displays the meaning text
        private final FilterSelection callbacks;         // Callback for filter events
        private final PhraseButtonBar actionBar;         // Container for action icons
        private Phrase phrase;                           // Phrase being displayed
        private long touchDownTime = 0;                  // Touch tracking (for long press)

        /**
         * Creates a new row view for a single phrase item.
         *
         * @param context   The host context.
         * @param listener  Listener for row actions.
         * @param callbacks Callback for filtering logic.
         */
        public PhraseRowView(Context context, PhraseActionListener listener, FilterSelection callbacks) {
            super(context, 1);
            this.callbacks = callbacks;


            View.OnTouchListener tl = (view, event) -> {
                if (view instanceof TextView && (view.getTag() != null)) { // only tagged text views
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownTime = System.currentTimeMillis();

                    } else if (event.getAction() == MotionEvent.ACTION_UP &&  // short touch event
                            System.currentTimeMillis() - touchDownTime < 1000 &&
                            System.currentTimeMillis() - touchDownTime > 0) {

                        listener.onPhraseTapped(((TextView) view).getText().toString(),
                                view.getTag().toString(), 0);

                    } else {
                        if (System.currentTimeMillis() - touchDownTime > 1000) {
                            touchDownTime += 100000000;  // reset time from long to prevent double event
                            listener.onPhraseTapped(((TextView) view).getText().toString(),
                                    view.getTag().toString(), 1);
                        }
                    }
                }
                return false;
            };

            // Word text view 💬
            final LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            p4.gravity = Gravity.LEFT;
            p4.setMargins(spacing * 3, spacing, spacing * 9, spacing);

            wordView = new TextView(context);
            wordView.setLayoutParams(p4);
            wordView.setTextSize(Prefs.getFontSize() + 3);
            wordView.setClickable(true);
            wordView.setTextColor(Theme.getInactiveColor());
            wordView.setOnTouchListener(tl);
            content.addView(wordView);

            final LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            p5.gravity = Gravity.LEFT;
            p5.setMargins(spacing * 6, 0, spacing * 9, spacing * 2);

            meaningView = new TextView(context);
            meaningView.setLayoutParams(p5);
            meaningView.setTextSize(Prefs.getFontSize() + 1);
            meaningView.setClickable(true);
            meaningView.setTextColor(Theme.getInactiveColor());
            meaningView.setAlpha(.9f);
            meaningView.setOnTouchListener(tl);
            content.addView(meaningView);

            // ✨ PhraseButtonBar 💬
            final LinearLayout.LayoutParams actionBarParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            actionBarParams.gravity = Gravity.CENTER_HORIZONTAL;

            actionBar = new PhraseButtonBar(context, new PhraseRowActions() {
                @Override
                public void onDelete() {
                    phrase.hidden = PhrasesDbHelper.getInstance(context).deletePhrase(phrase);

                    // Send event to Analytics or warn 🤩
                    if (phrase.hidden) {
                        slideOut();
                        Analytics.logEvent(context, "PH_removed");

                    } else {
                        actionBar.bind(phrase);
                        SlideBanner.showMessageWithDuration(PhraseRowView.this,
                                Strings.get(context, "tooFewPhrases"),
                                Symbol.Exclamation, 3000);
                    }
                }

                @Override
                public void onEdit() {
                    listener.onRowAction(PhraseRowView.this);
                }

                @Override
                public boolean onHeartToggle() {
                    // Toggle heart state in the phrase object
                    phrase.setHeart(!phrase.isHeart());
                    PhrasesDbHelper.getInstance(context).updatePhrase(phrase);

                    if (callbacks.getKnownState() != -1) {
                        actionBar.setVisibility(View.GONE);
                        slideOutRight();

                        phrase.hidden = true;
                    }

                    // Return the new state of the heart icon
                    return phrase.isHeart();
                }

                @Override
                public boolean onBookmarkToggle() {
                    // Toggle bookmark state in the phrase object
                    phrase.setBookmarked(!phrase.isBookmarked());
                    PhrasesDbHelper.getInstance(context).updatePhrase(phrase);

                    if (callbacks.getBookmarkState() != -1) {
                        actionBar.setVisibility(GONE);
                        slideOutRight();

                        phrase.hidden = true;
                    }

                    return phrase.isBookmarked();
                }
            });
            actionBar.setLayoutParams(actionBarParams);
            actionBar.setVisibility(GONE);
            content.addView(actionBar);

            // ✨ Toggle Button (Show/Hide ActionBar) 💬
            final RelativeLayout.LayoutParams iv = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            iv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iv.setMargins(0, 0, spacing, spacing);

            toggleIcon = BaseCard.createIconButton(context, Symbol.OpenDown);
            toggleIcon.setLayoutParams(iv);
            toggleIcon.setBackground(Theme.inputBackground);
            toggleIcon.setForeground(Theme.getIconColor());
            toggleIcon.setOnClickListener(this::toggleActions);
            toggleIcon.setElevation(spacing * 2);
            this.addView(toggleIcon);
        }

        /**
         * Toggles visibility of the action bar and switches the toggle
         * icon between the up/down arrows.
         *
         * @param view The clicked view.
         */
        private void toggleActions(View view) {
            actionBar.setVisibility(actionBar.getVisibility() == GONE ?
                    VISIBLE : GONE);
            toggleIcon.setSymbol(actionBar.getVisibility() == VISIBLE ?
                    Symbol.OpenUp : Symbol.OpenDown);
        }

        /**
         * Returns the phrase bound to this row.
         *
         * @return The bound phrase.
         */
        public Phrase getPhrase() {
            return phrase;
        }

        /**
         * Refreshes the current phrase view, updating its content
         * and resetting action bar state.
         */
        public void refresh() {
            if (phrase == null) return;

            // Update word and meaning text fields with current phrase data
            wordView.setText(phrase.getWord());
            wordView.setTag(phrase.getFirstLang());

            meaningView.setText(phrase.getMeaning());
            meaningView.setTag(phrase.getSecondLang());

            // Reset action bar and toggle icon visibility
            actionBar.setVisibility(GONE);
            actionBar.bind(phrase);

            toggleIcon.setSymbol(Symbol.OpenDown);

            // If current filter doesn't match phrase state, hide this row
            if (callbacks.getNoFilterState() != -1 &&
                    callbacks.getNoFilterState() != phrase.getCategory()) {
                slideOutRight();
                phrase.hidden = true;
            }
        }

        /**
         * Bind a phrase to the view.
         *
         * @param phrase The phrase to bind.
         */
        public void bind(Phrase phrase) {
            this.phrase = phrase;
            if (phrase.hidden) {
                this.setVisibility(GONE);
                return;
            }

            // Reset translation and visibility in case the view was previously modified
            if (this.getTranslationX() != 0) {
                this.setTranslationX(0);
            }
            if (this.getVisibility() != VISIBLE) {
                this.setVisibility(VISIBLE);
            }

            // ===== Update Word and Meaning TextViews =====
            // Display the word and meaning text fields with current phrase data
            wordView.setText(phrase.getWord());
            wordView.setTag(phrase.getFirstLang());

            meaningView.setText(phrase.getMeaning());
            meaningView.setTag(phrase.getSecondLang());
            // ====== Reset ActionBar and Toggle =====
            actionBar.setVisibility(GONE);
            actionBar.bind(this.phrase);
            toggleIcon.setSymbol(Symbol.OpenDown);
        }
    }

    /**
     * <b>PhraseButtonBar</b>
     * <p>
     * Visual container for phrase action buttons (edit, delete, bookmark, heart).
     * Handles dynamic tinting and confirmation states.
     */
    private static class PhraseButtonBar extends LinearLayout {

        private final IconView deleteIcon;               // Deletion icon (requires confirmation)
        private final IconView heartIcon;                // Heart/favorite toggle
        private final IconView editIcon;                 // Edit icon
        private final IconView bookmarkIcon;             // Bookmark toggle

        /**
         * Creates the button bar with all action icons.
         *
         * @param context The current context.
         * @param actions The handler for action callbacks.
         */
        public PhraseButtonBar(Context context, PhraseRowActions actions) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            int spacing = Dimens.dpToPx(context, 5f);

            final LayoutParams btParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            btParams.setMargins(spacing, spacing, spacing, spacing);

            // ✨ Delete 💬
            deleteIcon = BaseCard.createIconButton(context, Symbol.TrashBold);
            deleteIcon.setTag("delete");
            deleteIcon.setLayoutParams(btParams);
            deleteIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("delete".equals(deleteIcon.getTag())) {
                        deleteIcon.setSymbol(Symbol.Check);
                        deleteIcon.setTag("ok");

                    } else if ("ok".equals(deleteIcon.getTag())) {
                        deleteIcon.setEnabled(false);
                        editIcon.setEnabled(false);
                        heartIcon.setEnabled(false);
                        bookmarkIcon.setEnabled(false);

                        actions.onDelete();
                    }
                }
            });

            // ✨ Edit 💬
            editIcon = BaseCard.createIconButton(context, Symbol.Pencil);
            editIcon.setLayoutParams(btParams);
            editIcon.setOnClickListener(view -> onEditClick(actions, view));

            // ✨ Heart 💬
            heartIcon = BaseCard.createIconButton(context, Symbol.HeartEmpty);
            heartIcon.setLayoutParams(btParams);
            heartIcon.setOnClickListener(view -> onHeartClick(actions, view));

            // ✨ Bookmark 💬
            bookmarkIcon = BaseCard.createIconButton(context, Symbol.BookmarkEmpty);
            bookmarkIcon.setLayoutParams(btParams);
            bookmarkIcon.setOnClickListener(view -> onBookmarkClick(actions, view));

            addView(deleteIcon);
            addView(editIcon);
            addView(heartIcon);
            addView(bookmarkIcon);
        }

        /**
         * Handles edit button clicks.
         */
        private static void onEditClick(PhraseRowActions actions, View view) {
            actions.onEdit();
        }

        /**
         * Handles heart button clicks and toggles visual state.
         *
         * @param actions The handler for action callbacks.
         * @param view Clicked view instance.
         */
        private void onHeartClick(PhraseRowActions actions, View view) {
            boolean isHeart = actions.onHeartToggle();
            heartIcon.setSymbol(isHeart ?
                    Symbol.Heart : Symbol.HeartEmpty);
            heartIcon.setForeground(isHeart ?
                    Theme.favoriteColor : Theme.getInactiveColor());
        }

        /**
         * Handles bookmark button clicks and toggles visual state.
         *
         * @param actions The handler for action callbacks.
         * @param view Clicked view instance.
         */
        private void onBookmarkClick(PhraseRowActions actions, View view) {
            boolean isBookmarked = actions.onBookmarkToggle();
            bookmarkIcon.setSymbol(isBookmarked ?
                    Symbol.Bookmark : Symbol.BookmarkEmpty);
            bookmarkIcon.setForeground(Theme.withAlpha(200, isBookmarked ?
                    Theme.primaryColor() : Theme.getInactiveColor()));
        }

        /**
         * Binds a phrase to the button bar, applying proper tint and
         * enabling/disabling interaction.
         *
         * @param phrase The phrase associated with this button bar.
         */
        public void bind(Phrase phrase) {
            if ((phrase == null) || (phrase.hidden)) {
                deleteIcon.setEnabled(false);
                editIcon.setEnabled(false);
                heartIcon.setEnabled(false);
                bookmarkIcon.setEnabled(false);
                return;
            }

            deleteIcon.setSymbol(Symbol.TrashBold);
            deleteIcon.setTag("delete");

            deleteIcon.setEnabled(true);
            editIcon.setEnabled(true);
            heartIcon.setEnabled(true);
            bookmarkIcon.setEnabled(true);

            bookmarkIcon.setSymbol(phrase.isBookmarked() ?
                    Symbol.Bookmark : Symbol.BookmarkEmpty);
            bookmarkIcon.setForeground(Theme.withAlpha(200, phrase.isBookmarked() ?
                    Theme.primaryColor() : Theme.getInactiveColor()));

            heartIcon.setSymbol(phrase.isHeart() ?
                    Symbol.Heart : Symbol.HeartEmpty);
            heartIcon.setForeground(phrase.isHeart() ?
                    Theme.favoriteColor : Theme.getInactiveColor());
        }
    }
}
