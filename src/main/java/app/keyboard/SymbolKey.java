/*
 * A vertical key that shows an icon-font glyph above a short label and recolors itself while a
 * finger is down. The touch handler only changes colors and never consumes the event, so the click
 * listener set by the owning panel still fires. The text color restored after a press is
 * normalTextColor. setForeground replaces that color; setEnabled switches between it and the
 * dimmed color.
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

public class SymbolKey extends LinearLayout implements SymbolView {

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

	public SymbolKey(Context context) {
		super(context);
		setClickable(true);
		setBackgroundColor(normalBackground);
		setOrientation(VERTICAL);
		// Sets the glyph box size. The icon area is exactly this tall, which is why a 42 dp tall
		// bar shows only the glyphs.
		int iconSize = Dimens.dpToPx(context, 42);

		//Add symbol view
		LayoutParams layoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		symbolView = new TextView(context);
		symbolView.setGravity(Gravity.CENTER);
		symbolView.setLayoutParams(layoutParams);
		// Glyph size is a fraction of the box; for example, an 84 px box gives an 84 / 1.75 = 48
		// px glyph.
		symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize / 1.75f);
		symbolView.setWidth(iconSize);
		symbolView.setHeight(iconSize);
		// The glyph is drawn from the icon typeface, so Symbol.text must be a character in that
		// font.
		symbolView.setTypeface(IconView.loadTypeface(context));
		symbolView.setTextColor(normalTextColor);
		addView(symbolView);

		//Add the label view
		layoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT,
			LayoutParams.WRAP_CONTENT
		);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		labelView = new TextView(context);
		labelView.setGravity(Gravity.CENTER);
		labelView.setLayoutParams(layoutParams);
		// The plain overload of setTextSize uses sp units, unlike the pixel-based glyph size
		// above.
		labelView.setTextSize(11);
		// Limits long labels to two lines so the key height stays predictable.
		labelView.setMaxLines(2);
		labelView.setTextColor(normalTextColor);
		addView(labelView);

		setOnTouchListener(this::handleTouch);
	}

	private boolean handleTouch(View v, MotionEvent event) {
		// ACTION_MOVE and other actions are ignored, so the pressed colors stay until an up or
		// cancel event arrives.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//Determine the selected color
			setBackgroundColor(pressedBackground);
			symbolView.setTextColor(pressedTextColor);
			labelView.setTextColor(pressedTextColor);
		} else if (event.getAction() == MotionEvent.ACTION_UP
			|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Restores normalTextColor rather than the theme default, so a color set through
			// setForeground survives a press.
			symbolView.setTextColor(normalTextColor);
			labelView.setTextColor(normalTextColor);
			setBackgroundColor(normalBackground);
		}
		// Returning false lets the view's own touch handling continue, which is what turns the tap
		// into an onClick.
		return false;
	}

	@Override
	public int getDefaultForeground() {
		// Recomputes the theme color instead of returning normalTextColor, so callers get the
		// original default even after setForeground.
		return Theme.withAlpha(180, Theme.getForegroundColor());
	}

	@Override
	public Symbol getSymbol() {
		return symbol;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the text colors change here; the background stays as it was.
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
		// Stored so that later presses and re-enabling restore this color.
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
