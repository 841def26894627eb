/*
 * A rounded, tappable button that shows a font-icon TextView and a single-line text TextView side
 * by side, with the icon first unless the constructor asks for it on the right. Colours for the
 * normal, pressed and disabled states live in fields. The touch listener, setEnabled and the
 * colour setters each repaint the shared background drawable and both text views from those
 * fields. Setters only change what is painted and derived, so a later setFontColor keeps a
 * disabled colour given earlier through setDisabledForeground.
 */
package app.icon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Animations;
import app.util.Dimens;
import app.util.Theme;

/**
 * A clickable {@link LinearLayout} with a rounded background, showing a text and an icon
 * {@link TextView} on the left or right side of it, the icon using font icons.
 */
public class IconButton extends LinearLayout {
	
	/**
	 * Field initialisers run before the constructor body, so the pressed and disabled colours
	 * below are derived from these starting values; setBackColor and setFontColor re-derive the
	 * pressed ones later.
	 */
	private int backColor = Theme.accentColor();
	private int fontColor = Theme.accentTextColor;
	private int disabledBackColor = Color.argb(180, 120, 120, 120);
	private int disabledFontColor = Theme.withAlpha(180, fontColor);
	private int pressedBackColor = Theme.adjustBrightness(backColor, -0.1f);
	private int pressedFontColor = fontColor;
	/**
	 * Becomes true once setDisabledForeground is called; from then on setFontColor stops deriving
	 * disabledFontColor from the normal colour.
	 */
	private boolean foregroundOverridden = false;
	
	private final TextView symbolView;
	private final TextView textView;
	/**
	 * A single drawable is recoloured in place for every state change, so the rounded corners set
	 * in the constructor are never lost.
	 */
	private final GradientDrawable backgroundDrawable;

	
	public IconButton(Context context)
	{
		this(context, false);
	}


	public IconButton(final Context context, boolean isIconRight)
	{
		super(context);

		// The 5 dp radius also serves as the spacing unit r for every margin below.
		int cornerRadius = Dimens.dpToPx(context, 5);
		
		backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(backColor);
		backgroundDrawable.setCornerRadius(cornerRadius);
		
		
		setOrientation(LinearLayout.HORIZONTAL);
		setBackground(backgroundDrawable);
		final LayoutParams layoutIcon = new LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		layoutIcon.gravity = Gravity.CENTER_VERTICAL;
		// Outer edges get 3r and inner edges r, so icon and text end up 2r apart. For example, if
		// dpToPx returns 10, a left icon gets margins 30, 20, 10, 20 and the text gets 10, 0, 30,
		// 0.
		layoutIcon.setMargins(
			isIconRight ? cornerRadius : cornerRadius * 3,
			cornerRadius * 2,
			isIconRight ? cornerRadius * 3 : cornerRadius,
			cornerRadius * 2
		);
		
		symbolView = new TextView(context);
		symbolView.setTextColor(fontColor);
		symbolView.setTypeface(IconView.loadTypeface(context));
		symbolView.setLayoutParams(layoutIcon);
		symbolView.setTextSize(25f);
		symbolView.setIncludeFontPadding(false);
		symbolView.setGravity(Gravity.CENTER);
		
		final LayoutParams layoutText = new LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
		);
		layoutText.gravity = Gravity.CENTER_VERTICAL;
		layoutText.setMargins(
			isIconRight ? cornerRadius * 3 : cornerRadius,
			0,
			isIconRight ? cornerRadius : cornerRadius * 3,
			0
		);
		
		textView = new TextView(context);
		textView.setTextColor(fontColor);
		textView.setLayoutParams(layoutText);
		textView.setTextSize(18f);
		textView.setSingleLine();
		textView.setIncludeFontPadding(false);
		
		// Child order decides which side the icon is on, matching the mirrored margins above.
		if (isIconRight) {
			addView(textView);
			addView(symbolView);
		} else {
			addView(symbolView);
			addView(textView);
		}

		setOnTouchListener(this::handleTouch);
	}
	
	
	private boolean handleTouch(final View view, final MotionEvent event)
	{
		applyPressState(event);
		return false; // Let the view handle the event too.
	}
	
	
	private void applyPressState(final MotionEvent event)
	{
		// Only DOWN, UP and CANCEL change colours; other actions such as ACTION_MOVE keep whatever
		// was last painted.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			backgroundDrawable.setColor(pressedBackColor);
			symbolView.setTextColor(pressedFontColor);
			textView.setTextColor(pressedFontColor);
		} else if (
			event.getAction() == MotionEvent.ACTION_UP
			||
			event.getAction() == MotionEvent.ACTION_CANCEL
		) {
			symbolView.setTextColor(fontColor);
			textView.setTextColor(fontColor);
			backgroundDrawable.setColor(backColor);
		}
		Animations.scaleOnTouch(this, event, 0.97f, 0.97f);
	}
	
	
	public void setBackColor(final int color)
	{
		backColor = color;
		// Re-derived so the pressed shade follows the new colour; the disabled background stays as
		// set by setDisabledBackground.
		pressedBackColor = Theme.adjustBrightness(color, -0.1f);
		if (isEnabled()) {
			backgroundDrawable.setColor(color);
		}
	}
	
	
	public void setDisabledBackground(final int color)
	{
		disabledBackColor = color;
		if (! isEnabled()) {
			backgroundDrawable.setColor(color);
		}
	}
	
	
	public void setDisabledForeground(final int color)
	{
		foregroundOverridden = true;
		disabledFontColor = color;
		if (! isEnabled()) {
			symbolView.setTextColor(color);
			textView.setTextColor(color);
		}
	}
	
	
	@Override public void setEnabled(final boolean b)
	{
		if (b == isEnabled()) return;
		
		super.setEnabled(b);
		if (b) {
			backgroundDrawable.setColor(backColor);
			symbolView.setTextColor(fontColor);
			textView.setTextColor(fontColor);
		} else {
			backgroundDrawable.setColor(disabledBackColor);
			symbolView.setTextColor(disabledFontColor);
			textView.setTextColor(disabledFontColor);
		}
	}
	
	
	public void setFontColor(final int color)
	{
		fontColor = color;
		// Pressing changes only the background; the text keeps this colour.
		pressedFontColor = color;
		if (! foregroundOverridden) {
			disabledFontColor = Theme.withAlpha(180, color);
		}
		// A disabled button keeps showing the disabled colour, which may have just been re-derived
		// above.
		final int shown = isEnabled() ? color : disabledFontColor;
		symbolView.setTextColor(shown);
		textView.setTextColor(shown);
	}
	
	
	public void setSymbol(final Symbol symbol)
	{
		symbolView.setText(symbol.text);
	}
	
	
	public void setText(final String text)
	{
		textView.setText(text);
	}
	
	
	public void setTextSize(final float sizeSp)
	{
		textView.setTextSize(sizeSp);
		// The icon stays 7 sp larger than the text, the same gap as between the default 25 sp and
		// 18 sp.
		symbolView.setTextSize(sizeSp + 7f);
	}
}
