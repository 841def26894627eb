package com.bratenix.dictionarylibrary.writing;

import android.content.Context;
import android.widget.LinearLayout;

import app.util.Dimens;
import app.util.Prefs;

/// <summary>
/// A horizontally-laid-out row of LetterCellView items representing a single word.
/// Handles letter entry, cursor movement, and direction (LTR / RTL).
/// </summary>
public class WordRow extends LinearLayout {

    private final Context context;
    private LetterCell[] cells;
    private LetterCellView currentCell;
    private int direction = 0;

    public WordRow(Context context) {
        super(context);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    /// <summary>
    /// The currently active cell that receives the next typed letter.
    /// </summary>
    private void setCurrentCell(LetterCellView value) {
        if (currentCell != null) {
            currentCell.setIsSelected(false);
        }
        currentCell = value;
        if (value != null) {
            currentCell.setIsSelected(true);
        }
    }

    /// <summary>
    /// Returns the user's current input as a string (one char per cell).
    /// </summary>
    public String getUserText() {
        if (cells == null) return null;

        StringBuilder sb = new StringBuilder();
        for (LetterCell cell : cells) {
            sb.append(cell.getUserLetter());
        }
        return sb.toString();
    }

    /// <summary>
    /// Sets the input direction (0 = LTR, 1 = RTL).
    /// </summary>
    public void setDirection(int value) {
        direction = value;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setLetters(LetterCell[] value) {
        setCurrentCell(null);
        removeAllViews();
        cells = value;

        if (value == null || value.length == 0) return;

        // Shrink font size for longer words
        float fontSize = Prefs.getFontSize() + 1;
        if (value.length > 18) fontSize = Prefs.getFontSize() - 3;
        else if (value.length > 15) fontSize = Prefs.getFontSize() - 1;

        int spacing = Dimens.dpToPx(context, 1f);
        LinearLayout.LayoutParams cellParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        cellParams.setMargins(spacing, 0, spacing, 0);

        for (LetterCell html : value) {
            LetterCellView cellView = new LetterCellView(context, html, fontSize);
            cellView.setLayoutParams(cellParams);
            cellView.setEnabled(isEnabled());

            // Auto-focus the first empty, non-prefilled cell
            if (currentCell == null && !html.isPrefilled() && html.getUserLetter() == '\0') {
                setCurrentCell(cellView);
            }

            if (direction == 1) addView(cellView, 0); // RTL: prepend
            else addView(cellView);                   // LTR: append
        }
    }

    /// <summary>
    /// Types a letter into the current cell and advances the cursor.
    /// Returns true if there is no further editable cell to move to.
    /// </summary>
    public boolean typeLetter(char c) {
        if (currentCell == null) return true;

        // Write the letter into the current cell
        currentCell.setUserLetter(c);

        int index = indexOfChild(currentCell);
        LetterCellView nextCell = null;

        if (direction == 1) { // RTL: search left
            if (index > 0) {
                do {
                    index--;
                    LetterCellView next = (LetterCellView) getChildAt(index);
                    if (!next.getLetter().isPrefilled()) nextCell = next;
                } while (nextCell == null && index > 0);
            }
        } else { // LTR: search right
            if (index > -1) {
                do {
                    index++;
                    if (index < getChildCount()) {
                        LetterCellView next = (LetterCellView) getChildAt(index);
                        if (!next.getLetter().isPrefilled()) nextCell = next;
                    }
                } while (nextCell == null && index < getChildCount() - 1);
            }
        }

        setCurrentCell(nextCell);
        return nextCell == null;
    }

    /// <summary>
    /// Moves the cursor back to the previous editable cell and clears it.
    /// With no current cell, moves to the last editable cell and clears it.
    /// </summary>
    public void advanceCursor() {
        if (currentCell == null) {
            focusFirstEmptyCell();
            if (currentCell != null) currentCell.setUserLetter('\0');
            return;
        }

        LetterCellView nextCell = null;
        int index = indexOfChild(currentCell);

        if (direction == 1) { // RTL: move right
            if (index > getChildCount() - 2) return;
            do {
                index++;
                if (index < getChildCount()) {
                    LetterCellView next = (LetterCellView) getChildAt(index);
                    if (!next.getLetter().isPrefilled()) nextCell = next;
                }
            } while (nextCell == null && index < getChildCount() - 1);
        } else { // LTR: move left
            if (index < 1) return;
            do {
                index--;
                LetterCellView next = (LetterCellView) getChildAt(index);
                if (!next.getLetter().isPrefilled()) nextCell = next;
            } while (nextCell == null && index > 0);
        }

        // Without an editable cell to move to, the current cell stays
        if (nextCell != null) setCurrentCell(nextCell);
        if (currentCell != null) currentCell.setUserLetter('\0');
    }

    /// <summary>
    /// Sets the last editable cell of the word as the current cell.
    /// </summary>
    public void focusFirstEmptyCell() {
        LetterCellView firstCell = null;

        if (direction == 1) { // RTL: start from left
            for (int i = 0; i < getChildCount(); i++) {
                LetterCellView next = (LetterCellView) getChildAt(i);
                if (!next.getLetter().isPrefilled()) {
                    firstCell = next;
                    break;
                }
            }
        } else { // LTR: start from right
            for (int i = getChildCount() - 1; i > -1; i--) {
                LetterCellView next = (LetterCellView) getChildAt(i);
                if (!next.getLetter().isPrefilled()) {
                    firstCell = next;
                    break;
                }
            }
        }

        setCurrentCell(firstCell);
    }
}
