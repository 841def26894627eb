/*
 * A plain view painted with a gradient: the bars and segments of the app's progress and rating
 * widgets.
 */
package views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class GradientView extends View {
    private final GradientDrawable drawable = new GradientDrawable();

    public GradientView(Context context) {
        super(context);
        setBackground(drawable);
    }

    public void setColors(int[] colors) {
        drawable.setColors(colors);
    }

    /** Rounds each corner by its own radius: top left, top right, bottom right, bottom left. */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
    }

    public void setStroke(int width, int color) {
        drawable.setStroke(width, color);
    }

    public void setGradientOrientation(GradientDrawable.Orientation orientation) {
        drawable.setOrientation(orientation);
    }
}
