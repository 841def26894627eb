/*
 * A TextView that draws one font-icon glyph and switches between normal, pressed and disabled
 * colour pairs kept in fields. Its touch listener paints the pressed pair on DOWN and restores the
 * normal pair on UP or CANCEL, while setEnabled switches to the disabled pair. It also holds the
 * icon typeface that the button classes load through loadTypeface.
 */
package app.icon;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.util.Theme;

/**
 * A clickable {@link TextView} using font icons, which changes background and font color on
 * touches.
 */
public class IconView extends TextView {
	
	private int backgroundColor;
	private int textColor;
	private final int disabledBackgroundColor;
	private int disabledTextColor;
	private int pressedBackgroundColor;
	private int pressedTextColor;
	
	
	public IconView(final Context context) {
		super(context);

		backgroundColor = Theme.backgroundColor;
		textColor = Theme.foregroundColor();
		// Final and copied at construction, so a later setBackground does not change the disabled
		// background.
		disabledBackgroundColor = backgroundColor;
		disabledTextColor = Theme.withAlpha(63, textColor);
		pressedBackgroundColor = backgroundColor;
		pressedTextColor = Theme.foregroundColor();

		setIncludeFontPadding(false);
		setGravity(Gravity.CENTER);
		setTypeface(loadTypeface(context));
		setTextColor(textColor);
		setBackgroundColor(backgroundColor);
		setOnTouchListener(this::handleTouch);
	}

	
	/**
	 * Static, so one Typeface loaded on first use is shared by every view that calls loadTypeface.
	 */
	private static Typeface cachedTypeface;
	public static Typeface loadTypeface(final Context context)
	{
		/* Avoid reloading the font file when creating many views. */
		if (cachedTypeface == null) {
			cachedTypeface = Typeface.createFromAsset(
				context.getAssets(), "fonts/seguisym.ttf"
			);
		}
		return cachedTypeface;
	}
	
	
	private boolean handleTouch(final View view, final MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setBackgroundColor(pressedBackgroundColor);
			setTextColor(pressedTextColor);
		} else if (
			event.getAction() == MotionEvent.ACTION_UP
			||
			event.getAction() == MotionEvent.ACTION_CANCEL
		) {
			setTextColor(textColor);
			setBackgroundColor(backgroundColor);
		}
		// Returning false leaves the event to the TextView's normal handling, so click listeners
		// still fire.
		return false;
	}
	
	
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The glyph scales with the height; for example, a height of 70 px gives a 40 px text
		// size.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 1.75f);
	}
	

	/**
	 * Overloads View.setBackground(Drawable) by parameter type; while the view is disabled, it
	 * only stores the colour for when it is enabled again.
	 */
	public void setBackground(final int color)
	{
		backgroundColor = color;
		if (isEnabled()) {
			setBackgroundColor(color);
		}
	}
	
	
	public void setDisabledForeground(final int color)
	{
		disabledTextColor = color;
		if (! isEnabled()) {
			setTextColor(color);
		}
	}
	
	
	@Override public void setEnabled(final boolean b)
	{
		if (b == isEnabled()) return;
		
		super.setEnabled(b);
		if (b) {
			setBackgroundColor(backgroundColor);
			setTextColor(textColor);
		} else {
			setBackgroundColor(disabledBackgroundColor);
			setTextColor(disabledTextColor);
		}
	}
	
	
	/**
	 * The colour is painted at once even while disabled, and disabledTextColor is not re-derived
	 * from it.
	 */
	public void setForeground(final int color)
	{
		textColor = color;
		setTextColor(color);
	}
	
	
	/**
	 * Takes effect on the next ACTION_DOWN; nothing is repainted here.
	 */
	public void setPressedBackground(final int color)
	{
		pressedBackgroundColor = color;
	}
	
	
	public void setPressedForeground(final int color)
	{
		pressedTextColor = color;
	}
	
	
	/**
	 * Resizes the view, which also updates the text size.
	 * @param size width and height of this view, in pixels
	 */
	public void setSize(int size)
	{
		setWidth(size);
		setHeight(size);
		// Sets the text size at once instead of waiting for onSizeChanged, using the same ratio.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 1.75f);
	}
	
	
	public void setSymbol(final Symbol symbol)
	{
		setText(symbol.text);
	}
}
