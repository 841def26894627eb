/*
 * A progress ring: a full ring (the shadow) with an arc drawn over it from the start angle through
 * the sweep angle, and an optional filled disc inside. Angles are in degrees, clockwise from
 * three o'clock, so a start angle of 270 starts at the top. The lesson grid and the lesson's stage
 * wheel show how far a lesson has come with it.
 */
package widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ArcProgressView extends View {
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private float startAngle = 0;
    private float sweepAngle = 0;

    public ArcProgressView(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
    }

    public void setStartAngle(float angle) {
        startAngle = angle;
        invalidate();
    }

    public void setSweepAngle(float angle) {
        sweepAngle = angle;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setShadowWidth(float width) {
        shadowPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
        invalidate();
    }

    /** Colour of the disc inside the ring; transparent unless set. */
    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float inset = Math.max(strokePaint.getStrokeWidth(), shadowPaint.getStrokeWidth()) / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        bounds.set(left, top, left + size - inset * 2, top + size - inset * 2);

        if (Color.alpha(fillPaint.getColor()) != 0)
            canvas.drawOval(bounds, fillPaint);
        if (shadowPaint.getStrokeWidth() > 0)
            canvas.drawOval(bounds, shadowPaint);
        if (sweepAngle != 0 && strokePaint.getStrokeWidth() > 0)
            canvas.drawArc(bounds, startAngle, sweepAngle, false, strokePaint);
    }
}
