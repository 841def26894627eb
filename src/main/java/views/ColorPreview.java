/*
 * A swatch that shows the colour being picked, inside a border.
 */
package views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ColorPreview extends View {
    private final GradientDrawable drawable = new GradientDrawable();

    public ColorPreview(Context context) {
        super(context);
        setBackground(drawable);
    }

    public void setColor(int color) {
        drawable.setColor(color);
    }

    public void setBorder(int width, int color) {
        drawable.setStroke(width, color);
    }
}
