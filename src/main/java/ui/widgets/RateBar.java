/*
 * Row of equal-width clickable segments used as a rating. Clicking segment i colors segments 0..i
 * as selected and sets the rate to (i+1)/count. setRate maps a fraction back to a segment index
 * and goes through the same selection, so the listener fires on both paths.
 */
package ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import app.util.Theme;
import app.util.Dimens;

import views.GradientView;

/**
 * This class divides parent linear layout and display items with equal size.
 */
public class RateBar extends LinearLayout {
    private final int count;
    private final int[] selectedColors;
    private final int[] unselectedColors;
    private final View.OnClickListener clickListener = this::onSegmentClick;
    private OnRateChangedListener listener;
    private float rate = 0;

    public RateBar(Context context, int count) {
        super(context);

        setOrientation(LinearLayout.HORIZONTAL);
        this.count = count;
        selectedColors = new int[]{Theme.buttonColor(), Theme.buttonShadowColor()};
        unselectedColors = new int[]{Color.argb(255,120,120,120), Color.argb(255,100,100,100)};

        int padding = Dimens.dpToPx(context, 5f);
        LayoutParams rateLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rateLayoutParams.setMargins(Dimens.dpToPx(context, 1f), padding, 0, padding);
        // Weight 1 with wrap_content width splits the spare width equally, and every child reuses
        // this one params object.
        rateLayoutParams.weight = 1;
        rateLayoutParams.height = Dimens.dpToPx(context, 35f);

        for (int i = 0; i < count; i++) {
            GradientView child = new GradientView(context);
            child.setLayoutParams(rateLayoutParams);
            child.setColors(unselectedColors);
            child.setOnClickListener(clickListener);
            // onSegmentClick reads this index back from the tag to pick the segment.
            child.setTag(i);

            // Only the ends are rounded. With count 1, the single segment gets only the
            // first-segment corners.
            if (i == 0)
                child.setCornerRadii(padding, 0, 0, padding);
            else if (i == count - 1)
                child.setCornerRadii(0, padding, padding, 0);

            addView(child);
        }
    }

    private void onSegmentClick(View clickedView) {
        int value = (int) clickedView.getTag();
        selectSegment(value);
    }

    private void selectSegment(int value) {
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientView) getChildAt(i)).setColors(i <= value ? selectedColors : unselectedColors);
        }

        // With count 5, index 2 gives 3/5 = 0.6, and index -1 gives 0.
        rate = (value + 1) / (count * 1.0f);
        if (listener != null)
            listener.onRateChanged(rate);
    }

    public float getRate() {
        return rate;
    }

    public void setOnValueChangedListener(OnRateChangedListener listener) {
        this.listener = listener;
    }

    public void setRate(float rate) {
        this.rate = rate;

        // Truncates the product, and selectSegment then recomputes rate from the chosen segment.
        // Rate 0.5 with count 5 gives (int)2.5 - 1 = 1, so two segments light and the rate becomes
        // 0.4. A rate of 0 gives -1 and selects none, while 1.4 gives 6, which is clamped to 4.
        int value = (int) (rate * count) - 1;
        if (value >= count)
            value = count - 1;
        selectSegment(value);
    }

    public interface OnRateChangedListener {
        void onRateChanged(float rate);
    }
}
