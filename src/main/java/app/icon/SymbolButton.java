/*
 * An oval button holding one centred font-icon TextView, with normal, pressed and disabled colours
 * stored in fields. The touch listener switches to the pressed colours on DOWN and back on UP or
 * CANCEL, and hands each event to Animations.scaleOnTouch. setEnabled picks the disabled pair. The
 * colour setters re-derive the pressed and disabled shades from the new base colour through
 * Theme.adjustBrightness.
 */
package app.icon;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.Animations;
import app.util.Theme;

/**
 * A round clickable {@link RelativeLayout} containing just an icon {@link TextView}.
 */
public class SymbolButton extends RelativeLayout {
	
	private int backColor = Theme.surfaceColor();
	private int fontColor = Theme.foregroundColor();
	/**
	 * The initial disabled shades use -0.25, while setBackColor and setFontColor re-derive them
	 * with -0.35, so the two agree only until either setter runs.
	 */
	private int disabledBackColor = Theme.adjustBrightness(backColor, -0.25f);
	private int disabledFontColor = Theme.adjustBrightness(fontColor, -0.25f);
	private int pressedBackColor = Theme.adjustBrightness(backColor, -0.15f);
	private int pressedFontColor = Theme.adjustBrightness(fontColor, -0.15f);
	
	private final TextView symbolView;
	private final GradientDrawable backgroundDrawable;


	public SymbolButton(Context context)
	{
		super(context);
		
		// Marks the layout clickable so its own touch handling, reached because the listener
		// returns false, treats taps as clicks.
		setClickable(true);
		
		backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(backColor);
		backgroundDrawable.setShape(GradientDrawable.OVAL);
		setBackground(backgroundDrawable);
		
		final LayoutParams params = new LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		// Both rules centre the icon in the oval at whatever size setSize gives the button.
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		symbolView = new TextView(context);
		symbolView.setGravity(Gravity.CENTER);
		symbolView.setTypeface(IconView.loadTypeface(context));
		symbolView.setTextColor(fontColor);
		symbolView.setIncludeFontPadding(false);
		symbolView.setLayoutParams(params);
		addView(symbolView);
	
		setOnTouchListener(this::handleTouch);
	}
	
	
	private boolean handleTouch(final View view, final MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			symbolView.setTextColor(pressedFontColor);
			backgroundDrawable.setColor(pressedBackColor);
		} else if (
			event.getAction() == MotionEvent.ACTION_UP
			||
			event.getAction() == MotionEvent.ACTION_CANCEL
		) {
			symbolView.setTextColor(fontColor);
			backgroundDrawable.setColor(backColor);
		}
		Animations.scaleOnTouch(this, event, 0.93f, 0.93f);
		return false; // Let the view handle the event too.
	}
	
	
	public void setBackColor(final int color)
	{
		backColor = color;
		pressedBackColor = Theme.adjustBrightness(color, -0.15f);
		disabledBackColor = Theme.adjustBrightness(backColor, -0.35f);
		// The new base colour is shown only while enabled; otherwise its freshly derived disabled
		// shade is painted.
		backgroundDrawable.setColor(isEnabled() ? backColor : disabledBackColor);
	}
	
	
	@Override public void setEnabled(final boolean b)
	{
		if (b == isEnabled()) return;
		
		super.setEnabled(b);
		if (b) {
			backgroundDrawable.setColor(backColor);
			symbolView.setTextColor(fontColor);
		} else {
			backgroundDrawable.setColor(disabledBackColor);
			symbolView.setTextColor(disabledFontColor);
		}
	}
	

	public void setFontColor(final int color)
	{
		fontColor = color;
		pressedFontColor = Theme.adjustBrightness(color, -0.15f);
		disabledFontColor = Theme.adjustBrightness(fontColor, -0.35f);
		symbolView.setTextColor(isEnabled() ? fontColor : disabledFontColor);
	}
	
	
	public void setSize(int size)
	{
		// Only minimums are set, so a parent can still make the button larger. The glyph is half
		// the size; for example, 48 px gives a 24 px text size.
		setMinimumWidth(size);
		setMinimumHeight(size);
		symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 2f);
	}
	
	
	public void setSymbol(final Symbol symbol)
	{
		symbolView.setText(symbol.text);
	}
}
