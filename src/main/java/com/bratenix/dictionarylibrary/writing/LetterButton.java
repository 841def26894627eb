/*
 * A rounded, centred button that shows one letter. Touch down or move switches the background to
 * the pressed colour and shrinks the button to 95%. Touch up or cancel restores the normal colour
 * and scale. setEnabled repaints it grey with faded text while disabled.
 */
package com.bratenix.dictionarylibrary.writing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.util.Dimens;
import app.util.Theme;

public class LetterButton extends TextView {

    private final int normalColor;
    private final int pressedColor;
    private char letter;

    public LetterButton(Context context) {
        super(context);

        normalColor = Theme.getButtonColor();
        pressedColor = Theme.getButtonPressedColor();

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(normalColor);
        gd.setCornerRadius(Dimens.dpToPx(context, 5f));

        setGravity(Gravity.CENTER);
        setTextColor(Theme.getTextColor());
        setBackground(gd);
        setIncludeFontPadding(false);

        // The touch handler only changes the look and returns false, so the view's own click
        // handling still runs and the click listener set by the keyboard still fires.
        setOnTouchListener(this::handleTouch);
    }

    private boolean handleTouch(View v, MotionEvent event) {
        // The cast assumes the background is still the GradientDrawable made in the constructor.
        // Changing its colour here changes what is drawn.
        GradientDrawable gd = (GradientDrawable) getBackground();
        if (gd != null) {
            float scale = 1f;

            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                gd.setColor(pressedColor);
                scale = 0.95f;
                setScaleX(scale);
                setScaleY(scale);
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                gd.setColor(normalColor);
                scale = 1f;
                setScaleX(scale);
                setScaleY(scale);
            }
        }
        // Returning false leaves the event unconsumed. Returning true would stop click delivery.
        return false;
    }

    public char getLetter() {
        return letter;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        GradientDrawable gd = (GradientDrawable) getBackground();
        if (gd == null) return;

        int color;
        if (enabled) {
            color = normalColor;
            setTextColor(Theme.getTextColor());
        } else {
            setTextColor(Theme.withAlpha(145, Theme.getTextColor()));
            // Disabled buttons get a fixed semi-transparent grey (alpha 120 of 255) instead of a
            // theme colour. Enabling again restores normalColor.
            color = Color.argb(120, 120, 120, 120);
        }
        gd.setColor(color);
    }

    public void setLetter(char letter) {
        this.letter = letter;
        // The char is kept in its own field so getLetter returns it without reading back the
        // displayed text.
        setText(String.valueOf(letter));
    }
}
