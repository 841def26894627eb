/*
 * List of translation results, each drawn as a card with the result language's flag and its text.
 * setItems wraps the given list in a new adapter, or clears the adapter on null. The adapter
 * creates or recycles one TranslationItemView per row and rebinds it to the item at that position.
 */
package com.bratenix.dictionarylibrary.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.dictionary.TranslationResult;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

class SuggestionList extends ListView {

    private final Context context;
    private ArrayList items;

    public SuggestionList(Context context) {
        super(context);
        this.context = context;
        setDividerHeight(0);
    }

    /**
     * Every element must be a TranslationResult, or getView fails with a ClassCastException.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        if (items != null) {
            TranslationAdapter adapter = new TranslationAdapter(context, items);
            setAdapter(adapter);
        } else {
            setAdapter(null);
        }
    }

    private static class TranslationAdapter extends ArrayAdapter {

        private final Context context;
        private final ArrayList items;

        private TranslationAdapter(Context context, ArrayList items) {
            // The constructor requires a layout resource, but getView below never inflates it.
            super(context, android.R.layout.simple_list_item_1, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            TranslationItemView card;

            // Recycled views come only from this adapter, so the cast to TranslationItemView
            // holds.
            if (view == null) {
                card = new TranslationItemView(context);
            } else {
                card = (TranslationItemView) view;
            }

            TranslationResult item = (TranslationResult) items.get(position);

            card.bind(item);

            return card;
        }
    }

    static class TranslationItemView extends BaseCard {

        private TranslationResult translation;
        private final ImageView flagView;
        private final TextView textView;

        private TranslationItemView(Context context) {
            // 0 is LinearLayout.HORIZONTAL, so the flag and the text sit side by side.
            super(context, 0);

            // The flag size follows the font preference: a font size of 16 gives a 26dp square.
            int imageSize = Dimens.dpToPx(context, Prefs.getFontSize() + 10.0f);

            LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(-2, -2);
            flagParams.width = imageSize;
            flagParams.height = imageSize;
            // The flag margins are twice spacing (10dp) left and right, and spacing (5dp) above
            // and below.
            flagParams.setMargins(spacing * 2, spacing, spacing * 2, spacing);

            flagView = new ImageView(context);
            flagView.setLayoutParams(flagParams);
            content.addView(flagView);

            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-2, -2);
            itemParams.gravity = 16;

            textView = new TextView(context);
            textView.setTextSize(3 + Prefs.getFontSize());
            textView.setTextColor(Theme.getTextColor());
            textView.setLayoutParams(itemParams);

            content.addView(textView);
        }

        public TranslationResult getTranslation() {
            return translation;
        }

        /**
         * Overwrites both views on every call, so a recycled card shows nothing from its previous
         * row. A null item or a null language throws.
         */
        public void bind(TranslationResult translationItem) {
            translation = translationItem;
            flagView.setImageResource(translationItem.getLanguage().getFlagResource());
            textView.setText(translationItem.getText());
        }
    }
}
