/*
 * Lays out word chips as a vertical stack of horizontal rows. A new row starts when a row's
 * estimated width plus the chip would reach 340dp. addChip creates rows on demand, and removing
 * chips leaves emptied rows in place. getChipAt and getMSCount treat all rows as one sequence.
 * Right-to-left rows are read in reverse, so within a row index 0 is the chip added first.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util.Dimens;

public class WordFlowLayout extends LinearLayout {
    private final int maxRowWidth, chipMargin, rowMargin;
    private final Context context;
    // 1 places chips right to left, anything else left to right
    private int direction = 0;

    /**
     * Sums the estimated chip widths plus both side margins of each chip. It does not use measured
     * view sizes, so wrapping follows the WordChip estimate.
     */
    private int measureRowWidth(LinearLayout row) {
        int res = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            res += (chipMargin * 2) + ((WordChip) row.getChildAt(i)).getCalcutedWidth();

        }
        return res;
    }

    public void addChip(WordChip chip) {
        if (getChildCount() == 0)
            addRow();
        int itemWidth = chip.getCalcutedWidth() + (chipMargin * 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(chipMargin, rowMargin, chipMargin, rowMargin);
        chip.setLayoutParams(params);
        // Only the last row, or a row followed by an empty one, is tried. A chip never goes into
        // an earlier row that has a filled row after it. Example: with rows of 3 and 0 chips after
        // removals, row 0 is tried first and then row 1.
        for (int i = 0; i < getChildCount(); i++) {
            if (i >= getChildCount() - 1 || ((LinearLayout) getChildAt(i + 1)).getChildCount() <= 0) {
                LinearLayout row = (LinearLayout) getChildAt(i);
                int rw = measureRowWidth(row);
                // The comparison is strict: a chip that would make the row exactly 340dp wide
                // starts a new row instead.
                if (rw + itemWidth < maxRowWidth) {
                    // Right-to-left rows insert at the front, so the newest chip sits leftmost.
                    if (direction == 1)
                        row.addView(chip, 0);
                    else
                        row.addView(chip);
                    return;
                }
            }
        }
        addRow();
        if (direction == 1)
            ((LinearLayout) getChildAt(getChildCount() - 1)).addView(chip, 0);
        else
            ((LinearLayout) getChildAt(getChildCount() - 1)).addView(chip);
    }

    public void addRow() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout line = new LinearLayout(context);
        line.setLayoutParams(params);
        addView(line);
    }

    /**
     * Walks the rows, subtracting each row's count from the position. Example: with rows of 3 and
     * 2 chips, position 4 gives row 1 at index 1, or index 0 when right to left. Positions past
     * the total return null.
     */
    public WordChip getChipAt(int globalPosition) {
        for (int i = 0; i < getChildCount(); i++) {
            final LinearLayout line = (LinearLayout) getChildAt(i);
            if (globalPosition < line.getChildCount())
                return direction == 1
                        ? (WordChip) line.getChildAt(line.getChildCount() - 1 - globalPosition)
                        : (WordChip) line.getChildAt(globalPosition);
            globalPosition -= line.getChildCount();
        }
        return null;
    }

    /**
     * Empty rows are kept. getMSCount counts them as zero, and addChip can fill them again.
     */
    public void removeChip(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup vg = (ViewGroup) getChildAt(i);
            if (vg.indexOfChild(view) != -1)
                vg.removeView(view);
        }
    }

    public WordFlowLayout(Context context) {
        super(context);
        this.context = context;
        maxRowWidth = Dimens.dpToPx(context, 340);
        chipMargin = Dimens.dpToPx(context, 5);
        rowMargin = Dimens.dpToPx(context, 5);
        setOrientation(VERTICAL);
    }

    public int getDirection() {
        return direction;
    }

    public int getMSCount() {
        int res = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup line = (ViewGroup) getChildAt(i);
            res += line.getChildCount();
        }
        return res;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }


}
