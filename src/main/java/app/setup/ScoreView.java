/*
 * Shows a running score next to an empty-star symbol and keeps the int score and its displayed
 * text in step. addScore accumulates, and setScore replaces the value.
 */
package app.setup;

import android.content.Context;

import com.bratenix.eflatoolkit.common.SymbolTextView;

import app.icon.Symbol;

public class ScoreView extends SymbolTextView
{

    private int score = 0;

    public ScoreView(Context context)
    {
        super(context);

        setSymbol(Symbol.StarEmpty);
        setText(String.valueOf(0));
    }

    public void addScore(int amount)
    {
        score += amount;
        setText(String.valueOf(score));
    }

    public int getScore()
    {
        return score;
    }

    public void setScore(int amount)
    {
        score = amount;
        setText(String.valueOf(score));
    }

}
