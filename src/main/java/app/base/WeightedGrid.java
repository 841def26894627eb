/*
 * Lays views out in a grid: a vertical LinearLayout of horizontal row LinearLayouts, where rows
 * share the height equally through weights and each item's width is its weight against a row
 * weight sum of itemsPerRow. addView fills the first row that has free weight, and reflow inserts
 * at a flat index and pushes overflow down row by row. The lookup methods convert between flat
 * indexes and row positions by walking the rows in order. Rows are only ever added, never removed.
 */
package app.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class WeightedGrid {
    private final LinearLayout rowsContainer;
    private final Context context;
    /**
     * Row capacity in weight units; with unit weights it is the number of items a row holds.
     */
    private int itemsPerRow = 1;
    private final LinearLayout.LayoutParams rowParams;
    /**
     * Number of rows requested; the container's weight sum equals it, so rows of weight 1 split
     * the height evenly.
     */
    private int rowCount = 1;

    public WeightedGrid(Context context) {
        this.context = context;
        rowsContainer = new LinearLayout(context);
        rowsContainer.setOrientation(LinearLayout.VERTICAL);
        rowsContainer.setWeightSum(rowCount);
        rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rowParams.weight = 1;
        final LinearLayout row = new LinearLayout(context);
        row.setWeightSum(itemsPerRow);
        row.setLayoutParams(rowParams);
        rowsContainer.addView(row);
    }

    private void addRow() {
        setRowCount(rowCount + 1);
    }

    /**
     * Views that already carry LinearLayout params only get their weight changed, keeping their
     * width and margins. Other views get fresh params with width 0, so their width comes purely
     * from the weight, and margins of dp on all sides.
     */
    private void applyWeight(View view, int weight, int dp) {
        if (view.getLayoutParams() != null && view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = weight;
            params.width = 0;
            params.setMargins(dp, dp, dp, dp);
            view.setLayoutParams(params);
        }
    }

    /**
     * Uses the first row that is empty or whose weights sum below itemsPerRow, appending there.
     * For example, with itemsPerRow 3 and a row holding two views of weight 1, the sum 2 gives
     * position 2. If every row is full, a new row is added and the view goes at its start.
     */
    public void addView(View view, int dp) {
        LinearLayout row;
        float sum;
        int i = 0, j, position = 0;
        boolean found = false;
        while (i < rowsContainer.getChildCount()) {
            row = (LinearLayout) rowsContainer.getChildAt(i);

            if (row.getChildCount() == 0) {
                position = 0;
                found = true;
                break;
            }
            //calc row weights
            sum = 0;
            for (j = 0; j < row.getChildCount(); j++) {
                sum += ((LinearLayout.LayoutParams) row.getChildAt(j).getLayoutParams()).weight;
            }
            if (sum < itemsPerRow) {
                position = (int) sum;
                found = true;
                break;
            }
            i++;
        }
        if (!found) {
            addRow();
            position = 0;
            i = rowCount - 1;
        }
        placeView(view, i, position, 1, dp);
    }

    /**
     * Inserts at flat index childIndex, treating every earlier row as full: with itemsPerRow 3,
     * index 7 maps to row 2, position 1. From that row down, any row now holding more than
     * itemsPerRow views passes the view at index itemsPerRow to the start of the next row,
     * creating that row if needed, so one insertion can ripple to the last row.
     */
    public void reflow(View view, int childIndex, int dp) {
        LinearLayout row;
        int rowNo = childIndex / itemsPerRow, position = childIndex % itemsPerRow, j;
        View lastInRow;
        placeView(view, rowNo, position, 1, dp);
        for (int i = rowNo; i < rowsContainer.getChildCount(); i++) {
            row = (LinearLayout) rowsContainer.getChildAt(i);
            j = row.getChildCount();
            if (j > itemsPerRow) {
                //move the overflowing item to the start of the next row
                lastInRow = row.getChildAt(itemsPerRow);
                row.removeView(lastInRow);
                placeView(lastInRow, i + 1, 0, 1, dp);
            }
        }
    }

    /**
     * Adds at most one row, so rowNo may be past the last row by one only. The row's weight sum
     * becomes its total weight capped at itemsPerRow, so a partly filled row spreads its views
     * over the full width; two unit weights with itemsPerRow 3 give a sum of 2, half the width
     * each.
     */
    public void placeView(View view, int rowNo, int position, int weight, int dp) {
        applyWeight(view, weight, dp);
        if (rowNo > rowsContainer.getChildCount() - 1) setRowCount(rowCount + 1);
        LinearLayout row = (LinearLayout) rowsContainer.getChildAt(rowNo);
        row.addView(view, position);
        //calc row weights
        float sum = 0;
        for (int i = 0; i < row.getChildCount(); i++) {
            sum += ((LinearLayout.LayoutParams) row.getChildAt(i).getLayoutParams()).weight;
        }
        row.setWeightSum(sum < itemsPerRow ? sum : itemsPerRow);
    }

    /**
     * Returns the view's position within its own row, not a flat index; indexOfChild2 gives the
     * flat one.
     */
    public int getChildIndex(View view) {
        LinearLayout row;
        for (int i = 0; i < rowsContainer.getChildCount(); i++) {
            row = (LinearLayout) rowsContainer.getChildAt(i);
            if (row.indexOfChild(view) != -1) return row.indexOfChild(view);
        }
        return -1;
    }

    public View getView() {
        return this.rowsContainer;
    }

    /**
     * Steps through the rows in order, so index is a flat position across all rows; returns null
     * when index is past the last view.
     */
    public View getChildAt(int index) {
        LinearLayout row;
        for (int i = 0; i < rowsContainer.getChildCount(); i++) {
            row = (LinearLayout) rowsContainer.getChildAt(i);
            if (index < row.getChildCount()) return row.getChildAt(index);
            else index -= row.getChildCount();
        }
        return null;
    }

    /**
     * Returns null for a row or position past the end.
     */
    public View getChildAt(int rowNo, int pos) {
        if (rowNo > rowsContainer.getChildCount() - 1) return null;
        LinearLayout row = (LinearLayout) rowsContainer.getChildAt(rowNo);
        if (row == null) return null;
        if (pos > row.getChildCount() - 1) return null;
        return row.getChildAt(pos);
    }

    public int getChildCount2() {
        int count = 0;
        for (int i = 0; i < rowsContainer.getChildCount(); i++) {
            count += ((LinearLayout) rowsContainer.getChildAt(i)).getChildCount();
        }
        return count;
    }

    public int indexOfChild2(View view) {
        LinearLayout row;
        int count = 0;
        for (int i = 0; i < rowsContainer.getChildCount(); i++) {
            row = (LinearLayout) rowsContainer.getChildAt(i);
            if (row.indexOfChild(view) != -1) return count + row.indexOfChild(view);
            count += row.getChildCount();
        }
        return -1;
    }

    /**
     * Empties every row but keeps the rows themselves and rowCount.
     */
    public void removeAllViews2() {
        for (int i = 0; i < rowsContainer.getChildCount(); i++) {
            ((LinearLayout) rowsContainer.getChildAt(i)).removeAllViews();
        }
    }

    public int rowOf(View view) {
        for (int i = 0; i < rowsContainer.getChildCount(); i++) {
            if (((LinearLayout) rowsContainer.getChildAt(i)).indexOfChild(view) != -1) return i;
        }
        return -1;
    }

    /**
     * Sets every existing row's weight sum to c whatever its contents; placeView later recomputes
     * the sum only for the row it touches.
     */
    public void setItemsPerRow(int c) {
        this.itemsPerRow = c;
        for (int i = 0; i < rowsContainer.getChildCount(); i++) {
            ((LinearLayout) rowsContainer.getChildAt(i)).setWeightSum(c);
        }
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        this.rowsContainer.setLayoutParams(params);
    }

    /**
     * Only grows: a smaller c lowers the container's weight sum but removes no rows. New rows all
     * share the single rowParams object.
     */
    public void setRowCount(int c) {
        this.rowCount = c;
        LinearLayout row;
        rowsContainer.setWeightSum(c);
        while (c > rowsContainer.getChildCount()) {
            row = new LinearLayout(context);
            row.setWeightSum(itemsPerRow);
            row.setLayoutParams(rowParams);
            rowsContainer.addView(row);
        }
    }
}
