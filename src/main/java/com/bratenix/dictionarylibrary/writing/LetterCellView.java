/*
 * A vertical view that shows one LetterCell as its letter above an underline. setUserLetter writes
 * into that cell object and redraws, so the model and the view stay in step. While the view is
 * selected and enabled, a looping background animation acts as a blinking cursor. Disabling the
 * view stops the blink and colours a typed cell's letter by whether it matches the answer.
 */
package com.bratenix.dictionarylibrary.writing;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Dimens;
import app.util.Theme;

import app.shapes.AdBanner;
import app.shapes.LineSegment;

public class LetterCellView extends LinearLayout {

    private final LetterCell cell;
    private final TextView letterView;
    private final AdBanner underlineView;
    /**
     * This field replaces the View's own selected state. isSelected reports it, and only
     * setIsSelected changes it.
     */
    private boolean selected = false;
    /**
     * The animator is null until the cell is first selected while enabled. After that it is
     * created once and reused.
     */
    private ValueAnimator colorAnimator;

    public LetterCellView(Context context, LetterCell cell, float letterTextSize) {
        super(context);
        this.cell = cell;
        setOrientation(VERTICAL);

        int dp1 = Dimens.dpToPx(context, 1f);

        // Letter TextView
        LinearLayout.LayoutParams letterParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        letterParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The 2 dp bottom margin separates the letter from the underline below it.
        letterParams.setMargins(0, 0, 0, dp1 * 2);

        letterView = new TextView(context);
        letterView.setLayoutParams(letterParams);
        letterView.setTextSize(letterTextSize);
        letterView.setTextColor(Theme.getTextColor());

        // Underline
        LinearLayout.LayoutParams underlineParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        underlineParams.gravity = Gravity.CENTER_HORIZONTAL;
        underlineParams.height = dp1 * 2;
        // The underline width is the text size minus one, taken as dp. For example, a text size of
        // 17 gives a 16 dp line.
        underlineParams.width = Dimens.dpToPx(context, letterTextSize - 1f);

        underlineView = new AdBanner(context);
        // The line runs horizontally from x = 0 to the full pixel width, at height 0.
        underlineView.setCoordinate(new LineSegment(0, 0, underlineParams.width, 0));
        underlineView.setLayoutParams(underlineParams);

        addView(letterView);
        addView(underlineView);
        // Refreshing here makes cells that start prefilled, such as spaces, show their answer at
        // once.
        refreshLetter();
    }

    public LetterCell getLetter() {
        return cell;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (!enabled) {
            // Disabled: stop the animation and color the letter by correctness
            if (colorAnimator != null) colorAnimator.end();
            // After the animation ends, the background is set explicitly so no blended tint is
            // left behind.
            setBackgroundColor(Theme.backgroundColor);

            // Prefilled cells keep the normal text colour, because they were never typed.
            if (cell.isPrefilled()) return;

            // An empty cell holds '\0', so it differs from any real answer letter and shows the
            // wrong colour.
            letterView.setTextColor(cell.getAnswer() == cell.getUserLetter()
                    ? Theme.correctColor
                    : Theme.wrongColor);
        } else {
            letterView.setTextColor(Theme.getTextColor());
        }
    }

    public void setIsSelected(boolean value) {
        selected = value;

        // Deselecting or selecting a disabled cell just stops the blink. A disabled cell never
        // blinks.
        if (!value || !isEnabled()) {
            if (colorAnimator != null) colorAnimator.end();
            setBackgroundColor(Theme.backgroundColor);
            return;
        }

        // Blinking cursor animation while selected
        if (colorAnimator == null) {
            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    Theme.backgroundColor,
                    Theme.withAlpha(20, Theme.getTextColor()));

            // Each pass lasts 500 ms, and REVERSE fades it back, so one full blink takes 1 s and
            // repeats until ended.
            colorAnimator.setDuration(500);
            colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
            colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimator.addUpdateListener(this::applyAnimatedColor);
        }

        colorAnimator.start();
    }

    private void applyAnimatedColor(ValueAnimator animation) {
        // ArgbEvaluator produces the colour as a boxed Integer, which is unboxed here.
        int animatedColor = (Integer) animation.getAnimatedValue();
        setBackgroundColor(animatedColor);
    }

    /// <summary>
    /// Sets the user's typed letter in this cell and refreshes the display.
    /// </summary>
    public void setUserLetter(char value) {
        cell.setUserLetter(value);
        refreshLetter();
    }

    private void refreshLetter() {
        letterView.setText(String.valueOf(cell.getUserLetter()));

        // Spaces never need an underline
        if (cell.getAnswer() == ' ') {
            // INVISIBLE keeps the underline's space in the layout, so a space cell stays as wide
            // as a letter cell.
            underlineView.setVisibility(INVISIBLE);
        }
    }
}
