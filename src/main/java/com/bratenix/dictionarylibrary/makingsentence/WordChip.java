/*
 * A tappable word tile with a rounded card background, text sized from the font-size preference in
 * pixels, and a scale-and-fade touch effect. It carries a location flag for the row that holds it
 * and a width estimate that WordFlowLayout uses to decide wrapping.
 */
package com.bratenix.dictionarylibrary.makingsentence;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.Animations;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

public class WordChip extends AppCompatTextView {
    private int location;
    private final int textSize;
    private final int padding;

    /**
     * Returns false so the touch is not consumed and the click listener still receives the tap.
     */
    private boolean handleTouch(View view, MotionEvent e) {
        Animations.scaleOnTouch(WordChip.this, e, 0.95f, 0.95f);
        Animations.applyTouchAlpha(WordChip.this, e, 0.9f);
        return false;
    }

    public WordChip(Context context) {
        super(context);
        textSize = Dimens.dpToPx(context, Prefs.getFontSize());
        padding = Dimens.dpToPx(context, 3);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Theme.cardBackground());
        gradientDrawable.setCornerRadius(padding);
        setGravity(Gravity.CENTER);
        setBackground(gradientDrawable);
        setTextColor(Theme.textColor());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setIncludeFontPadding(true);
        setPadding(padding * 5, padding, padding * 5, padding);
        setOnTouchListener(this::handleTouch);
    }

    // Estimated width from the text length, without measuring the view
    public int getCalcutedWidth() {
        // Uses integer arithmetic: half the text size per character plus eleven paddings. Example:
        // textSize 48 and padding 9 with "cat" give 24 * 3 + 99 = 171. Null text counts as one
        // character.
        return textSize / 2 * (getText() == null ? 1 : getText().length()) + padding * 11;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }
}
