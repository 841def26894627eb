/*
 * A line with a label and a value, such as an irregular verb's "Past Simple : went" under its
 * dictionary entry: the label in the secondary text colour, the value in the colour given.
 */
package x1;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

public class ColoredLabelView extends TextView {
    private final int color;

    public ColoredLabelView(Context context, int color) {
        super(context);
        this.color = color;

        int spacing = Dimens.dpToPx(context, 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(spacing * 3, spacing, spacing * 3, 0);
        setLayoutParams(params);
        setTextSize(Prefs.getFontSize() - 1);
        setTextIsSelectable(true);
    }

    /** Shows the label followed by the value, and returns this view. */
    public View build(String label, String value) {
        SpannableString text = new SpannableString(label + value);
        text.setSpan(new ForegroundColorSpan(Theme.secondaryTextColor()), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(color), label.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
        return this;
    }
}
