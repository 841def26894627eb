/*
 * Draws one selectable tile as a horizontal row: an icon glyph, a label and a smaller count shown
 * in parentheses. The known flag is fixed when the tile is built and tells TrainingPage whether
 * the tile stands for known or unknown words. setIsSelected switches between an accent-colored
 * look and a dimmed inactive look.
 */
package com.bratenix.dictionarylibrary.training;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.Theme;
import app.util.Dimens;
import app.icon.IconView;
import app.icon.Symbol;

public class WordSymbolView extends RelativeLayout
{
    /**
     * Set once in the constructor; TrainingPage compares it with the result view's state to choose
     * the highlighted tile and the known state a click selects.
     */
    public final boolean known;
    private final TextView symbolView;
    private final TextView countView;
    private final TextView textView;

    public void setSymbol(final Symbol symbol) {
        // The symbol's text displays as an icon because symbolView uses the typeface loaded from
        // IconView.
        this.symbolView.setText(symbol.text);
    }

    void setCount(final int count) {
        // A negative count clears the text, and otherwise 12 is shown as "(12)".
        if (count < 0) {
            this.countView.setText((CharSequence)"");
        }
        else {
            this.countView.setText((CharSequence)("(" + count + ")"));
        }
    }

    public void setText(final String _text) {
        this.textView.setText((CharSequence)_text);
    }

    public void setIsSelected(final boolean bSelected) {
        if (bSelected) {
            this.setBackgroundColor(Theme.getAccentColor());
            this.symbolView.setTextColor(Theme.foregroundColor);
            this.textView.setTextColor(Theme.foregroundColor);
        }
        else {
            // The unselected look uses the inactive background with light gray text at alpha 150
            // of 255. countView is not changed here and keeps that same dimmed color in both
            // states.
            this.setBackgroundColor(Theme.getInactiveColor());
            this.symbolView.setTextColor(Color.argb(150, 230, 230, 230));
            this.textView.setTextColor(Color.argb(150, 230, 230, 230));
        }
    }

    public WordSymbolView(final Context context, final boolean _isKnown) {
        super(context);
        this.known = _isKnown;
        this.setClickable(true);
        // A new tile starts with the selected background until setIsSelected is first called.
        this.setBackgroundColor(Theme.getAccentColor());
        // 5dp in pixels, used as the row's top and bottom margin and as the side margins around
        // the icon.
        final int m = Dimens.dpToPx(context, 5.0f);
        final RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(-1, -2);
        relParam.setMargins(0, m, 0, m);
        final LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(0);
        ll.setLayoutParams((ViewGroup.LayoutParams)relParam);
        this.addView(ll);
        final LinearLayout.LayoutParams linCenterAll = new LinearLayout.LayoutParams(-2, -2);
        linCenterAll.setMargins(m, 0, m, 0);
        linCenterAll.gravity = 16;
        (this.symbolView = new TextView(context)).setTypeface(IconView.loadTypeface(context));
        this.symbolView.setTextSize(19.0f);
        this.symbolView.setTextColor(Theme.foregroundColor);
        this.symbolView.setLayoutParams((ViewGroup.LayoutParams)linCenterAll);
        ll.addView(this.symbolView);
        final LinearLayout.LayoutParams linCenterVertical = new LinearLayout.LayoutParams(-2, -2);
        linCenterVertical.gravity = 16;
        (this.textView = new TextView(context)).setTextSize(16.0f);
        this.textView.setTextColor(Theme.foregroundColor);
        this.textView.setSingleLine(true);
        this.textView.setLayoutParams((ViewGroup.LayoutParams)linCenterVertical);
        ll.addView(this.textView);
        (this.countView = new TextView(context)).setTextSize(11.0f);
        this.countView.setTextColor(Color.argb(150, 230, 230, 230));
        this.countView.setSingleLine(true);
        this.countView.setLayoutParams((ViewGroup.LayoutParams)linCenterVertical);
        ll.addView(this.countView);
    }
}
