/*
 * Not an ad: a thin view that draws one LineSegment, used as a divider or an underline. The line
 * is drawn across the middle of the view's height, in the text colour unless setColor is called.
 */
package app.shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.util.Dimens;
import app.util.Theme;

public class AdBanner extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineSegment segment;

    public AdBanner(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Theme.textColor);
        paint.setStrokeWidth(Dimens.dpToPx(context, 2));
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setCoordinate(LineSegment segment) {
        this.segment = segment;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (segment == null) {
            return;
        }
        // The segment's y values are taken from the vertical centre, so a segment at y 0 runs
        // through the middle of a view only a few pixels high.
        float mid = getHeight() / 2f;
        canvas.drawLine(segment.x1, mid + segment.y1, segment.x2, mid + segment.y2, paint);
    }
}
