/*
 * Builds a keyboard strip anchored to the bottom of its parent. It has a TopBar row of tall keys
 * with a "more" key, and above it an ExpandablePanel listing wide keys. Tapping "more" toggles the
 * expanded state: the container grows to the parent's measured height, the top bar grows to 72 dp
 * and the panel opens. Any key click reports the key's keyword to the KeyListener and then
 * collapses everything. Key width lives in the static keyWidth, which must be computed before
 * TopBar is built and before topBar.updateWidths() runs, because TopBar reads it directly.
 */
package app.keyboard;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.icon.Symbol;

import app.util.Dimens;

public class SymbolPanel {

	private final Context context;
	private final TopBar topBar;
	private final ExpandablePanel panel;
	private final RelativeLayout container;

	/**
	 * Static, so every SymbolPanel and TopBar shares one value, and the most recent constructor,
	 * setColumns or updateWidth call decides it.
	 */
	static int keyWidth = 48;
	private int screenWidth;
	private boolean expanded = false;
	private int columns = 4;

	private KeyListener keyListener;
	private HeightListener heightListener;

	public SymbolPanel(Context context) {
		this.context = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// One extra slot is reserved for the "more" key; for example, 1080 px / (4 + 1) = 216 px
		// per key.
		keyWidth = screenWidth / (columns + 1);

		//Create the container
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The collapsed height matches the top bar. setExpanded restores this value when
		// collapsing.
		layoutParams.height = Dimens.dpToPx(context, 42);
		container = new RelativeLayout(context);
		container.setLayoutParams(layoutParams);
		container.setClickable(true);
		// A tap anywhere on the container outside a key collapses an expanded panel.
		container.setOnTouchListener(this::onPanelTouch);

		//Create the top bar
		layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.height = Dimens.dpToPx(context, 42);
		topBar = new TopBar(context);
		topBar.setLayout(layoutParams);
		// The top bar needs an id so that the panel can be placed ABOVE it below.
		topBar.setViewId(View.generateViewId());
		topBar.setCallback(this::toggle);
		container.addView(topBar.getView());

		//Create the expandable panel
		layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		layoutParams.addRule(RelativeLayout.ABOVE, topBar.getViewId());
		// The panel starts at zero height and stays hidden until ExpandablePanel.expand sizes it.
		layoutParams.height = 0;
		panel = new ExpandablePanel(context);
		panel.setLayout(layoutParams);
		container.addView(panel.getView());
	}

	private SymbolKey createSymbolKey(Symbol symbol, String label, String keyword) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		// Keys are 72 dp tall, but the collapsed bar is 42 dp, so only the glyph area shows until
		// the bar is expanded.
		layoutParams.height = Dimens.dpToPx(context, 72);
		layoutParams.width = keyWidth;
		SymbolKey key = new SymbolKey(context);
		// The keyword stored as the tag is what findKey matches and what onKeyClicked passes to
		// the listener.
		key.setTag(keyword);
		key.setSymbol(symbol);
		key.setText(label);
		key.setLayoutParams(layoutParams);
		key.setOnClickListener(this::onKeyClick);
		return key;
	}

	private WideSymbolKey createWideKey(Symbol symbol, String label, String keyword) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		// ExpandablePanel adds these 5 dp margins into its per-row height when it sizes itself.
		layoutParams.setMargins(0, Dimens.dpToPx(context, 5), 0, Dimens.dpToPx(context, 5));
		WideSymbolKey key = new WideSymbolKey(context);
		key.setTag(keyword);
		key.setSymbol(symbol);
		key.setText(label);
		key.setLayoutParams(layoutParams);
		key.setOnClickListener(this::onKeyClick);
		return key;
	}

	private void onKeyClicked(SymbolView link) {
		if (link == null) {
			return;
		}
		if (keyListener != null) {
			// The panel collapses only when a listener is set; without one, a click changes
			// nothing.
			keyListener.onKeyPressed(link, link.getTag().toString());
			setExpanded(false);
		}
	}

	private void notifyHeightChanged(int height) {
		if (heightListener != null) {
			heightListener.onHeightChanged(height);
		}
	}

	private boolean onPanelTouch(View v, MotionEvent event) {
		// Only the finger lift matters, and the touch is not consumed, so clicks on the container
		// still work.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (expanded) {
				setExpanded(false);
			}
		}
		return false;
	}

	private void toggle() {
		setExpanded(!expanded);
	}

	private void onKeyClick(View v) {
		onKeyClicked((SymbolView) v);
	}

	/** Add the given symbol to the top bar */
	public void addToTopBar(Symbol symbol, String label, String keyword) {
		topBar.addKey(createSymbolKey(symbol, label, keyword));
	}

	/** Add the given symbol to the expandable panel */
	public void addToPanel(Symbol symbol, String label, String keyword) {
		panel.addKey(createWideKey(symbol, label, keyword));
	}

	/** Update the widths of the top bar keys and the more button in case the screen width changed */
	public void updateWidth() {
		// Widths are recalculated only when the display width has actually changed.
		if (screenWidth != context.getResources().getDisplayMetrics().widthPixels) {
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			keyWidth = context.getResources().getDisplayMetrics().widthPixels / (columns + 1);
			topBar.updateWidths();
		}
	}

	/** @return The panel on the screen so it can be added to a layout */
	public View getContainer() {
		return container;
	}

	/** Get the current height of the top bar */
	public int getTopBarHeight() {
		// Reports the collapsed bar height whenever the container is visible, even while the panel
		// is expanded.
		return container.getVisibility() == View.GONE ? 0 : Dimens.dpToPx(context, 42);
	}

	/**  @return The key with the given keyword */
	public SymbolView findKey(String keyword) {
		SymbolView key = topBar.findKey(keyword);
		if (key != null) {
			return key;
		}
		return panel.findKey(keyword);
	}

	/** @return If the panel is expanded */
	public boolean isExpanded() {
		return expanded;
	}

	/** Show or hide the panel */
	public void setExpanded(boolean expand) {
		// Repeated calls with the same state return early and do not notify the height listener
		// again.
		if (expanded == expand) {
			return;
		}
		expanded = expand;
		// Expanding requires the container to already have a ViewGroup parent that has been
		// measured; otherwise the cast or the height lookup fails.
		container.getLayoutParams().height = expanded
			? ((ViewGroup) container.getParent()).getMeasuredHeight()
			: Dimens.dpToPx(context, 42);
		container.setLayoutParams(container.getLayoutParams());
		// The top bar and the panel keep their own expanded flags. The panel's flag stays false if
		// it has no keys.
		topBar.setExpanded(expanded);
		panel.setExpanded(expanded);
		// Reports the top bar height (72 or 42 dp), not the full height of the expanded container.
		notifyHeightChanged(Dimens.dpToPx(context, expanded ? 72 : 42));
	}

	/** @param columns The number of visible keys in the top bar *excluding* the more button */
	public void setColumns(int columns) {
		if (this.columns != columns) {
			this.columns = columns;
			// For example, setColumns(5) on a 1080 px screen gives 1080 / 6 = 180 px keys, which
			// are pushed to the existing keys through updateWidths.
			keyWidth = context.getResources().getDisplayMetrics().widthPixels / (this.columns + 1);
			topBar.updateWidths();
		}
	}

	/** Set the key listener */
	public void setKeyListener(KeyListener keyListener) {
		this.keyListener = keyListener;
	}

	/** Set the height listener */
	public void setHeightListener(HeightListener heightListener) {
		this.heightListener = heightListener;
	}
}
