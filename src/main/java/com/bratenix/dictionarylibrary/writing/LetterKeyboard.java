package com.bratenix.dictionarylibrary.writing;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;

import app.util.Dimens;

/// <summary>
/// A keyboard panel that displays interactive letter buttons based on a list of characters.
/// Exposes an OnLetterClickListener callback for the parent view.
/// </summary>
public class LetterKeyboard extends LinearLayout {

    private final Context context;
    private String targetText;
    private View.OnClickListener letterListener;

    private final OnClickListener internalClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (letterListener != null) {
                letterListener.onClick(view);
            }
        }
    };

    private ArrayList letters;

    public LetterKeyboard(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public void setOnLetterClickListener(View.OnClickListener listener) {
        this.letterListener = listener;
    }

    /// <summary>
    /// Extracts unique characters from the answer text and rebuilds the keyboard if the text has changed.
    /// </summary>
    void setTargetText(String value) {
        if (value == null || value.equals(targetText)) return;
        targetText = value;

        // Collect unique non-space characters from the target text
        ArrayList uniqueChars = new ArrayList<Character>();
        for (char c : targetText.toCharArray()) {
            Character boxed = c;
            if (!uniqueChars.contains(boxed) && boxed != ' ') {
                uniqueChars.add(boxed);
            }
        }

        setChars(uniqueChars);
    }

    public void setChars(ArrayList<Character> value) {
        letters = value;
        Collections.sort(letters); // alphabetical order
        rebuildButtons();
    }

    /// <summary>
    /// Returns the total number of buttons on the keyboard.
    /// </summary>
    public int getButtonsCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            count += ((ViewGroup) getChildAt(i)).getChildCount();
        }
        return count;
    }

    /// <summary>
    /// Returns the button at the given global index across all rows.
    /// </summary>
    public LetterButton getButtonAt(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup row = (ViewGroup) getChildAt(i);
            if (index < row.getChildCount()) {
                return (LetterButton) row.getChildAt(index);
            }
            index -= row.getChildCount();
        }
        return null;
    }

    /// <summary>
    /// Clears the existing buttons and creates fresh ones based on the current letter set.
    /// Letters after the sixth go to a second row.
    /// </summary>
    public void rebuildButtons() {
        removeAllViews();

        if (letters == null) return;

        final int lettersPerRow = 6;
        final int buttonDim = Dimens.dpToPx(context, 50f);
        final int hPad = Dimens.dpToPx(context, 3f);
        final int vPad = Dimens.dpToPx(context, 5f);

        LinearLayout.LayoutParams rowParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams buttonParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(hPad, vPad, hPad, vPad);
        buttonParams.height = buttonDim;
        buttonParams.width = buttonDim;

        LinearLayout firstRow = new LinearLayout(context);
        firstRow.setOrientation(HORIZONTAL);
        firstRow.setLayoutParams(rowParams);
        addView(firstRow);

        LinearLayout secondRow = null;
        if (letters.size() > lettersPerRow) {
            secondRow = new LinearLayout(context);
            secondRow.setOrientation(HORIZONTAL);
            secondRow.setLayoutParams(rowParams);
            addView(secondRow);
        }

        for (int i = 0; i < letters.size(); i++) {
            LetterButton btn = new LetterButton(context);
            btn.setLetter((Character) letters.get(i));
            btn.setLayoutParams(buttonParams);
            btn.setOnClickListener(internalClickListener);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (buttonDim * 0.7f));
            btn.setElevation(hPad);

            if (i > 5 && secondRow != null) secondRow.addView(btn);
            else firstRow.addView(btn);
        }
    }
}
