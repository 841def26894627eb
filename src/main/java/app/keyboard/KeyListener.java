package app.keyboard;

public interface KeyListener {

	/** Called when a key is pressed */
	public void onKeyPressed(SymbolView v, String link);
}
