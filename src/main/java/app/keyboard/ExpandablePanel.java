package app.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.util.Dimens;
import app.util.Theme;

class ExpandablePanel {

	private final RelativeLayout container;
	private final ScrollView scrollView;
	private final LinearLayout keyRow;

	private boolean expanded = false;

	ExpandablePanel(Context context) {
		//Create the container
		container = new RelativeLayout(context);
		container.setClickable(true);
		container.setBackgroundColor(Theme.getPanelColor());

		//Create the view
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT
		);
		keyRow = new LinearLayout(context);
		keyRow.setOrientation(LinearLayout.VERTICAL);
		keyRow.setLayoutParams(layoutParams);

		//Create the scroll view
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scrollView = new ScrollView(context);
		scrollView.setLayoutParams(scrollParams);
		scrollView.addView(keyRow);

		//Add the scroll view to the container
		container.addView(scrollView);
	}

	private void setHeight(int height) {
		container.getLayoutParams().height = height;
		container.setLayoutParams(container.getLayoutParams());
	}

	/** Add the given key to the view */
	void addKey(WideSymbolKey key) {
		keyRow.addView(key);
	}

	/** @return The view so it can be added to a layout */
	public View getView() {
		return container;
	}

	/**  @return The key with the given keyword */
	public SymbolView findKey(String keyword) {
		for (int i = 0; i < keyRow.getChildCount(); i++) {
			if (keyRow.getChildAt(i).getTag().equals(keyword)) {
				return (SymbolView) keyRow.getChildAt(i);
			}
		}
		return null;
	}

	/** Hide the panel */
	public void collapse() {
		setHeight(0);
		expanded = false;
	}

	/** Show or hide the panel */
	public void setExpanded(boolean expand) {
		if (expanded == expand) {
			return;
		}
		if (expand && keyRow.getChildCount() > 0) {
			expand();
		} else if (!expand) {
			collapse();
		}
	}

	/** Set the layout parameters to the given value */
	public void setLayout(ViewGroup.LayoutParams layoutParams) {
		container.setLayoutParams(layoutParams);
	}

	/** Show the panel */
	public void expand() {
		if (keyRow.getChildCount() == 0) {
			return;
		}

		//Set size
		scrollView.scrollTo(0, 0);
		LinearLayout.LayoutParams keyParams =
			(LinearLayout.LayoutParams) keyRow.getChildAt(0).getLayoutParams();
		int keyHeight = Dimens.dpToPx(container.getContext(), 42)
			+ keyParams.bottomMargin + keyParams.topMargin;
		setHeight(keyRow.getChildCount() > 4 ? keyHeight * 4 : keyHeight * keyRow.getChildCount());
		expanded = true;
	}
}
