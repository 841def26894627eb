/*
 * Builds a modal filter dialog from a header row of column labels, two category rows (bookmark and
 * known), and Cancel and Ok buttons inside a rounded card. Each of a category row's three option
 * cells carries an index tag of -1, 0 or 1. A tap sends that tag through the shared static
 * selectOption callback back to the row, which stores it and redraws its checkboxes. restoreState
 * loads a FilterSelection into the rows and shows the dialog. Ok dismisses the dialog and hands
 * the result listener a new FilterSelection built from both rows' current indices.
 */
package app.setup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.BasePopup;

import app.icon.IconButton;
import app.icon.IconView;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Strings;
import app.util.Theme;

public class FilterDialogView extends BasePopup
{

    /**
     * Its selected index becomes bookmarkState of the selection that Ok reports.
     */
    private final FilterRow bookmarkRow;
    /**
     * Its selected index becomes knownState of the selection that Ok reports.
     */
    private final FilterRow knownRow;
    /**
     * Receives the confirmed selection. While it is null, Ok only dismisses the dialog.
     */
    private OnFilterSelectedListener resultListener;

    public FilterDialogView(Context context)
    {
        super(context);

        // region -------- Style + layout --------
        int sidePadding = Dimens.dpToPx(context, 10);
        int spacing = Dimens.dpToPx(context, 5);
        // The panel colour serves both as the button text colour and as the card background below,
        // so the button text matches the card.
        int buttonTextColor = Theme.panel();
        int accentColor = Theme.accent;

        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 against the button bar's weight sum of 2 gives each button half the width. This
        // one LayoutParams object is shared by both buttons, so editing it changes both.
        buttonLayout.weight = 1f;
        buttonLayout.setMargins(spacing, sidePadding, spacing, sidePadding);

        // Ok button
        IconButton okButton = new IconButton(context);
        okButton.setBackColor(accentColor);
        okButton.setFontColor(buttonTextColor);
        okButton.setText(Strings.get(context, "ok"));
        okButton.setSymbol(Symbol.Check);
        okButton.setLayoutParams(buttonLayout);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Dismisses first, then reads the rows' current indices. The rows are not reset,
                // so they keep these picks until setSelectedIndex or restoreState changes them.
                dismiss();

                if (resultListener != null)
                {
                    // This constructor leaves noFilterState at its default of -1.
                    resultListener.onSelected(new FilterSelection(bookmarkRow.getSelectedIndex(), knownRow.getSelectedIndex()));
                }
            }
        });

        // Cancel button
        IconButton cancelButton = new IconButton(context);
        cancelButton.setFontColor(buttonTextColor);
        cancelButton.setBackColor(accentColor);
        cancelButton.setText(Strings.get(context, "cancel"));
        cancelButton.setSymbol(Symbol.Cancel);
        cancelButton.setLayoutParams(buttonLayout);
        cancelButton.setOnClickListener(view ->
        {
            onCancelClicked(view);
        });

        // buttons layout
        LinearLayout.LayoutParams buttonsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsLayout.setMargins(spacing, sidePadding, spacing, sidePadding);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setLayoutParams(buttonsLayout);
        // Cancel is added first, so it sits on the start side and Ok on the end side.
        buttons.setWeightSum(2f);
        buttons.addView(cancelButton);
        buttons.addView(okButton);

        // Container layout
        GradientDrawable containerBackground = new GradientDrawable();
        containerBackground.setColor(buttonTextColor);
        // The corner radius reuses the 10dp side padding.
        containerBackground.setCornerRadius(sidePadding);

        RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The card spans the popup width less 10dp on each side and is centred vertically.
        containerLayout.setMargins(sidePadding, 0, sidePadding, 0);
        containerLayout.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(containerBackground);
        container.setLayoutParams(containerLayout);
        container.setElevation(spacing);
        // endregion

        // ---- rows ----
        OnOptionSelectedListener listener = FilterDialogView::selectOption;

        // header row with the column labels
        FilterRow noFilterRow = new FilterRow(context, "", true);
        // setLabels needs exactly three labels and ignores any other length. The first is plain
        // text; the other two are glyphs drawn in the icon typeface of those header cells.
        noFilterRow.setLabels(new String[]{Strings.get(context, "noFilter"), Symbol.BookmarkEmpty.text, Symbol.Bookmark.text});

        // bookmark row
        bookmarkRow = new FilterRow(context, Strings.get(context, "bookmark"), false);
        bookmarkRow.setRowListener(listener);

        // knowledge row
        knownRow = new FilterRow(context, Strings.get(context, "known"), false);
        knownRow.setRowListener(listener);

        container.addView(noFilterRow);
        container.addView(bookmarkRow);
        container.addView(buttons);

        getContainer().addView(container);
    }

    private void onCancelClicked(View view)
    {
        dismiss();
    }

    /**
     * Static, so it captures no dialog. The row arrives as the sender, and setSelectedIndex both
     * stores the index and redraws that row's checkboxes.
     */
    private static void selectOption(FilterRow senderView, int selectedIndex)
    {
        senderView.setSelectedIndex(selectedIndex);
    }

    public void setResultListener(OnFilterSelectedListener resultListener)
    {
        this.resultListener = resultListener;
    }

    /**
     * Restore UI state then show the dialog.
     */
    public void restoreState(View senderView, FilterSelection state)
    {
        // state must not be null. Both indices are applied before show2, so the dialog opens with
        // those boxes checked. An index outside -1..1, for example 5, checks no box in that row.
        bookmarkRow.setSelectedIndex(state.bookmarkState);
        knownRow.setSelectedIndex(state.knownState);

        show2(senderView);
    }

    // ---- internal types ----

    private interface OnOptionSelectedListener
    {
        void onOptionSelected(FilterRow senderRow, int index);
    }

    /**
     * Callback invoked when the user confirms the selection.
     */
    public interface OnFilterSelectedListener
    {
        void onSelected(FilterSelection selection);
    }

    /**
     * Simple DTO that stores the chosen index for each filter.
     * Default values are -1.
     */
    public static class FilterSelection
    {
        /**
         * All three start at -1, which a row maps to its first option cell, because column j is
         * tagged j - 1.
         */
        private int noFilterState = -1;
        private int bookmarkState = -1;
        private int knownState = -1;

        public int getBookmarkState()
        {
            return bookmarkState;
        }

        public int getNoFilterState()
        {
            return noFilterState;
        }

        public int getKnownState()
        {
            return knownState;
        }

        public boolean isSameAs(FilterSelection selection)
        {
            // Compares field by field, including noFilterState. selection must not be null.
            return noFilterState == selection.noFilterState && bookmarkState == selection.bookmarkState && knownState == selection.knownState;
        }

        public FilterSelection()
        {
        }

        public FilterSelection(int bookmarkState, int knownState)
        {
            // noFilterState keeps its default of -1.
            this.bookmarkState = bookmarkState;
            this.knownState = knownState;
        }

        public void setBookmarkState(int bookmarkState)
        {
            this.bookmarkState = bookmarkState;
        }

        public void setNoFilterState(int noFilterState)
        {
            this.noFilterState = noFilterState;
        }

        public void setKnownState(int knownState)
        {
            this.knownState = knownState;
        }
    }

    // ---- one category row ----
    private static class FilterRow extends LinearLayout
    {
        /**
         * Set by the dialog. While it is null, option taps do nothing.
         */
        private OnOptionSelectedListener rowListener;
        /**
         * Stays 0 (the middle option cell) until setSelectedIndex is called. Until then no
         * checkbox glyph is drawn.
         */
        private int selectedIndex;

        public FilterRow(Context context, String title, boolean isFirstRow)
        {
            super(context);

            int innerMargin = Dimens.dpToPx(context, 5);
            int rowMargin = Dimens.dpToPx(context, 1);

            // rows layout
            LinearLayout.LayoutParams rowsLayout = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            rowsLayout.setMargins(0, rowMargin, 0, rowMargin);

            setOrientation(HORIZONTAL);
            setBackgroundColor(Color.argb(25, 255, 255, 255));
            setLayoutParams(rowsLayout);
            // The weight sum 4.6 is 1 for the title plus 3 × 1.2 for the options. The title takes
            // about 22% of the width and each option about 26%.
            setWeightSum(4.6f);

            // First cell - header
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            headerParams.gravity = Gravity.CENTER_VERTICAL;
            // A width of 0 with a weight lets LinearLayout divide the space purely by weight.
            headerParams.width = 0;
            headerParams.setMargins(innerMargin, 0, innerMargin, 0);
            headerParams.weight = 1f;

            TextView rowLabel = new TextView(context);
            rowLabel.setText(title);
            rowLabel.setTextColor(Theme.textPrimary);
            rowLabel.setTextSize(15f);
            rowLabel.setLayoutParams(headerParams);
            addView(rowLabel);

            // Other cells - options
            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, WRAP_CONTENT);
            optionParams.gravity = Gravity.CENTER_VERTICAL;
            optionParams.width = 0;
            optionParams.weight = 1.2f;
            optionParams.setMargins(Dimens.dpToPx(context, 1), 0, Dimens.dpToPx(context, 1), 0);

            // One listener instance is reused by all three option cells; the view's tag tells
            // which cell was tapped.
            OnClickListener listener = this::onOptionClicked;

            // Adds exactly three option cells after the title, so the row has four children: the
            // title at 0 and the options at 1 to 3.
            for (int j = 0; j < 3; j++)
            {
                TextView option = new TextView(context);
                option.setTextColor(Theme.accent);
                option.setBackgroundColor(Color.argb(25, 255, 255, 255));
                option.setLayoutParams(optionParams);
                option.setPadding(innerMargin, innerMargin*3, innerMargin, innerMargin*3);
                option.setMinHeight(innerMargin*8);
                option.setGravity(Gravity.CENTER);

                if (!isFirstRow)
                {
                    option.setTypeface(IconView.loadTypeface(context));
                    // Tag j - 1 gives -1, 0 and 1. setSelectedIndex maps child i back with i - 2,
                    // so child 1 ↔ -1, child 2 ↔ 0 and child 3 ↔ 1.
                    option.setTag(j - 1);
                    option.setOnClickListener(listener);
                    option.setTextSize(29f);
                }
                else
                {
                    // In the header, the first cell is plain 15sp text. The other two use the icon
                    // typeface at 20sp, smaller than the 29sp checkbox glyphs in category rows.
                    if (j == 0)
                    {
                        option.setTextSize(15f);
                    }
                    else
                    {
                        option.setTypeface(IconView.loadTypeface(context));
                        option.setTextSize(20f);
                    }
                }

                addView(option);
            }
        }

        /**
         * Handler for the "clicked" state of options clicks.
         *
         * @param v Sending View.
         */
        private void onOptionClicked(View v)
        {
            if (rowListener != null)
            {
                // Cells without a tag are ignored.
                if (v.getTag() == null)
                {
                    return;
                }

                // The tag is the Integer set in the constructor, so the cast unboxes it.
                rowListener.onOptionSelected(this, (int) v.getTag());
            }
        }

        public int getSelectedIndex()
        {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex)
        {
            this.selectedIndex = selectedIndex;
            // Starts at 1 to skip the title. Every option cell is rewritten, so exactly one shows
            // a checked box for -1, 0 or 1, and none does otherwise. For example, index 1 checks
            // only child 3.
            for (int i = 1; i < getChildCount(); i++)
            {
                final Symbol chkIcon = selectedIndex == i - 2 ? Symbol.CheckBoxChecked : Symbol.CheckBoxEmpty;
                TextView child = (TextView) getChildAt(i);
                child.setText(chkIcon.text);
            }
        }

        public void setLabels(String[] labels)
        {
            // One label is needed per option cell. Any other length leaves the row unchanged.
            if (labels.length != 3)
            {
                return;
            }

            for (int i = 1; i < getChildCount(); i++)
            {
                TextView child = (TextView) getChildAt(i);
                // Label k goes to child k + 1, skipping the title cell.
                child.setText(labels[i - 1]);
            }
        }

        public void setRowListener(OnOptionSelectedListener rowListener)
        {
            this.rowListener = rowListener;
        }
    }
}
