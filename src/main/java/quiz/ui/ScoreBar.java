/*
 * Shows a score from 0 to 100 as a coloured bar with the number centred on it, and calls its
 * OnDepletedListener when the score hits zero. Every change goes through setValue, which stores
 * the raw value and lets refresh clamp it, recolour and resize the fill, and update the label. The
 * fill is a GradientView drawn over a full-width outlined back bar. Its width is a share of the
 * bar's measured width and is set again in onSizeChanged for the new width.
 */
package quiz.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.Dimens;
import app.util.Theme;

import views.GradientView;

class ScoreBar extends RelativeLayout {
  public interface OnDepletedListener {
    public void onDepleted();
  }

  /**
   * Lies within 0..100 after each refresh and starts full.
   */
  private int value = 100;
  private final TextView label;
  private final GradientView gradientBar;
  private OnDepletedListener listener;

  public ScoreBar(Context context) {
    super(context);
    int[] colors = new int[2];

    int lineWidth = Dimens.dpToPx(context, 1);
    int r = Dimens.dpToPx(context, 5);

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.height = Dimens.dpToPx(context, 37);

    GradientView backBar = new GradientView(context);
    backBar.setStroke(lineWidth, Theme.foregroundColor());
    backBar.setLayoutParams(lp);
    backBar.setCornerRadii(r, r, r, r);

    lp = new RelativeLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.height = Dimens.dpToPx(context, 37);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

    gradientBar = new GradientView(context);
    gradientBar.setGradientOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
    // The fill runs from the zero colour on the left to the current value's colour on the right.
    colors[0] = colorFor(0);
    colors[1] = colorFor(this.value);
    gradientBar.setColors(colors);
    gradientBar.setStroke(lineWidth, Theme.borderColor);
    gradientBar.setLayoutParams(lp);
    gradientBar.setCornerRadii(r, 0, 0, r);

    RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
    label = new TextView(context);
    label.setTextSize(23);
    label.setText(String.valueOf(this.value));
    label.setTextColor(Theme.foregroundColor());
    label.setLayoutParams(labelParams);

    this.addView(backBar);
    this.addView(gradientBar);
    this.addView(label);
  }

  /**
   * Blue stays at 5, and red plus green always add up to 260: value 100 gives (30, 230, 5), 50
   * gives (130, 130, 5) and 0 gives (230, 30, 5). Callers pass values within 0..100, which refresh
   * ensures.
   */
  private int colorFor(int value) {
    // Shifts from red towards green as the value grows.
    return Color.argb(255, (100 - value) * 2 + 30, value * 2 + 30, 5);
  }

  private void refresh() {
    // Keeps the value within 0..100.
    if (this.value > 100) {
      this.value = 100;
    } else if (this.value < 0) {
      this.value = 0;
    }

    int[] colors = new int[2];
    colors[0] = colorFor(0);
    colors[1] = colorFor(this.value);
    gradientBar.setColors(colors);
    ViewGroup.LayoutParams lp = gradientBar.getLayoutParams();
    // The fill takes the same share of the measured width as value does of 100, so value 40 on a
    // 500-pixel bar gives 200. Before the first measure the measured width is 0, and so is the
    // fill.
    lp.width = (int) (getMeasuredWidth() * ((float) this.value / (float) 100));
    label.setText(String.valueOf(this.value));

    // Score is depleted
    if (this.value == 0 && this.listener != null) {
      // Fires on every refresh that ends at zero, including a repeated setValue(0) or an adjust
      // clamped to zero, so the listener can be called more than once.
      this.listener.onDepleted();
    }
  }

  /**
   * A relative change whose result is clamped: adjust(-8) at 5 ends at 0 and fires onDepleted.
   */
  public void adjust(int v) {
    setValue(this.value + v);
  }

  /**
   * Sets the score value.
   *
   * @param v Value, kept between 0 ~ 100.
   */
  public void setValue(int v) {
    this.value = v;
    refresh();
  }

  public void setListener(OnDepletedListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Resizes the fill for the new width: value 100 on w = 500 gives 496.
    gradientBar.getLayoutParams().width = (int) (w * this.value / 100.0F) - 4;
  }
}
