/*
 * Bottom bar of the keyboard. A right-aligned row of symbol keys sits beside a "more" key pinned
 * to the right edge, which forwards taps to a MoreCallback. The bar is 42 dp tall when collapsed
 * and 72 dp when expanded, but it grows only if it holds keys. Widths come from
 * SymbolPanel.keyWidth, which is read here at construction and again in updateWidths.
 */
package app.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.icon.Symbol;

import app.util.Dimens;
import app.util.Theme;

class TopBar {

	private final Context context;
	private final RelativeLayout container;
	private final LinearLayout symbolRow;
	private final SymbolKey moreKey;

	private MoreCallback callback;
	private boolean expanded = false;

	TopBar(Context context) {
		this.context = context;

		//Create the container
		container = new RelativeLayout(context);
		container.setClickable(true);
		// The bar takes the theme's primary color, the same color keys use for pressed text.
		container.setBackgroundColor(Theme.getPrimaryColor());

		//Create the row of top keys
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		// Both the row and the "more" key align to the right edge; the right margin of one key
		// width keeps the row clear of the "more" key's slot.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.setMargins(0, 0, SymbolPanel.keyWidth, 0);
		symbolRow = new LinearLayout(context);
		symbolRow.setOrientation(LinearLayout.HORIZONTAL);
		symbolRow.setLayoutParams(layoutParams);

		//Create the more key
		layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The "more" key is full key height, so its label area is hidden until the bar expands,
		// just like the row keys.
		layoutParams.height = Dimens.dpToPx(context, 72);
		layoutParams.width = SymbolPanel.keyWidth;
		moreKey = new SymbolKey(context);
		// The "more" key gets no tag and is not in symbolRow, so findKey never looks at it.
		moreKey.setSymbol(Symbol.ThreePointsHori);
		moreKey.setLayoutParams(layoutParams);
		moreKey.setOnClickListener(this::onMoreClicked);

		container.addView(symbolRow);
		container.addView(moreKey);
	}

	private void onMoreClicked(View v) {
		if (callback != null) {
			callback.onClick();
		}
	}

	void addKey(SymbolKey key) {
		symbolRow.addView(key);
	}

	void updateWidths() {
		// Reassigning the layout params makes the new width take effect in the next layout pass.
		moreKey.getLayoutParams().width = SymbolPanel.keyWidth;
		moreKey.setLayoutParams(moreKey.getLayoutParams());
		((RelativeLayout.LayoutParams) symbolRow.getLayoutParams()).rightMargin
			= SymbolPanel.keyWidth;
		symbolRow.setLayoutParams(symbolRow.getLayoutParams());
		// Every row key gets the current width, matching the one-slot right margin set above.
		for (int i = 0; i < symbolRow.getChildCount(); i++) {
			symbolRow.getChildAt(i).getLayoutParams().width = SymbolPanel.keyWidth;
			symbolRow.getChildAt(i).setLayoutParams(symbolRow.getChildAt(i).getLayoutParams());
		}
	}

	public View getView() {
		return container;
	}

	public int getViewId() {
		return container.getId();
	}

	public SymbolView findKey(String keyword) {
		for (int i = 0; i < symbolRow.getChildCount(); i++) {
			// Every row child needs a non-null tag; keys built by SymbolPanel.createSymbolKey
			// always have one.
			if (symbolRow.getChildAt(i).getTag().equals(keyword)) {
				return (SymbolView) symbolRow.getChildAt(i);
			}
		}
		return null;
	}

	public void collapse() {
		// Collapsing always sets 42 dp, even when the row is empty.
		container.getLayoutParams().height = Dimens.dpToPx(context, 42);
		container.setLayoutParams(container.getLayoutParams());
		expanded = false;
	}

	public void setViewId(int id) {
		container.setId(id);
	}

	public void setExpanded(boolean expand) {
		if (expanded == expand) {
			return;
		}
		// When there are no keys, an expand request does nothing and the flag stays false, so a
		// later request can try again.
		if (expand && symbolRow.getChildCount() > 0) {
			expand();
		} else if (!expand) {
			collapse();
		}
	}

	public void setLayout(ViewGroup.LayoutParams layoutParams) {
		container.setLayoutParams(layoutParams);
	}

	void setCallback(MoreCallback callback) {
		this.callback = callback;
	}

	public void expand() {
		if (symbolRow.getChildCount() == 0) {
			return;
		}
		// 72 dp matches the full key height, so the labels below the glyphs become visible.
		container.getLayoutParams().height = Dimens.dpToPx(context, 72);
		container.setLayoutParams(container.getLayoutParams());
		expanded = true;
	}

	/**
	 * Called with no arguments each time the "more" key is clicked.
	 */
	public interface MoreCallback {
		void onClick();
	}

}
