/*
 * One segment of a word meaning's frequency bar: a small rounded bar in one colour.
 */
package p2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class LevelSegmentView extends View {
    private final GradientDrawable drawable = new GradientDrawable();

    public LevelSegmentView(Context context) {
        super(context);
        drawable.setCornerRadius(context.getResources().getDisplayMetrics().density * 3);
        setBackground(drawable);
    }

    public void setColor(int color) {
        drawable.setColor(color);
    }
}
