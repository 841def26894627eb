package app.menu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.Animations;
import app.util.Dimens;
import app.util.Theme;

public abstract class ActionItemView extends RelativeLayout {
    protected final int unit;
    protected final RelativeLayout iconFrame;
    protected final ImageView icon;
    protected final TextView label;
    protected final LinearLayout container;

    public ActionItemView(Context context, int orientation, boolean hasButton) {
        super(context);

        setClickable(true);

        unit = Dimens.dpToPx(context, 10);

        container = new LinearLayout(context);
        container.setOrientation(orientation);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;

        iconFrame = new RelativeLayout(context);
        iconFrame.setLayoutParams(linearLayoutParams);

        if (hasButton) {
            RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            btnLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btnLP.addRule(RelativeLayout.CENTER_VERTICAL);
            btnLP.height = unit * 6;
            btnLP.width = unit * 6;

            GradientDrawable circleDrawable = new GradientDrawable();
            circleDrawable.setColor(Theme.getAccentColor());
            circleDrawable.setShape(GradientDrawable.OVAL);

            View circle = new View(context);
            circle.setLayoutParams(btnLP);
            circle.setBackground(circleDrawable);

            iconFrame.addView(circle);
        }

        icon = new ImageView(context);
        iconFrame.addView(icon);

        label = new TextView(context);
        label.setSingleLine(true);

        container.addView(iconFrame);
        container.addView(label);

        addView(container);

        setOnTouchListener((v, event) -> {
            onPressStateChanged(event);
            Animations.tiltOnTouch(this, event);
            return false;
        });
    }

    protected void onPressStateChanged(MotionEvent motionEvent) {

    }

    public void setIcon(int resourceId) {
        icon.setImageResource(resourceId);
    }

    public void setText(String text) {
        label.setText(text);
    }

    static class SmallItemView extends ActionItemView {
        public SmallItemView(Context context) {
            super(context, LinearLayout.VERTICAL, false);

            final ViewGroup.MarginLayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lay.setMargins(unit / 3, unit / 2, unit / 3, unit / 2);

            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Theme.shade(Theme.getBackgroundColor(), 0.05f));
            shape.setCornerRadius(Dimens.dpToPx(context, 5));

            container.setBackground(shape);
            container.setElevation(Dimens.dpToPx(context, 3));
            container.setLayoutParams(lay);

            RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            //noinspection SuspiciousNameCombination
            iconLP.setMargins(0, unit * 2, 0, unit);
            iconLP.width = iconLP.height = unit * 4;

            icon.setLayoutParams(iconLP);
            icon.setColorFilter(Theme.getAccentColor());

            LinearLayout.LayoutParams lbLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lbLP.gravity = Gravity.CENTER_HORIZONTAL;
            lbLP.setMargins(0, 0, 0, unit);

            label.setTextSize(13);
            label.setTextColor(Theme.getForegroundColor());
            label.setLayoutParams(lbLP);

        }
    }

    static class ListItemView extends ActionItemView {
        public ListItemView(Context context) {
            super(context, LinearLayout.VERTICAL, false);

            GradientDrawable shape = new GradientDrawable();
            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            shape.setColors(new int[]{
                    Theme.shade(Theme.getAccentColor(), 0.05f),
                    Theme.shade(Theme.getAccentColor(), -0.05f)
            });
            shape.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            shape.setCornerRadius(unit);

            final ViewGroup.MarginLayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lay.setMargins(unit / 2, unit / 2, unit / 2, unit / 2);

            container.setBackground(shape);
            container.setElevation(Dimens.dpToPx(context, 3));
            container.setLayoutParams(lay);

            RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            //noinspection SuspiciousNameCombination
            iconLP.setMargins(0, unit * 2, 0, unit);
            iconLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            iconLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconLP.height = iconLP.width = unit * 5;

            icon.setLayoutParams(iconLP);

            LinearLayout.LayoutParams lbLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lbLP.setMargins(unit, 0, 0, unit);
            lbLP.gravity = Gravity.LEFT;

            label.setTextSize(18);
            label.setTextColor(Theme.accentTextColor);
            label.setLayoutParams(lbLP);
        }
    }

    static class HorizontalItemView extends ActionItemView {
        public HorizontalItemView(Context context) {
            super(context, LinearLayout.HORIZONTAL, true);

            final ViewGroup.MarginLayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lay.setMargins(unit, unit, unit, unit);

            container.setLayoutParams(lay);

            RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconLP.addRule(RelativeLayout.CENTER_VERTICAL);
            iconLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconLP.width = unit * 4;
            iconLP.height = unit * 4;

            icon.setLayoutParams(iconLP);

            LinearLayout.LayoutParams lbLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lbLP.setMargins(unit * 3, 0, 0, 0);
            lbLP.gravity = Gravity.CENTER_VERTICAL;

            label.setTextSize(26);
            label.setTextColor(Theme.getForegroundColor());
            label.setLayoutParams(lbLP);
        }

        @Override
        protected void onPressStateChanged(MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                setBackgroundColor(Theme.withAlpha(20, Theme.getForegroundColor()));
            else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                setBackgroundColor(Theme.defaultBackgroundColor);
        }
    }

    static class CenteredItemView extends ActionItemView {
        public CenteredItemView(Context context) {
            super(context, LinearLayout.VERTICAL, true);

            final ViewGroup.MarginLayoutParams lay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lay.setMargins(unit / 4, unit / 2, unit / 4, unit / 2);

            container.setLayoutParams(lay);

            RelativeLayout.LayoutParams iconLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iconLP.addRule(RelativeLayout.CENTER_VERTICAL);
            iconLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            iconLP.width = unit * 4;
            iconLP.height = unit * 4;

            icon.setLayoutParams(iconLP);

            LinearLayout.LayoutParams lbLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            //noinspection SuspiciousNameCombination
            lbLP.setMargins(0, unit, 0, unit);
            lbLP.gravity = Gravity.CENTER_HORIZONTAL;

            label.setTextSize(14);
            label.setTextColor(Theme.getForegroundColor());
            label.setLayoutParams(lbLP);
        }
    }
}
