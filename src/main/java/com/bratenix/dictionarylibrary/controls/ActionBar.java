/*
 * Builds a horizontal bar of symbol buttons, one for each entry of the paired symbols and actions
 * arrays, and tags each button with its TextAction. All the buttons share one click handler, which
 * reads the tag back and passes it to the registered ActionClickListener. Callers therefore learn
 * which action was tapped without holding the buttons. addInfoButton can append a further button
 * for the Detail action after construction.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.icon.Symbol;
import app.icon.SymbolButton;

import app.util.Dimens;
import app.util.Theme;

public class ActionBar extends LinearLayout {

    /**
     * Paired by index with actions: the button showing symbols[i] reports actions[i], so Search
     * maps to Translate here.
     */
    private static final Symbol[] symbols = {
            Symbol.VolumeUp,
            Symbol.Copy,
            Symbol.Search,
            Symbol.Share};

    /**
     * Must keep the order of symbols and be at least as long, because the constructor loops to
     * symbols.length and indexes this array with the same i.
     */
    private static final TextAction[] actions = {
            TextAction.Listen,
            TextAction.Copy,
            TextAction.Translate,
            TextAction.Share};

    private final Context context;

    public interface ActionClickListener {
        void onActionClick(TextAction type);
    }

    private ActionClickListener listener;
    /**
     * Taps that arrive before setButtonClickListener is called, or after it is set to null, are
     * dropped. The cast holds because every button added here carries a TextAction tag.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                TextAction option = (TextAction) v.getTag();
                listener.onActionClick(option);
            }
        }
    };

    public ActionBar(Context context) {
        super(context);
        this.context = context;
        int spacing = Dimens.dpToPx(context, 2.0f);
        int buttonSize = Dimens.dpToPx(context, 38.0f);

        setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(spacing, 0, spacing, 0);

        for (int i = 0; i < symbols.length; i++) {

            SymbolButton button = new SymbolButton(context);
            button.setSymbol(symbols[i]);
            button.setTag(actions[i]);
            button.setLayoutParams(params);
            button.setSize(buttonSize);
            // The theme colours are inverted here: the glyph uses the background colour on a face
            // in the fore colour.
            button.setFontColor(Theme.getBackColor());
            button.setBackColor(Theme.getForeColor());

            button.setOnClickListener(clickListener);
            addView(button);
        }
    }

    public void setButtonClickListener(ActionClickListener listener) {
        this.listener = listener;
    }

    public void addInfoButton() {
        int spacing = Dimens.dpToPx(this.context, 2.0f);
        int buttonSize = Dimens.dpToPx(this.context, 38.0f);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(spacing, 0, spacing, 0);

        // Each call appends another Detail button, and nothing checks whether one was already
        // added.
        SymbolButton button = new SymbolButton(context);
        button.setSymbol(Symbol.Info);
        button.setLayoutParams(params);
        button.setSize(buttonSize);
        button.setTag(TextAction.Detail);
        button.setFontColor(Theme.getBackColor());
        button.setBackColor(Theme.getForeColor());
        button.setOnClickListener(clickListener);

        addView(button);
    }
}
