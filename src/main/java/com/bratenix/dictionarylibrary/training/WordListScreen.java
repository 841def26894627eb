/*
 * Shows the user's training records as a scrolling list of cards, each with a word pair and four
 * groups of score bars for reading, writing, listening and speaking. The constructor loads every
 * record into WordListAdapter, which keeps a full copy so the filter popup can rebuild the visible
 * list from it. getView looks up each record's TrainingItem, and WordRowView binds the two.
 * Tapping a row adds an action bar for deleting, marking, favoriting, adding, looking up or
 * speaking the word. A FilterState goes from the popup through applyFilter to the adapter, and
 * refreshDialog then shows or hides the empty-list view.
 */
package com.bratenix.dictionarylibrary.training;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;
import com.bratenix.dictionarylibrary.controls.SearchResultPanel;

import java.util.ArrayList;

import app.base.BaseScreen;
import app.dialog.BasePopup;
import app.dialog.MessageDialog;
import app.dialog.SlideBanner;
import app.dictionary.Content;
import app.dictionary.Dictionary;
import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.icon.IconButton;
import app.icon.IconView;
import app.icon.Symbol;
import app.listener.Analytics;
import app.listener.TtsHelper;
import app.setup.EmptyListView;
import app.setup.PremiumUpsellView;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;
import app.language.Language;
import widgets.ScoreBar;

public class WordListScreen extends BaseScreen {
    /**
     * Created on the first info tap and kept on the screen, so every row reuses the same result
     * panel.
     */
    private SearchResultPanel detailDialog;
    /**
     * Code of the configured first language, read once in the constructor; bind uses it to decide
     * which word of a pair is shown first.
     */
    private final String nativeLang;
    private final ListView wordList;
    private EmptyListView loadingDialog;
    private FilterDialogView filterDialog;
    /**
     * Filter currently applied; it starts with every field at -1 (no filter) and only applyFilter
     * replaces it, and only when the new state differs.
     */
    private FilterState filter;
    private final Context context;

    /**
     * Shows the empty-list view when there is no adapter or it has no rows, creating that view
     * once and reusing it; otherwise dismisses it, if it was ever created. It runs after
     * construction (premium only) and after each filter change.
     */
    private void refreshDialog() {
        if (wordList.getAdapter() == null || wordList.getAdapter().isEmpty()) {
            if (loadingDialog == null) {
                loadingDialog = new EmptyListView(context);
            }
            loadingDialog.show2(getRootLayout());
        } else if (loadingDialog != null){
            loadingDialog.dismiss();
        }
    }


    /**
     * Builds the popup on first use and wires its OK result to applyFilter. Every call reloads the
     * rows from the applied filter before showing, so choices that were made and then cancelled
     * are dropped.
     */
    private void showFilterDialog(View parentView) {
        if (filterDialog == null) {
            filterDialog = new FilterDialogView(context);
            filterDialog.setListener(this::applyFilter);
        }

        filterDialog.setState(getContentLayout(), filter);
    }

    /**
     * Each field is -1 for no filter, 0 to keep only items whose net score (positive minus
     * negative) is at most 2, or 1 to keep only items whose net score is above 2;
     * WordListAdapter.setFilter applies these values.
     */
    private static class FilterState {
        private int readingFilter = -1;
        private int writingFilter = -1;
        private int listeningFilter = -1;
        private int speakingFilter = -1;

        public FilterState() {}

        /**
         * True when all four fields are equal; applyFilter uses this to skip refiltering when OK
         * is pressed without a change.
         */
        public boolean matches(FilterState other) {
            return this.readingFilter == other.readingFilter && this.writingFilter == other.writingFilter &&
                    this.listeningFilter == other.listeningFilter && this.speakingFilter == other.speakingFilter;
        }

        public FilterState(int readingFilter, int writingFilter, int listeningFilter, int speakingFilter) {
            this.readingFilter = readingFilter;
            this.writingFilter = writingFilter;
            this.listeningFilter = listeningFilter;
            this.speakingFilter = speakingFilter;
        }
    }

    private interface FilterListener {
        void onFilterChanged(FilterState filterState);
    }

    // Dialog Start...
    private static class FilterChoiceRow extends LinearLayout {
        /**
         * Selected option, -1, 0 or 1. Child 0 of the row is its label, and children 1 to 3 stand
         * for these three values in order.
         */
        private int selected;
        private ChoiceListener choiceListener;

        /**
         * Forwards the tapped cell's integer tag. Only cells built outside label mode carry a tag,
         * so taps on any other cell are ignored.
         */
        private void onChoiceClicked(View view) {
            if (choiceListener != null && view.getTag() != null) {
                choiceListener.onOptionSelected(this, (int) view.getTag());
            }
        }

        public int getSelected() {
            return selected;
        }

        /**
         * Child i is checked when value equals i - 2, so children 1, 2 and 3 map to -1, 0 and 1.
         * For example setSelected(0) checks child 2 and clears children 1 and 3. Any other value
         * leaves all three empty.
         */
        public void setSelected(int value) {
            this.selected = value;
            for (int i = 1; i < getChildCount(); i++) {
                ((TextView)getChildAt(i)).setText(((value == (i-2)) ? Symbol.CheckBoxChecked : Symbol.CheckBoxEmpty).text);
            }
        }

        /**
         * Arrays that do not hold exactly three labels are ignored. labels[0..2] go to children
         * 1..3 and overwrite the check-box symbols, which is how the header row shows its column
         * titles.
         */
        public void setLabels(String[] labels) {
            if (labels.length != 3) {
                return;
            }

            for (int i = 1; i < getChildCount(); i++) {
                ((TextView)getChildAt(i)).setText(labels[i-1]);
            }
        }

        public void setChoiceListener(ChoiceListener choiceListener) {
            this.choiceListener = choiceListener;
        }

        /**
         * The label takes weight 1 and each of the three cells weight 1.2, so the weights add up
         * to the 4.6 weight sum. Header rows and choice rows therefore line up column by column.
         */
        public FilterChoiceRow(Context context, String labelText, boolean labelMode) {
            super(context);

            int gap = Dimens.dpToPx(context, 5);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, Dimens.dpToPx(context, 1), 0,
                    Dimens.dpToPx(context, 1));
            setOrientation(LinearLayout.HORIZONTAL);
            setBackgroundColor(Color.argb(25, 255, 255, 255));
            setLayoutParams(lp);
            setWeightSum(4.6f);
            LayoutParams clp;

            TextView label;
            clp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            clp.gravity = Gravity.CENTER_VERTICAL;
            clp.width = 0;
            clp.setMargins(gap, 0, gap, 0);
            clp.weight = 1;

            label = new TextView(context);
            label.setText(labelText);
            label.setTextColor(Theme.textColor);
            label.setTextSize(15);
            label.setLayoutParams(clp);

            addView(label);

            clp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            clp.gravity = Gravity.CENTER_VERTICAL;
            clp.width = 0;
            clp.weight = 1.2f;
            clp.setMargins(Dimens.dpToPx(context, 1), 0, Dimens.dpToPx(context, 1), 0);


            for (int i = 0; i < 3; i++) {
                TextView lb = new TextView(context);
                lb.setTextColor(Theme.accentColor);
                lb.setBackgroundColor( Color.argb(25, 255, 255, 255));
                lb.setLayoutParams(clp);
                lb.setPadding(gap, gap, 0, 0);
                lb.setGravity(Gravity.CENTER);
                lb.setMinHeight(gap * 8);

                // In choice mode every cell uses the icon font at size 29 and is tagged i - 1,
                // giving tags -1, 0 and 1 that match setSelected's mapping. In label mode cell 0
                // stays plain text for the no-filter title, while cells 1 and 2 use the icon font
                // at size 20 to show symbols.
                lb.setTextSize(labelMode ? 15 : 29);
                if (!labelMode) {
                    lb.setTypeface(IconView.loadTypeface(context));

                    lb.setTag(i - 1);
                    lb.setOnClickListener(this::onChoiceClicked);
                } else if (i != 0) {
                    lb.setTypeface(IconView.loadTypeface(context));
                    lb.setTextSize(20);
                } else {
                    lb.setTextSize(15);
                }

                addView(lb);
            }
        }


    }

    private interface ChoiceListener {
        void onOptionSelected(FilterChoiceRow row, int selected);
    }

    /**
     * A tapped row updates its own check marks at once; only OK turns the four selections into a
     * FilterState for the listener.
     */
    private static class FilterDialogView extends BasePopup {
        private FilterListener listener;
        private final FilterChoiceRow speakingRow;
        private final FilterChoiceRow listeningRow;
        private final FilterChoiceRow writingRow;
        private final FilterChoiceRow readingRow;
        private FilterDialogView(Context context) {
            super(context);

            int adjustedSpacing = Dimens.dpToPx(context, 10);
            int spacing =  Dimens.dpToPx(context, 5);
            LinearLayout.LayoutParams clp;
            RelativeLayout.LayoutParams lp;
            // The highlight colour serves both as the popup's background and as the button text
            // colour.
            int color = Theme.highlightColor();

            clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            clp.weight = 1;
            clp.setMargins(spacing, adjustedSpacing, spacing, adjustedSpacing);

            IconButton okButton = new IconButton(context);
            okButton.setBackColor(Theme.accentColor);
            okButton.setFontColor(color);
            okButton.setText(Strings.get(context, "ok"));
            okButton.setSymbol(Symbol.Check);
            okButton.setLayoutParams(clp);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener is told. The rows are read in reading,
                    // writing, listening, speaking order to match the FilterState constructor.
                    dismiss();
                    if (listener != null) {
                        listener.onFilterChanged(new FilterState(readingRow.getSelected(),
                                                                 writingRow.getSelected(),
                                                                 listeningRow.getSelected(),
                                                                 speakingRow.getSelected()));
                    }

                }
            });

            IconButton cancelButton = new IconButton(context);
            cancelButton.setFontColor(color);
            cancelButton.setBackColor(Theme.accentColor);
            cancelButton.setText(Strings.get(context, "cancel"));
            cancelButton.setSymbol(Symbol.Cancel);
            cancelButton.setLayoutParams(clp);
            // Cancel only dismisses; the rows keep their edits until setState resets them on the
            // next show.
            cancelButton.setOnClickListener(this::onCancelClicked);

            clp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            clp.setMargins(spacing, adjustedSpacing, spacing, adjustedSpacing);

            LinearLayout buttonPanelLayout = new LinearLayout(context);
            buttonPanelLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonPanelLayout.setLayoutParams(clp);
            // Cancel and OK each take weight 1 of the 2, so they split the bar evenly.
            buttonPanelLayout.setWeightSum(2);
            buttonPanelLayout.addView(cancelButton);
            buttonPanelLayout.addView(okButton);

            // rounded rect.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setCornerRadius(adjustedSpacing);

            lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(adjustedSpacing, 0, adjustedSpacing, 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);

            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setBackground(drawable);
            container.setLayoutParams(lp);
            container.setElevation(spacing);

            FilterChoiceRow infoRow = new FilterChoiceRow(context, "", true);
            // The header row titles the three columns: no filter (-1), empty heart (0) and full
            // heart (1).
            infoRow.setLabels(new String[]{Strings.get(context, "noFilter"), Symbol.HeartEmpty.text, Symbol.Heart.text});

            // One listener is shared by all four rows; it checks the tapped option in whichever
            // row sent it.
            ChoiceListener choiceListener = FilterDialogView::applyChoice;

            readingRow = new FilterChoiceRow(context, Strings.get(context, "readingCounts"), false);
            readingRow.setChoiceListener(choiceListener);
            writingRow = new FilterChoiceRow(context, Strings.get(context, "writingCounts"), false);
            writingRow.setChoiceListener(choiceListener);
            listeningRow = new FilterChoiceRow(context, Strings.get(context, "listeningCounts"), false);
            listeningRow.setChoiceListener(choiceListener);
            speakingRow = new FilterChoiceRow(context, Strings.get(context, "speakingCounts"), false);
            speakingRow.setChoiceListener(choiceListener);


            container.addView(infoRow);
            container.addView(readingRow);
            container.addView(writingRow);
            container.addView(listeningRow);
            container.addView(speakingRow);

            container.addView(buttonPanelLayout);

            getContainer().addView(container);

            addCloseButton();
        }

        private void onCancelClicked(View view) {
            dismiss();
        }

        private static void applyChoice(FilterChoiceRow row, int option) {
            row.setSelected(option);
        }

        public void setListener(FilterListener listener) {
            this.listener = listener;
        }

        /**
         * This is the only place the rows are brought back in line with a FilterState and the
         * popup is shown, so every show must go through it.
         */
        void setState(View parent, FilterState score) {
            readingRow.setSelected(score.readingFilter);
            writingRow.setSelected(score.writingFilter);
            listeningRow.setSelected(score.listeningFilter);
            speakingRow.setSelected(score.speakingFilter);
            super.show2(parent);
        }
    }
    // Dialog End...





    private class WordListAdapter extends ArrayAdapter {
        /**
         * items is the same list handed to ArrayAdapter, so changing it changes what the adapter
         * serves. allItems is a shallow copy of the full list, taken once at construction and
         * never modified afterwards.
         */
        private final ArrayList items;
        private final ArrayList allItems;

        /**
         * Rebuilds the visible list from allItems. An item is dropped as soon as any active filter
         * disagrees: for a skill whose filter f is not -1, it is skipped when (net <= 2) equals (f
         * == 1). For example, 5 positive and 1 negative reading answers give a net of 4, which
         * survives reading filter 1 and is dropped by reading filter 0. With all filters at -1
         * every item is kept.
         */
        public void setFilter(FilterState filterState) {
            // clear() empties items itself, because it is the adapter's backing list; kept entries
            // are then added through the adapter, which tells the list.
            this.clear();
            for (RecordItem item : (ArrayList<RecordItem>)allItems) {
                if ((filterState.readingFilter != -1 && ((item.getReadingCounts().getCorrect() - item.getReadingCounts().getWrong()) <= 2) == (filterState.readingFilter == 1))
                        || (filterState.writingFilter != -1 && ((item.getWritingCounts().getCorrect() - item.getWritingCounts().getWrong()) <= 2) == (filterState.writingFilter == 1))
                        || (filterState.listeningFilter != -1 && ((item.getListeningCounts().getCorrect() - item.getListeningCounts().getWrong()) <= 2) == (filterState.listeningFilter == 1))
                        || (filterState.speakingFilter != -1 && ((item.getSpeakingCounts().getCorrect() - item.getSpeakingCounts().getWrong()) <= 2) == (filterState.speakingFilter == 1))) {
                    continue;
                }

                this.add(item);
            }
        }

        /**
         * The list from getAllRecords is used directly as backing storage. Rows come from the
         * overridden getView, not from the layout id passed here.
         */
        WordListAdapter(ArrayList items) {
            super(context, android.R.layout.list_content, items);
            this.items = items;
            this.allItems = (ArrayList) items.clone();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordRowView view;

            // Recycled views are cast back to WordRowView, since this adapter only ever creates
            // rows of that type.
            if (convertView == null) {
                view = new WordRowView(context);
            } else {
                view = (WordRowView)convertView;
            }

            RecordItem recordItem = (RecordItem) this.items.get(position);

            // When a record points at a word that no longer exists, the record is deleted from its
            // database and flagged, and bind then hides that row. The record itself stays in items
            // and allItems.
            TrainingItem item = TrainingDbHelper.getInstance(context).getItemById(recordItem.getWordItemId());
            if (item == null) {
                TrainingRecordDatabase.getInstance(context).deleteRecord(recordItem);
                recordItem.flag = true;
            }

            view.bind(item, recordItem);
            return view;
        }
    }

    /**
     * Three bars of rising height, of which the first |positive - negative| are coloured.
     */
    private static class ScoreBars extends LinearLayout {
        private final int emptyColor = Theme.withAlpha(30, Theme.primaryTextColor());

        /**
         * For example, 1 positive and 3 negative answers give -2, so bars 0 and 1 take the
         * decrease colour and bar 2 stays empty. A net of 3 or more fills all three bars, and
         * equal counts leave all of them empty. The increase colour is used only when positive
         * strictly exceeds negative.
         */
        public void setScore(QuestionCounts score) {
            int result = score.getCorrect() - score.getWrong();
            int currentRes = Math.abs(result);
            int color = (score.getCorrect() > score.getWrong()) ? Theme.increaseColor : Theme.decreaseColor;

            for (int i = 0; i < this.getChildCount(); i++) {
                if (getChildAt(i) instanceof ScoreBar) {
                    ((ScoreBar)getChildAt(i)).setColor((i < currentRes ? color : emptyColor));
                }
            }
        }

        public ScoreBars(Context context) {
            super(context);
            LayoutParams clp;
            int margin = Dimens.dpToPx(context, 1);
            int width = Dimens.dpToPx(context, 6);
            int adjustedHeight = Dimens.dpToPx(context, 10);
            float factor = 0.65f;

            clp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            clp.weight = 1f;
            clp.gravity = Gravity.CENTER_HORIZONTAL;
            clp.setMargins(margin * 15, 0, 0, 0);

            setOrientation(LinearLayout.HORIZONTAL);
            setLayoutParams(clp);



            // Add 3 bars...
            for (int i = 0; i < 3; i++) {
                clp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                clp.width = width;
                // Height is base × (1 + 0.65 × i), truncated to int. With 10 dp at 20 px this
                // gives 20, 33 and 46 px.
                clp.height = (int) (adjustedHeight + (i * factor * adjustedHeight));

                // Bottom gravity lines the bars up on their base, so they read as a rising
                // staircase.
                clp.gravity = Gravity.BOTTOM;
                clp.setMargins(margin, 0, margin, 0);

                ScoreBar bar = new ScoreBar(context);
                bar.setColor(emptyColor);
                bar.setLayoutParams(clp);

                addView(bar);
            }
        }
    }

    public static class ScoreBarGroup extends LinearLayout {
        private final ScoreBars readingBar;
        private final ScoreBars writingBar;
        private final ScoreBars listeningBar;
        private final ScoreBars speakingBar;

        /**
         * The groups are added in reading, writing, listening, speaking order, the same as
         * CountsHeader's labels, so each group sits under its own column title.
         */
        public ScoreBarGroup(Context context) {
            super(context);

            setOrientation(HORIZONTAL);
            setWeightSum(4);

            this.readingBar = new ScoreBars(context);
            this.writingBar = new ScoreBars(context);
            this.listeningBar = new ScoreBars(context);
            this.speakingBar = new ScoreBars(context);

            addView(readingBar);
            addView(writingBar);
            addView(listeningBar);
            addView(speakingBar);
        }

        public void setRecordItem(RecordItem item) {
            // A missing or flagged record resets all four groups with fresh QuestionCounts, so a
            // recycled row does not keep the previous record's colours.
            if (item == null || item.flag) {
                readingBar.setScore(new QuestionCounts());
                writingBar.setScore(new QuestionCounts());
                listeningBar.setScore(new QuestionCounts());
                speakingBar.setScore(new QuestionCounts());
            } else {
                this.readingBar.setScore(item.getReadingCounts());
                this.writingBar.setScore(item.getWritingCounts());
                this.listeningBar.setScore(item.getListeningCounts());
                this.speakingBar.setScore(item.getSpeakingCounts());
            }
        }
    }

    private class WordRowView extends BaseCard {
        private final TextView primaryText;
        private final TextView secondaryText;
        private final ScoreBarGroup scoreBars;
        /**
         * The TrainingItem last bound. It may be null when the lookup failed, and showActions does
         * nothing in that case.
         */
        private TrainingItem item;
        /**
         * True while the action bar is content's last child; showActions and removeActions rely on
         * it to add the bar once and remove it once.
         */
        private boolean actionsShown = false;

        /**
         * Removes the last child only when it carries a tag, which only the bar built in
         * showActions has. bind calls this so a recycled row does not show actions for an earlier
         * word.
         */
        private void removeActions() {
            if (actionsShown && content.getChildAt(content.getChildCount() - 1).getTag() != null) {
                this.content.removeViewAt(this.content.getChildCount() - 1);
                actionsShown = false;
            }
        }

        /**
         * If removeItem returns false, the item stays and a too-few-words banner shows for 3 s. On
         * success the item is marked answered, which keeps its delete button disabled if the bar
         * is rebuilt, and the row slides out with a 2 s banner.
         */
        private void onDeleteConfirmed(MessageDialog dialog, MessageDialog.Result result) {
            // yes.
            if (result == MessageDialog.Result.OK) {
                if (TrainingDbHelper.getInstance(context).removeItem(item)) {
                    item.markAnswered();
                    slideOut();
                    SlideBanner.showMessageWithDuration(getRootLayout(), Strings.get(context, "deleted"), Symbol.Exclamation, 2000);

                    Analytics.logEvent(context, "WL_removed");
                } else {
                    SlideBanner.showMessageWithDuration(getRootLayout(),
                            Strings.get(context, "tooFewWords"), Symbol.Exclamation, 3000);
                }
            }
        }
        private void onDeleteClicked(IconView button, View view) {
            // The button is disabled before anything else, so repeat taps cannot open several
            // confirmation dialogs. An item already marked answered is not offered for deletion
            // again.
            button.setEnabled(false);

            if (item.isAnswered()) {
                return;
            }

            // ask for the confirmation..
            MessageDialog dlg = new MessageDialog(context);
            dlg.setOkIcon(Symbol.TrashBold);
            dlg.setOkText(Strings.get(context, "delete"));
            dlg.setTitle(Strings.get(context, "areYouSure"));
            dlg.setMessage(Strings.get(context, "wordDeletingMessage"));
            dlg.setResultListener((d, r) -> {
                onDeleteConfirmed(d, r);
                button.setEnabled(!item.isAnswered());
            });
            dlg.show2(getRootLayout());
        }

        private void onLikeClicked(IconView button, View view) {
            // Toggles memorized, redraws the heart to match and saves the whole item through
            // updateItem.
            item.setMemorized(!item.isMemorized());
            // change the icon.
            button.setSymbol(item.isMemorized() ? Symbol.Heart : Symbol.HeartEmpty);
            button.setForeground(item.isMemorized() ? Theme.activeColor : Theme.inactiveColor());

            // update in the training database.
            TrainingDbHelper.getInstance(context).updateItem(item);
        }

        private void onBookmarkClicked(IconView button, View view) {
            // Same toggle-redraw-save steps as onLikeClicked, applied to the bookmark flag.
            item.setBookmarked(!item.isBookmarked());
            // change the symbol..
            button.setSymbol(item.isBookmarked() ? Symbol.Bookmark : Symbol.BookmarkEmpty);
            button.setForeground(item.isBookmarked() ? Theme.highlightColor() : Theme.inactiveColor());

            // update in the training database.
            TrainingDbHelper.getInstance(context).updateItem(item);
        }

        /**
         * Adding is one-way: the star is set and the button disabled at once, just as showActions
         * disables it for words already stored as favorites.
         */
        private void onFavoriteClicked(IconView button, View view) {
            button.setSymbol(Symbol.Star);
            button.setEnabled(false);

            DictionaryEntry entry = new DictionaryEntry();
            String word;

            // The entry's word is the one in the configured first language, and its translation is
            // the other word. For example, when langCode1 equals the first language's code, word1
            // becomes the entry and word2 its translation.
            if (item.getLangCode1().equals(getAdProvider().getFirstLanguage().getCode())) {
                entry.setWord(item.getWord1());
                word = item.getWord2();
            } else {
                entry.setWord(item.getWord2());
                word = item.getWord1();
            }

            entry.setTranslation(word);
            entry.setFromLanguage(Language.toCode(getAdProvider().getFirstLanguage()));
            entry.setToLanguage(Language.toCode(getAdProvider().getSecondLanguage()));

            FavoritesDatabase.getInstance(context).addEntry(entry);
            SlideBanner.showMessageWithIcon(getRootLayout(), Strings.get(context, "addedFavs") + " : " +  entry.getWord(),
                    Symbol.Star);
        }
        /**
         * Looks up full dictionary content for the first-language word; AddWordView is shown only
         * when that lookup returns something.
         */
        private void onAddClicked(View view) {
            String wrd = item.getLangCode1().equals(getAdProvider().getFirstLanguage().getCode()) ? item.getWord1() : item.getWord2();
            Content content = Dictionary.getWordContent(context, wrd, getAdProvider().getFirstLanguage(), getAdProvider().getSecondLanguage());
            if (content != null) {
                AddWordView addWordView = new AddWordView(activity);
                addWordView.bindAndShow(getRootLayout(), content);
            } else {
                SlideBanner.showMessageWithIcon(getRootLayout(), "The word not found in the database!", Symbol.Exclamation);
            }
        }

        private void onInfoClicked(View view) {
            String wrd = item.getLangCode1().equals(getAdProvider().getFirstLanguage().getCode()) ? item.getWord1() : item.getWord2();

            Content content = Dictionary.getWordContent(context, wrd,
                    getAdProvider().getFirstLanguage(), getAdProvider().getSecondLanguage());

            if (content != null) {
                if (detailDialog == null) {
                    detailDialog = new SearchResultPanel(activity);
                }
                detailDialog.onResultSelected(getRootLayout(), content);
                // The training record's details are added to the panel only with premium access.
                if (Prefs.hasPremiumAccess()) {
                    detailDialog.showRecord(TrainingRecordDatabase.getInstance(context).getRecordByWordId(item.getId()));
                }
            } else {
                SlideBanner.showMessageWithIcon(getRootLayout(), "The word not found!", Symbol.Exclamation);
            }
        }
        private void onSpeakClicked(View view) {
            // Speaks the word whose language matches the configured first language, passing that
            // language's code to the speech helper.
            String wrd = item.getLangCode1().equals(getAdProvider().getFirstLanguage().getCode()) ? item.getWord1() : item.getWord2();
            TtsHelper.speak(wrd, getAdProvider().getFirstLanguage().getCode());
        }


        /**
         * Runs on a row tap and builds the action bar at most once per binding.
         */
        public void showActions() {
            if (item == null || actionsShown) {
                return;
            }

            actionsShown = true;

            IconView btn;
            LinearLayout.LayoutParams clp;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(lp);
            linearLayout.setWeightSum(3);
            // This tag is what removeActions checks before removing content's last child.
            linearLayout.setTag("o");

            content.addView(linearLayout);

            clp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // All buttons share this LayoutParams, and each is indented by the card's corner
            // radius.
            clp.setMargins(cornerRadius, 0, 0, 0);

            IconView deleteButton = createIconButton(context, Symbol.TrashBold);
            deleteButton.setEnabled(!item.isAnswered());
            deleteButton.setLayoutParams(clp);
            deleteButton.setOnClickListener(view -> onDeleteClicked(deleteButton, view));
            linearLayout.addView(deleteButton);

            IconView likeButton = createIconButton(context, item.isMemorized() ? Symbol.Heart : Symbol.HeartEmpty);
            likeButton.setForeground(item.isMemorized() ? Theme.activeColor : Theme.inactiveColor());
            likeButton.setLayoutParams(clp);
            likeButton.setOnClickListener(view -> onLikeClicked(likeButton, view));
            linearLayout.addView(likeButton);

            IconView bookmarkButton = createIconButton(context, item.isBookmarked() ? Symbol.Bookmark : Symbol.BookmarkEmpty);
            bookmarkButton.setForeground(item.isBookmarked() ? Theme.highlightColor() : Theme.inactiveColor());
            bookmarkButton.setLayoutParams(clp);
            bookmarkButton.setOnClickListener(view -> onBookmarkClicked(bookmarkButton, view));
            linearLayout.addView(bookmarkButton);

            // The star starts filled and disabled when FavoritesDatabase already lists the word in
            // the configured first language under its language code.
            String firstCode = getAdProvider().getFirstLanguage().getCode();
            boolean isFav = FavoritesDatabase.getInstance(context).isFavorite(firstCode,
                    item.getLangCode1().equals(firstCode) ? item.getWord1() : item.getWord2());

            IconView favoriteButton = createIconButton(context, isFav ? Symbol.Star : Symbol.StarEmpty);
            favoriteButton.setDisabledForeground(Theme.disabledColor);
            favoriteButton.setEnabled(!isFav);
            favoriteButton.setLayoutParams(clp);
            favoriteButton.setOnClickListener(view -> onFavoriteClicked(favoriteButton, view));
            linearLayout.addView(favoriteButton);

            btn = createIconButton(context, Symbol.Plus);
            btn.setLayoutParams(clp);
            btn.setOnClickListener(this::onAddClicked);
            linearLayout.addView(btn);

            btn = createIconButton(context, Symbol.Info);
            btn.setLayoutParams(clp);
            btn.setOnClickListener(this::onInfoClicked);
            linearLayout.addView(btn);

            btn = createIconButton(context, Symbol.VolumeUp);
            btn.setLayoutParams(clp);
            btn.setOnClickListener(this::onSpeakClicked);
            linearLayout.addView(btn);


        }

        /**
         * A flagged record hides the row and returns early, leaving item and the texts from the
         * earlier binding unchanged.
         */
        public void bind(TrainingItem item, RecordItem recordItem) {
            if (recordItem.flag) {
                setVisibility(GONE);
                return;
            }

            // A recycled view may still carry a horizontal offset or a hidden state from an
            // earlier row, so both are reset before new content is shown.
            if (getTranslationX() != 0) {
                setTranslationX(0);
            }

            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }

            this.item = item;

            removeActions();

            // The word in nativeLang is shown first and the other word second. A German first word
            // gets the article from getDeArticle put in front of it, or nothing when that returns
            // null.
            if (item != null) {
                if (nativeLang.equals(item.getLangCode1())) {
                    if ("de".equals(item.getLangCode1())) {
                        String article = Dictionary.getDeArticle(context, item.getWord1());
                        primaryText.setText((article != null ? article : "") + item.getWord1());
                    } else {
                        primaryText.setText(item.getWord1());
                    }

                    secondaryText.setText(item.getWord2());
                } else {
                    if ("de".equals(item.getLangCode2())) {
                        String article = Dictionary.getDeArticle(context, item.getWord2());
                        primaryText.setText((article != null ? article : "") + item.getWord2());
                    } else {
                        primaryText.setText(item.getWord2());
                    }

                    secondaryText.setText(item.getWord1());
                }
            } else {
                primaryText.setText("");
                secondaryText.setText("");
            }

            this.scoreBars.setRecordItem(recordItem);
        }

        /**
         * The two words share one LayoutParams with weight 1 each in a weight-2 row, so they split
         * the width evenly. Their text size is the preferred font size plus 2.
         */
        WordRowView(Context context) {
            super(context, 1);

            LinearLayout.LayoutParams clp;

            clp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            clp.setMargins(spacing * 2, 0, 0, 0);
            clp.weight = 1f;

            primaryText = new TextView(context);
            primaryText.setTextSize(Prefs.getFontSize() + 2);
            primaryText.setTextColor(Theme.primaryTextColor());
            primaryText.setLayoutParams(clp);

            secondaryText = new TextView(context);
            secondaryText.setTextSize(Prefs.getFontSize() + 2);
            secondaryText.setTextColor(Theme.secondaryTextColor());
            secondaryText.setLayoutParams(clp);


            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setWeightSum(2);

            linearLayout.addView(primaryText);
            linearLayout.addView(secondaryText);
            content.addView(linearLayout);

            // add score bars...
            clp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The score bars sit beneath the words, inset 40 dp on both sides.
            clp.setMargins(Dimens.dpToPx(WordListScreen.this.context, 40), spacing,  Dimens.dpToPx(WordListScreen.this.context, 40), spacing);

            scoreBars = new ScoreBarGroup(context);
            scoreBars.setLayoutParams(clp);
            content.addView(scoreBars);
        }
    }

    /**
     * Four column titles of weight 1 each, in the same order as ScoreBarGroup's bars.
     */
    public static class CountsHeader extends LinearLayout {
        public CountsHeader(Context context, int color) {
            super(context);

            LayoutParams clp;
            String[] labels = new String[]{"readingCounts", "writingCounts", "listeningCounts", "speakingCounts"};

            setOrientation(LinearLayout.HORIZONTAL);
            setWeightSum(4);

            clp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            clp.weight = 1f;
            clp.width = 0;
            clp.setMargins(Dimens.dpToPx(context, 3), 0, 0, 0);

            for (int i = 0; i < 4; i++) {
                TextView label = new TextView(context);
                label.setTextColor(color);
                label.setTextSize(15);
                label.setLayoutParams(clp);
                label.setSingleLine(true);
                label.setText(Strings.get(context, labels[i]));

                addView(label);
            }
        }
    }

    /**
     * The order of steps matters: filter must exist before the filter button can open the popup,
     * and wordList needs its adapter before refreshDialog inspects it.
     */
    public WordListScreen(Activity activity) {
        super(activity, false, true, false);

        this.nativeLang = getAdProvider().getFirstLanguage().getCode();
        // Views and database lookups use the application context. Only AddWordView,
        // SearchResultPanel and the upsell view are given the activity.
        this.context = activity.getApplicationContext();

        this.filter = new FilterState();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout headerLayout = new CountsHeader(context,
                Theme.textColor);
        headerLayout.setLayoutParams(params);

        getContentArea().addView(headerLayout);


        final WordListScreen instance = this;

        View filterButton = createIconButton(Symbol.Filter);
        filterButton.setOnClickListener(view -> instance.showFilterDialog(view));


        this.wordList = new ListView(context);
        this.wordList.setDividerHeight(0);
        this.wordList.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // All records are loaded once here; later filtering works only on this list and its copy.
        this.wordList.setAdapter(new WordListAdapter(
                TrainingRecordDatabase.getInstance(this.context).getAllRecords()));

        this.wordList.setOnItemClickListener(WordListScreen::onItemClick);

        getContentLayout().addView(this.wordList);

        // Without premium access the upsell view is shown, and refreshDialog is not called here.
        if (!Prefs.hasPremiumAccess()) {
            new PremiumUpsellView(this.activity, this.activity.getClass()).attachTo(getRootLayout());
        } else {
            refreshDialog();
        }
    }

    /**
     * Only WordRowView rows respond: the tap calls showActions on the tapped row.
     */
    private static void onItemClick(AdapterView parent, View view, int position, long id) {
        if (view instanceof WordRowView) {
            ((WordRowView) view).showActions();
        }
    }

    /**
     * A state equal to the current one is ignored. Otherwise it is stored, the adapter is
     * refiltered, and refreshDialog shows the empty view if no record passes.
     */
    void applyFilter(FilterState filterState) {
        if (!this.filter.matches(filterState)) {
            this.filter = filterState;

            if (this.wordList.getAdapter() != null) {
                ((WordListAdapter)this.wordList.getAdapter()).setFilter(this.filter);
                refreshDialog();
            }
        }
    }
}
