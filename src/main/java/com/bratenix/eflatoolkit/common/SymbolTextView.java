/*
 * Lays out an icon glyph and one line of text side by side at the same 20dp size and theme color.
 * Subclasses fill the two parts through the protected setSymbol and setText.
 */
package com.bratenix.eflatoolkit.common;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.icon.IconView;
import app.icon.Symbol;

import app.util.Dimens;
import app.util.Theme;

public abstract class SymbolTextView extends LinearLayout {

    private final TextView symbolView;
    private final TextView textView;

    protected void setSymbol(Symbol symbol) {
        symbolView.setText(symbol.text);
    }

    public SymbolTextView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);

        symbolView = new TextView(context);
        symbolView.setTextColor(Theme.textColor);
        // The size is given in raw pixels from a dp conversion, so the glyph and the text match on
        // any screen density.
        symbolView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(context, 20));
        // The icon typeface makes the symbol's text render as an icon glyph rather than as
        // letters.
        symbolView.setTypeface(IconView.loadTypeface(context));
        symbolView.setPadding(0, 0, 5, 0);
        symbolView.setIncludeFontPadding(false);

        textView = new TextView(context);
        textView.setTextColor(Theme.textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.dpToPx(context, 20));
        textView.setSingleLine(true);

        addView(symbolView);
        addView(textView);
    }

    protected void setText(String text) {
        textView.setText(text);
    }

}
