/*
 * A plain bar: a View that paints its whole area as one rounded rectangle in a single colour.
 * The statistics bars of the word-list screen and the lesson's progress line use it; they set the
 * colour with setColor and the size through the layout params.
 */
package widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.util.Dimens;

public class ScoreBar extends View {
    private final GradientDrawable shape;

    public ScoreBar(Context context) {
        super(context);
        shape = new GradientDrawable();
        shape.setCornerRadius(Dimens.dpToPx(context, 2));
        setBackground(shape);
    }

    /** Sets the colour the bar is painted in. */
    public void setColor(int color) {
        shape.setColor(color);
        invalidate();
    }
}
