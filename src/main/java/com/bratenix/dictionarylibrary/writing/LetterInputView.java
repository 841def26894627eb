/*
 * Shows a row of letter cells next to a backspace icon and reports every edit through a single
 * listener callback. Typing comes in through onLetterTyped, the icon's click runs onRemoveClicked,
 * and setLetters loads a new set of letters. Each path then reads the row's current user text and
 * passes it on with a change count: 1 for a typed letter, -1 for the icon and 0 for a new set of
 * letters.
 */
package com.bratenix.dictionarylibrary.writing;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Theme;

/**
 * View to display available letters and handle remove (backspace).
 */

public class LetterInputView extends RelativeLayout {

    private final WordRow lettersView;
    private final IconView removeButton;
    private OnTextChangedListener textListener;

    public interface OnTextChangedListener {

        /**
         * letterCount is the signed change, not a total: 1, -1 or 0. correctSoFar is true only
         * when typeLetter returned true, so it is always false after a remove or after setLetters.
         */
        void onTextChanged(String userText, int letterCount, boolean correctSoFar);

    }

    private void onRemoveClicked(View v) {
        lettersView.advanceCursor();
        notifyTextChanged(lettersView.getUserText(), -1, false);
    }

    private void notifyTextChanged(String userText, int letterCount, boolean correctSoFar) {
        // The listener is optional; with none set, changes are dropped and nothing is queued for
        // later.
        if (textListener != null) {
            textListener.onTextChanged(userText, letterCount, correctSoFar);
        }
    }

    public void onLetterTyped(char letter) {
        boolean isCorrect = lettersView.typeLetter(letter);
        notifyTextChanged(lettersView.getUserText(), 1, isCorrect);
    }

    public LetterInputView(Context context) {
        super(context);

        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The row is centered on both axes of the parent rather than placed next to the button, so
        // moving the button does not move the row.
        lp.addRule(CENTER_HORIZONTAL);
        lp.addRule(CENTER_VERTICAL);
        lettersView = new WordRow(context);
        lettersView.setLayoutParams(lp);

        lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The right edge is the starting spot for the button; setDirection moves it for
        // right-to-left layouts.
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        removeButton = new IconView(context);
        removeButton.setSymbol(Symbol.Remove);
        removeButton.setForeground(Theme.getForegroundColor());
        removeButton.setPressedForeground(Theme.withAlpha(120, Theme.getForegroundColor()));
        removeButton.setLayoutParams(lp);
        removeButton.setSize(Dimens.dpToPx(context, 44));
        removeButton.setOnClickListener(this::onRemoveClicked);

        addView(lettersView);
        addView(removeButton);
    }

    public void setDirection(int direction) {
        // Only the RTL value rebuilds the button's params and mirrors the icon. Any other value
        // leaves the button where it already is, and only the row receives the direction.
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            LayoutParams rp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rp.addRule(ALIGN_PARENT_LEFT);
            rp.addRule(CENTER_VERTICAL);
            removeButton.setLayoutParams(rp);
            removeButton.setRotationY(180);
        }
        lettersView.setDirection(direction);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        lettersView.setEnabled(enabled);
        // INVISIBLE hides the button but keeps its space in the layout.
        removeButton.setVisibility(enabled ?
                View.VISIBLE :
                View.INVISIBLE);
    }

    /**
     * Set available letters.
     *
     * @param letters Array of {@link LetterCell} objects.
     */
    public void setLetters(LetterCell[] letters) {
        lettersView.setLetters(letters);
        // Reporting 0 letters with correctSoFar false lets the listener refresh for the new set of
        // letters without counting it as a keystroke.
        notifyTextChanged(lettersView.getUserText(), 0, false);
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.textListener = listener;
    }
}
