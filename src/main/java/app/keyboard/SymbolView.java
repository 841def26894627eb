/*
 * Shared contract that lets the panels find, relabel and recolor both tall and wide symbol keys.
 */
package app.keyboard;

import app.icon.Symbol;

public interface SymbolView {

	public int getDefaultForeground();

	public Object getTag();

	public void setEnabled(boolean enabled);

	public void setForeground(int color);

	public void setText(String text);

	public void setSymbol(Symbol symbol);

	public Symbol getSymbol();
}
