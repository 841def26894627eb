/*
 * Provides a tappable card row with a circle symbol and a one-line label that acts as a checkable
 * choice. The first tap checks it and reports onItemChanged with fromUser true; a tap on a row
 * that is already checked reports onItemClicked instead, so the row works as select-then-confirm.
 * setChecked and toggle report their changes with fromUser false. setState recolours and resizes
 * the row for a correct or wrong answer, and setLabel resets it to the empty look.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Animations;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;
import app.icon.IconView;
import app.icon.Symbol;

class CheckableItemView extends LinearLayout implements Checkable {

    private final TextView symbolView;
    private final TextView labelView;
    private boolean checked = false;
    /**
     * Current answer state; it starts Empty and setLabel resets it to Empty.
     */
    private AnswerState state = AnswerState.Empty;

    // Listener
    private ItemListener listener;
    /**
     * Text given to setLabel and returned by getLabel; null until it is set.
     */
    private String label;

    public CheckableItemView(Context context) {

        super(context);

        // Create a rounded drawable
        GradientDrawable drawable = new GradientDrawable();
        // 5 dp serves as the corner radius and as the unit for the symbol margins.
        int radius = Dimens.dpToPx(context, 5);

        // 3 dp serves as the symbol's side padding and as the card elevation.
        int padding = Dimens.dpToPx(context, 3);

        // Card background with elevation shadow
        drawable.setColor(Theme.getCardColor());
        drawable.setCornerRadius(radius);

        setBackground(drawable);
        setClipToPadding(false);
        setElevation(padding);

        // Horizontal layout
        setOrientation(LinearLayout.HORIZONTAL);

        // Make clickable
        setClickable(true);

        // Layout
        LinearLayout.LayoutParams symbolLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        symbolLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Left margin is twice the radius and the other sides one radius each. The label reuses
        // this same params object, so both views get identical margins and vertical centring.
        symbolLayoutParams.setMargins(radius * 2, radius, radius, radius);

        // Symbol
        symbolView = new TextView(context);
        // The symbol uses the icon typeface at 10 sp above the user's font size setting.
        symbolView.setTextSize(Prefs.getFontSize() + 10);
        symbolView.setTextColor(Theme.getTextColor());
        symbolView.setTypeface(IconView.loadTypeface(context));
        symbolView.setLayoutParams(symbolLayoutParams);
        symbolView.setPadding(padding, 0, padding, 0);
        symbolView.setText(Symbol.CircleEmpty.text);

        // Label
        labelView = new TextView(context);
        labelView.setTextSize(Prefs.getFontSize() + 4);
        labelView.setTextColor(Theme.getTextColor());
        labelView.setLayoutParams(symbolLayoutParams);
        labelView.setIncludeFontPadding(false);
        labelView.setSingleLine(true);

        addView(symbolView);
        addView(labelView);

        // register listener
        setOnClickListener(this::onItemClick);
        setOnTouchListener(this::onItemTouch);
    }

    /**
     * A tap never unchecks the row; once it is checked, further taps go to onItemClicked.
     */
    private void onItemClick(View view) {
        if (!checked) {
            checked = true;
            updateState(true);
        } else {
            if (listener != null)
                listener.onItemClicked(this);
        }
    }

    /**
     * Applies a 97% press-scale effect and returns false so the event still reaches the click
     * listener.
     */
    private boolean onItemTouch(View view, MotionEvent motionEvent) {
        Animations.scaleOnTouch(this, motionEvent, .97f, .97f);
        return false;
    }

    /**
     * Draws a filled or an empty circle from checked, then notifies the listener; fromUser
     * separates taps from programmatic changes.
     */
    private void updateState(boolean fromUser) {
        // show new state
        symbolView.setText((checked ? Symbol.Circle : Symbol.CircleEmpty).text);
        // notify listener
        if (listener != null)
            listener.onItemChanged(this, checked, fromUser);
    }

    // Listener
    public interface ItemListener {
        void onItemClicked(CheckableItemView sender);
        void onItemChanged(CheckableItemView sender, boolean checked, boolean fromUser);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean b) {
        // Only a real change redraws the symbol and notifies, so setting the same value twice is
        // silent.
        if (checked != b) {
            checked = b;
            updateState(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled row fades both the symbol and the label to 70% opacity.
        labelView.setAlpha(enabled ? 1f : .7f);
        symbolView.setAlpha(!enabled ? .7f : 1f);
    }

    @Override
    public void toggle() {
        // Unlike setChecked, this always flips the value and notifies.
        checked = !checked;
        updateState(false);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String word) {
        this.label = word;
        labelView.setText(word);
        // Clears any earlier correct or wrong styling along with the new text.
        setState(AnswerState.Empty);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setState(AnswerState _status) {

        this.state = _status;

        // Correct enlarges the label by 3 sp and Wrong shrinks it by 2 sp relative to normal; with
        // a font size of 16 that gives 20 normal, 23 correct and 18 wrong. Only Empty resets the
        // symbol glyph, and the other states keep the circle the checked state drew.
        switch (state) {
            case Empty:
                symbolView.setText(Symbol.CircleEmpty.text);
                symbolView.setTextColor(Theme.getTextColor());
                labelView.setTextColor(Theme.getTextColor());
                labelView.setTextSize(Prefs.getFontSize() + 4);
                break;
            case Correct:
                symbolView.setTextColor(Theme.correctColor);
                labelView.setTextColor(Theme.correctColor);
                labelView.setTextSize(Prefs.getFontSize() + 7);
                break;
            case Wrong:
                symbolView.setTextColor(Theme.wrongColor);
                labelView.setTextColor(Theme.wrongColor);
                labelView.setTextSize(Prefs.getFontSize() + 2);
                break;
        }
    }
}
