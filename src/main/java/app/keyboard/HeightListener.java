package app.keyboard;

public interface HeightListener {

	/** Called when the height changes to the given value */
	public void onHeightChanged(int height);
}
