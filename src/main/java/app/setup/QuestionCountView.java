/*
 * Shows a question-mark symbol with "count/total" text, e.g. updateCount(3, 10) shows "3/10". Only
 * count is kept for getCount.
 */
package app.setup;

import android.content.Context;

import com.bratenix.eflatoolkit.common.SymbolTextView;

import app.icon.Symbol;

public class QuestionCountView extends SymbolTextView {
    private int count;

    public QuestionCountView(Context context) {
        super(context);
        setSymbol(Symbol.QuestionMark);
    }

    public void updateCount(int count, int total) {
        this.count = count;
        setText(this.count + "/" + total);
    }

    public int getCount() {
        return count;
    }
}
