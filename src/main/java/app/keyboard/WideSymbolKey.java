/*
 * A horizontal key used as one row of the expandable panel: a larger glyph on the left with wide
 * side margins, then a label. Its press, disable and foreground coloring follows the same rules as
 * SymbolKey. The touch handler delegates to updateColors and never consumes the event, so the
 * panel's click listener still receives the tap.
 */
package app.keyboard;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Theme;

public class WideSymbolKey extends LinearLayout implements SymbolView {

	/** The background when the key is not selected */
	private final int normalBackground = Theme.keyBackground;
	/** The text color when the key is not selected */
	private int normalTextColor = Theme.withAlpha(180, Theme.getForegroundColor());
	/** The text color when the key is not enabled */
	private final int disabledTextColor = Theme.withAlpha(80, Theme.getForegroundColor());
	/** The background color when the key is pressed */
	private final int pressedBackground = Theme.withAlpha(120, Theme.getAccentColor());
	/** The text color when the key is pressed */
	private final int pressedTextColor = Theme.getPrimaryColor();

	private Symbol symbol;
	private final TextView labelView;
	private final TextView symbolView;

	public WideSymbolKey(Context context) {
		super(context);
		setClickable(true);
		setBackgroundColor(normalBackground);
		setOrientation(HORIZONTAL);
		// The same 42 dp base as ExpandablePanel uses when it works out row height.
		int iconSize = Dimens.dpToPx(context, 42);
		int margin = Dimens.dpToPx(context, 5);

		//Add symbol view
		LayoutParams layoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		// 5 dp × 4 = 20 dp on each side of the glyph, with 5 dp above and below.
		layoutParams.setMargins(margin * 4, margin, margin * 4, margin);
		symbolView = new TextView(context);
		symbolView.setGravity(Gravity.CENTER);
		// Removes extra font padding so the glyph height is close to its text size.
		symbolView.setIncludeFontPadding(false);
		symbolView.setLayoutParams(layoutParams);
		// Larger than in SymbolKey; for example, an 84 px base gives a 56 px glyph, and the label
		// below gets 42 px.
		symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 1.5f);
		symbolView.setTypeface(IconView.loadTypeface(context));
		symbolView.setTextColor(normalTextColor);

		//Add label view
		layoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		labelView = new TextView(context);
		labelView.setLayoutParams(layoutParams);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 2f);
		labelView.setTextColor(normalTextColor);

		// Adding the glyph first places it on the left of the label in this horizontal layout.
		addView(symbolView);
		addView(labelView);
		setOnTouchListener(this::handleTouch);
	}

	private boolean handleTouch(View v, MotionEvent event) {
		updateColors(event);
		// Returning false lets normal click handling continue after the colors update.
		return false;
	}

	private void updateColors(MotionEvent event) {
		// Only down, up and cancel change colors; movement leaves the current state alone.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setBackgroundColor(pressedBackground);
			symbolView.setTextColor(pressedTextColor);
			labelView.setTextColor(pressedTextColor);
		} else if (event.getAction() == MotionEvent.ACTION_UP
			|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Restores normalTextColor, so a color set through setForeground survives a press.
			symbolView.setTextColor(normalTextColor);
			labelView.setTextColor(normalTextColor);
			setBackgroundColor(normalBackground);
		}
	}

	@Override
	public int getDefaultForeground() {
		// Always the theme default, even after setForeground has changed normalTextColor.
		return Theme.withAlpha(180, Theme.getForegroundColor());
	}

	@Override
	public Symbol getSymbol() {
		return symbol;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only text colors follow the enabled state; the background is left alone.
		super.setEnabled(enabled);
		if (enabled) {
			symbolView.setTextColor(normalTextColor);
			labelView.setTextColor(normalTextColor);
		} else {
			symbolView.setTextColor(disabledTextColor);
			labelView.setTextColor(disabledTextColor);
		}
	}

	@Override
	public void setForeground(int color) {
		// Kept so that later presses and re-enabling return to this color.
		normalTextColor = color;
		symbolView.setTextColor(normalTextColor);
		labelView.setTextColor(normalTextColor);
	}

	@Override
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
		// The symbol must not be null because its text is read straight away.
		symbolView.setText(this.symbol.text);
	}

	@Override
	public void setText(String text) {
		labelView.setText(text);
	}

}
