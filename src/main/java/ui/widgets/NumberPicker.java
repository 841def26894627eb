/*
 * Multi-digit counter built from one column per decimal place, each with plus and minus buttons
 * that wrap between 0 and 9. Any digit change makes the picker recompute the whole number from all
 * columns and pass it to its single listener. setValue writes digits from the highest place down
 * and notifies once at the end. getValue sums each digit times ten to the power of its column's
 * position.
 */
package ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.icon.SymbolButton;
import app.icon.Symbol;

import app.util.Theme;
import app.util.Dimens;

public class NumberPicker extends LinearLayout {
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private OnValueChangedListener listener;

    public NumberPicker(Context context, final int maxDigit) {
        super(context);

        // Style
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Dimens.dpToPx(context, 26f));
        gradientDrawable.setColor(Theme.panelColor());
        setBackground(gradientDrawable);

        // DigitsContainer
        setOrientation(LinearLayout.HORIZONTAL);

        // Children report their own digit, but the parent ignores it and reports the recomputed
        // total instead.
        OnValueChangedListener listenerOfChildren = this::onChildValueChanged;
        LayoutParams numberLayoutParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Number as child; each new digit goes in front, so the highest position ends up first
        for (int i = 0; i < maxDigit; i++) {
            // Position i is the column's power of ten, so with maxDigit 3 the positions run 0 to
            // 2.
            DigitView digitView = new DigitView(context, i, listenerOfChildren);
            digitView.setLayoutParams(numberLayoutParams);
            addView(digitView, 0);
        }
    }

    private void onChildValueChanged(int digit) {
        notifyValueChanged();
    }

    private void notifyValueChanged() {
        if (listener != null)
            listener.onValueChanged(getValue());
    }

    /**
     * Sums each column's digit times 10^position, so child order does not matter here: digits 1,
     * 2, 3 at positions 2, 1, 0 give 123.
     */
    public int getValue() {
        int value = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof DigitView))
                continue;
            DigitView digitView = (DigitView) child;
            value += digitView.digit * (int) Math.pow(10, digitView.position);
        }
        return value;
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Relies on children being ordered highest position first, so each quotient is a single digit
     * once the higher places are subtracted. With three columns, 457 gives 457/100=4, leaving 57,
     * then 5, leaving 7, then 7. A top quotient above 9, such as 14 from 1457, is wrapped to 0 by
     * setDigit.
     */
    public void setValue(int value) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof DigitView))
                continue;
            DigitView digitView = (DigitView) child;
            int div = (int) Math.pow(10, digitView.position);
            int digit = value / div;
            digitView.setDigit(digit);
            value -= digit * div;
        }
        // Notifies once after all columns are set, and does so even when the value did not change.
        notifyValueChanged();
    }

    /**
     * A digit view combine controls (+, -, label) and set digit, and notify the change of this digit view.
     */
    private static class DigitView extends LinearLayout {
        /**
         * Power of ten this column stands for; it is fixed at construction.
         */
        private final int position;
        private final OnValueChangedListener listener;
        /**
         * Kept in 0..9 by setDigit, and starts at 0 to match the initial label.
         */
        private int digit = 0;
        private final TextView label;

        private DigitView(Context context, int position, OnValueChangedListener listener) {
            super(context);
            this.position = position;
            this.listener = listener;

            setOrientation(LinearLayout.VERTICAL);

            int margin = Dimens.dpToPx(context, 1f);

            LayoutParams buttonLayoutParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(0, margin, 0, margin);
            buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            SymbolButton minus = new SymbolButton(context);
            minus.setSymbol(Symbol.Minus);
            minus.setSize(Dimens.dpToPx(context, 52f));
            minus.setLayoutParams(buttonLayoutParams);
            minus.setFontColor(Theme.primaryColor);
            minus.setBackColor(Theme.buttonColor());
            minus.setOnClickListener(this::onMinusClick);

            SymbolButton plus = new SymbolButton(context);
            plus.setSymbol(Symbol.Plus);
            plus.setSize(Dimens.dpToPx(context, 52f));
            plus.setLayoutParams(buttonLayoutParams);
            plus.setFontColor(Theme.primaryColor);
            plus.setBackColor(Theme.buttonColor());
            plus.setOnClickListener(this::onPlusClick);

            LayoutParams labelLayoutParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            labelLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            label = new TextView(context);
            label.setTextSize(31f);
            label.setTextColor(Theme.primaryColor);
            label.setLayoutParams(labelLayoutParams);
            label.setText(String.valueOf(digit));

            // Plus sits above the label and minus below it, top to bottom.
            addView(plus);
            addView(label);
            addView(minus);
        }

        private void onMinusClick(View clickedView) {
            setDigit(digit - 1);
            // Notifies after setDigit has wrapped the value, so the parent reads the final digit.
            listener.onValueChanged(digit);
        }

        private void onPlusClick(View clickedView) {
            setDigit(digit + 1);
            listener.onValueChanged(digit);
        }

        /**
         * Wraps rather than taking a modulo: any value above 9 becomes 0 and any value below 0
         * becomes 9, so 10 gives 0 and -1 gives 9. It does not notify; the callers do.
         */
        private void setDigit(int newDigit) {
            digit = newDigit;
            if (newDigit > 9)
                digit = 0;
            else if (newDigit < 0)
                digit = 9;
            label.setText(String.valueOf(digit));
        }
    }
}
