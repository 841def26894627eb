/*
 * Rounded field that wraps a Spinner, with a down-arrow icon at its right edge. A touch-down on
 * the spinner and a click on the arrow both call the optional spinner click listener, and the
 * arrow also opens the spinner itself. Item selections restyle the chosen view's text and are then
 * forwarded to the optional item listener.
 */
package ui.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Theme;
import app.util.Dimens;

public class SpinnerField extends RelativeLayout {
    /**
     * Protected, so subclasses can reach the context and the spinner directly.
     */
    protected final Context context;
    protected final Spinner spinner;
    private View.OnClickListener spinnerClickListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    public SpinnerField(Context context) {
        super(context);
        this.context = context;

        // Style
        GradientDrawable fieldBackground = new GradientDrawable();
        fieldBackground.setColor(Theme.primaryColor);
        fieldBackground.setCornerRadius(Dimens.dpToPx(context, 5f));
        setBackground(fieldBackground);

        // Spinner
        this.spinner = new Spinner(context);
        spinner.setBackgroundColor(Theme.BACKGROUND);
        LayoutParams spinnerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        spinner.setLayoutParams(spinnerLayoutParams);
        spinner.setOnTouchListener(this::onSpinnerTouch);
        // The spinner keeps this wrapper as its listener, so replacing the caller's listener later
        // never drops the restyling.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // instanceof is false for null, so a missing view skips restyling but is still
                // forwarded.
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setTextColor(Theme.textColor);
                    textView.setTextSize(19f);
                }

                if (itemSelectedListener != null)
                    itemSelectedListener.onItemSelected(parent, view, position, id);
            }

            // Nothing is forwarded when the selection clears.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Arrow icon
        LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Right-aligned and vertically centered over the full-width spinner.
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);


        IconView arrowIcon = new IconView(context);
        arrowIcon.setSymbol(Symbol.DirDown);
        arrowIcon.setLayoutParams(iconLayoutParams);
        arrowIcon.setSize(Dimens.dpToPx(context, 36f));

        arrowIcon.setForeground(Theme.textColor);
        arrowIcon.setPressedForeground(Theme.pressedColor);
        arrowIcon.setOnClickListener(this::onArrowClick);

        addView(spinner);
        // Added after the spinner, so RelativeLayout draws the arrow on top of it.
        addView(arrowIcon);
    }

    /**
     * Returns false, so the spinner still receives the touch and handles it as usual. The listener
     * fires on press, before release.
     */
    private boolean onSpinnerTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && spinnerClickListener != null) {
            spinnerClickListener.onClick(v);
        }
        return false;
    }

    private void onArrowClick(View clickedView) {
        // The arrow consumes its own touches, so it opens the spinner explicitly.
        spinner.performClick();
        if (spinnerClickListener != null) {
            spinnerClickListener.onClick(clickedView);
        }
    }

    /**
     * Returns null when the spinner has no selection, such as when it has no adapter.
     */
    public Object getSelectedItem() {
        return spinner.getSelectedItem();
    }

    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }


    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnSpinnerClickListener(OnClickListener listener) {
        this.spinnerClickListener = listener;
    }
}
