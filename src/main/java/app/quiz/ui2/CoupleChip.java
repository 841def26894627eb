/*
 * A checkable text chip used as one card of a matching pair. Clicking toggles its checked state,
 * which restyles it (bold, two points larger, translucent primary colour) and then notifies the
 * listener. It carries a couple string and a question item index that its owner uses to decide
 * whether two checked chips belong together. Disabling it greys it out, and touches run scale and
 * alpha animations without consuming the event.
 */
package app.quiz.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.Animations;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

public class CoupleChip extends AppCompatTextView implements Checkable {
    private CheckedChangeListener listener;
    private final GradientDrawable background;
    private boolean checked;
    private String couple;
    /**
     * The base size is three below the user preference, and the checked state adds two on top of
     * it.
     */
    private float fontSize = Prefs.getFontSize() - 3.0f;
    private final int normalColor = Theme.getPrimaryColor();
    private final int textColor = Theme.foregroundColor;
    private final int checkedColor = Theme.withAlpha(175, Theme.getPrimaryColor());
    private final int disabledColor = Color.argb(111, 111, 111, 111);
    /**
     * Stays -1 until the owner sets it, so reading it earlier gives an invalid list index.
     */
    private int questionItemIndex = -1;

    public interface CheckedChangeListener {
        void onCheckedChanged(CoupleChip chip, boolean isChecked);
    }

    public CoupleChip(Context context) {
        super(context);
        int cornerPx = Dimens.dpToPx(context, 3.0f);
        background = new GradientDrawable();
        background.setColor(normalColor);
        background.setCornerRadius(cornerPx * 2);
        setGravity(Gravity.CENTER);
        setBackground(background);
        setTextColor(textColor);
        setTextSize(fontSize);
        setIncludeFontPadding(false);
        setOnClickListener(this::onClick);
        setOnTouchListener(this::onTouch);
    }

    private void onClick(View v) {
        toggle();
    }

    private boolean onTouch(View v, MotionEvent event) {
        Animations.scaleOnTouch(this, event, 0.95f, 0.95f);
        Animations.applyTouchAlpha(this, event, 0.9f);
        // Returning false leaves the event unconsumed, so the click listener, and with it toggle,
        // still fires.
        return false;
    }

    private void updateAppearance() {
        float size = fontSize;
        if (checked) {
            background.setColor(checkedColor);
            setTypeface(null, Typeface.BOLD);
            size = fontSize + 2.0f;
        } else {
            background.setColor(normalColor);
            setTypeface(null, Typeface.NORMAL);
        }
        setTextSize(size);
        // The listener runs after restyling, on every flip, so a listener that unchecks chips
        // re-enters this method once for each chip it changes.
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public String getCouple() {
        return couple;
    }

    public int getQuestionItemIndex() {
        return questionItemIndex;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The equality guard prevents a notification when nothing changed; toggle has no such
        // guard and always notifies.
        if (this.checked != checked) {
            this.checked = checked;
            updateAppearance();
        }
    }

    public void setCouple(String couple) {
        this.couple = couple;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both branches overwrite the background, so enabling a checked chip shows the normal
        // colour until its next state change.
        if (enabled) {
            background.setColor(normalColor);
            setTextColor(textColor);
        } else {
            background.setColor(disabledColor);
            setTextColor(Theme.withAlpha(128, textColor));
        }
        super.setEnabled(enabled);
    }

    public void setFontSize(float size) {
        // Sets the base size for later restyles; a chip that is checked now shows this size,
        // without the extra two, until it flips.
        fontSize = size;
        setTextSize(size);
    }

    public void setOnCheckedChangedListener(CheckedChangeListener l) {
        listener = l;
    }

    public void setQuestionItemIndex(int index) {
        questionItemIndex = index;
    }

    @Override
    public void toggle() {
        checked = !checked;
        updateAppearance();
    }
}
