/*
 * A row with a single-line label on the left and a font-icon checkbox glyph on the right,
 * implementing Checkable. A tap reaches handleClick, which toggles the flag. Each change of the
 * flag goes through updateCheckState, which swaps the glyph and then calls the registered
 * listener. Touches also go to Animations.scaleOnTouch, and setEnabled recolours both texts with
 * one disabled colour.
 */
package app.icon;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Animations;
import app.util.Dimens;
import app.util.Theme;

/**
 * A {@link LinearLayout} showing a label and an icon CheckBox.
 */
public class ToggleCheckBox extends LinearLayout implements Checkable {

	private final int textColor = Theme.foregroundColor();
	/**
	 * Fixed at construction as the foreground colour with alpha 150.
	 */
	private final int disabledColor = Theme.withAlpha(150, textColor);

	private final TextView labelView;
	private final TextView iconView;

	private boolean checked = false;
	private OnCheckedChangedListener listener = null;


	public ToggleCheckBox(final Context context)
	{
		super(context);

		int space = Dimens.dpToPx(context, 3);

		GradientDrawable background = new GradientDrawable();
		background.setColor(Theme.adjustBrightness(Theme.surfaceColor(), 0.05f));
		background.setCornerRadius(Dimens.dpToPx(context, 5));
		setBackground(background);

		setClickable(true);
		setOrientation(LinearLayout.HORIZONTAL);

		final LayoutParams layoutText = new LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		// MATCH_PARENT with weight 1 lets the label take all the width the icon leaves, which
		// pushes the icon to the right edge.
		layoutText.weight = 1;
		layoutText.gravity = Gravity.CENTER_VERTICAL;
		layoutText.setMargins(space * 3, space, space, space);

		labelView = new TextView(context);
		labelView.setTextColor(textColor);
		labelView.setLayoutParams(layoutText);
		labelView.setTextSize(20f);
		labelView.setSingleLine();
		labelView.setIncludeFontPadding(false);
		addView(labelView);

		final LayoutParams layoutIcon = new LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		layoutIcon.gravity = Gravity.CENTER_VERTICAL;
		// Mirrors the label margins, so both outer edges get 3 units and label and icon end up 2
		// units apart.
		layoutIcon.setMargins(space, space * 3, space * 3, space * 3);

		iconView = new TextView(context);
		iconView.setTextColor(Theme.accentColor());
		iconView.setTypeface(IconView.loadTypeface(context));
		iconView.setLayoutParams(layoutIcon);
		iconView.setTextSize(27f);
		iconView.setIncludeFontPadding(false);
		iconView.setGravity(Gravity.CENTER);
		iconView.setText(Symbol.CheckBoxEmpty.text);
		addView(iconView);
		
		setOnTouchListener(this::handleTouch);
		setOnClickListener(this::handleClick);
	}


	private boolean handleTouch(final View view, final MotionEvent event)
	{
		Animations.scaleOnTouch(this, event, 0.97f, 0.97f);
		return false; // Let the view handle the event too.
	}


	private void handleClick(final View source)
	{
		toggle();
	}


	private void updateCheckState()
	{
		iconView.setText(
			(checked ? Symbol.CheckBoxChecked : Symbol.CheckBoxEmpty).text
		);
		// The listener runs after the glyph is updated, so it sees the new icon and state.
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
	}


	@Override public boolean isChecked()
	{
		return checked;
	}


	@Override public void setChecked(final boolean b)
	{
		// Only a real change calls updateCheckState, so setting the same value never notifies the
		// listener.
		if (checked != b) {
			checked = b;
			updateCheckState();
		}
	}


	@Override public void setEnabled(final boolean b)
	{
		if (b == isEnabled()) return;

		super.setEnabled(b);
		if (b) {
			// Reads the accent colour again on enabling instead of keeping it in a field.
			iconView.setTextColor(Theme.accentColor());
			labelView.setTextColor(textColor);
		} else {
			iconView.setTextColor(disabledColor);
			labelView.setTextColor(disabledColor);
		}
	}


	public void setOnCheckedChangedListener(final OnCheckedChangedListener listener)
	{
		this.listener = listener;
	}


	public void setText(final String text)
	{
		labelView.setText(text);
	}


	public void setTextSize(final float sizeSp)
	{
		labelView.setTextSize(sizeSp);
	}


	@Override public void toggle()
	{
		// Unlike setChecked, this always flips and always notifies, so each click yields exactly
		// one listener call.
		checked = ! checked;
		updateCheckState();
	}


	public interface OnCheckedChangedListener {
		void onCheckedChanged(final ToggleCheckBox view, final boolean checked);
	}
}
