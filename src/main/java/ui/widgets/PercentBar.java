/*
 * Horizontal progress bar that stacks a full-size track, a fill whose width is a share of the
 * bar's width, and a centered text label. setPercent clamps its input to 0..100 and resizes the
 * fill. onSizeChanged resizes the fill again from the new width so the share still holds after
 * layout.
 */
package ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.Theme;
import app.util.Dimens;

import views.GradientView;

public class PercentBar extends RelativeLayout {
    private final GradientView track;
    private final GradientView fill;
    private final TextView label;
    /**
     * Stays within 0..100 and starts at 0. The label stays empty until setPercent changes the
     * value.
     */
    private int percent;

    public PercentBar(Context context) {
        super(context);
        int corner = Dimens.dpToPx(context, 5f);

        // Track
        LayoutParams trackLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        track = new GradientView(context);
        track.setLayoutParams(trackLayoutParams);
        track.setColors(new int[]{Theme.makeDarker(Color.argb(255,180,180,180), 0.1f),
                Theme.makeDarker(Color.argb(255,180,180,180), -0.1f)});
        track.setCornerRadii(corner, corner, corner, corner);

        // fill
        LayoutParams fillLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The fill starts empty, matching the initial percent of 0.
        fillLayoutParams.width = 0;
        fill = new GradientView(context);
        fill.setLayoutParams(fillLayoutParams);
        fill.setColors(new int[]{Theme.makeDarker(Theme.accentColor, 0.1f),
                Theme.makeDarker(Theme.primaryColor, -0.1f)});
        fill.setCornerRadii(corner, 0, 0, corner);

        // label
        LayoutParams labelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(CENTER_HORIZONTAL);
        labelLayoutParams.addRule(CENTER_VERTICAL);
        label = new TextView(context);
        label.setTextColor(Theme.textColor);
        label.setTextSize(13f);
        label.setLayoutParams(labelLayoutParams);

        addView(track);
        addView(fill);
        addView(label);
    }

    private void updateFill() {
        int parentWidth = getWidth();
        // A 250 px bar at 45% gives 112.5, which is truncated to 112 px.
        fill.getLayoutParams().width = (int) (parentWidth * percent / 100f);
        label.setText(percent + "%");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        track.getLayoutParams().width = w;
        track.getLayoutParams().height = h;
        fill.getLayoutParams().height = h;
        fill.getLayoutParams().width = (int) (w * percent / 100f);
    }

    /**
     * Out-of-range input is clamped and always redraws, so -5 gives 0 and 150 gives 100. An
     * in-range value equal to the current one returns without touching the fill or the label.
     */
    public void setPercent(int percent) {
        if (percent < 0)
            this.percent = 0;
        else if (percent > 100)
            this.percent = 100;
        else if (percent == this.percent)
            return;
        else
            this.percent = percent;

        updateFill();
    }
}
