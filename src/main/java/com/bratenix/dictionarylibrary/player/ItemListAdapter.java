/*
 * Turns a list of SoundFile items into card rows for an AdapterView. Each row has play, delete and
 * info buttons, and every tap is reported through one listener with an action code: 0 for play, -1
 * for a confirmed delete and 1 for info. getView reuses a recycled row when one is passed in and
 * rebinds it to the item at that position, so the row's pending delete confirmation is cleared on
 * every bind. Delete takes two taps: the first arms the button and swaps its icon for a check
 * mark, and the second sends the action. Rows implement Checkable so a list in choice mode can
 * highlight the selected row and disable its delete button.
 */
package com.bratenix.dictionarylibrary.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;

import java.util.ArrayList;

import app.icon.IconView;
import app.icon.Symbol;
import app.util.Prefs;
import app.util.Theme;

class ItemListAdapter extends ArrayAdapter {

    private final Context context;
    private final boolean darkTheme;
    ItemListAdapter(Context context, ArrayList items, ItemActionListener listener) {
        // getView is overridden, so this layout resource only affects paths that getView does not
        // cover, such as getDropDownView.
        super(context, android.R.layout.simple_spinner_dropdown_item, items);
        this.context = context;
        this.items = items;
        this.listener = listener;
        darkTheme = !Theme.isLightTheme();
    }

    private final ArrayList items;
    private final ItemActionListener listener;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemRowView view;

        // The cast below relies on every recycled view being an ItemRowView, which holds because
        // getView returns nothing else.
        if (convertView == null) {
            // New rows are always created as removable, so delete starts enabled and is turned off
            // only while a row is checked.
            view = new ItemRowView(context, true, listener);
        } else {
            view = (ItemRowView) convertView;
        }

        // Every element of items must be a SoundFile or this cast throws.
        view.bind((SoundFile) items.get(position));

        return view;
    }

    private static class ItemRowView extends BaseCard implements Checkable {

        private boolean checked = false;
        private final boolean removable;
        private final ItemActionListener listener;
        private final TextView label;
        private SoundFile item;
        private final IconView actionButton;

        /**
         * Play taps are ignored until bind has supplied an item.
         */
        private void onSelect(View v) {
            if(item != null){
                listener.onItemAction(item, 0);
            }
        }

        /**
         * Only actionButton uses this handler, so v is that button and its tag is the armed flag:
         * the first tap sets the tag and shows a check icon, and the second tap, seeing the tag,
         * sends action -1.
         */
        private void onDeleteClick(View v){
            if(item == null){
                return;
            }

            if(v.getTag() != null){
                listener.onItemAction(item, -1);
            }
            else {
                actionButton.setTag("a");
                actionButton.setSymbol(Symbol.Check);
            }
        }

        private void onInfoClick(View v){
            if(item != null){
                listener.onItemAction(item, 1);
            }
        }

        private ItemRowView(Context context, boolean removable, ItemActionListener listener) {

            super(context, 0);

            this.removable = removable;
            this.listener = listener;

            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            // Vertical margins add cornerRadius to spacing, and this one params object is shared
            // by all three icon buttons.
            iconParams.setMargins(spacing, spacing + cornerRadius, spacing, spacing + cornerRadius);

            IconView _icon = BaseCard.createIconButton(context, Symbol.Play);
            _icon.setBackground(Theme.iconBackground);
            _icon.setLayoutParams(iconParams);
            _icon.setOnClickListener(this::onSelect);
            content.addView(_icon);

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.gravity = Gravity.CENTER_VERTICAL;
            textParams.setMargins(spacing * 2, 0, spacing, 0);
            textParams.weight = 1;

            label = new TextView(context);
            // Label text is two units smaller than Prefs.getFontSize().
            label.setTextSize(Prefs.getFontSize() - 2);
            label.setTextColor(Theme.getTextColor());
            label.setLayoutParams(textParams);
            label.setMaxLines(3);
            content.addView(label);

            actionButton = BaseCard.createIconButton(context, Symbol.TrashBold);
            actionButton.setBackground(Theme.iconBackground);
            actionButton.setLayoutParams(iconParams);
            // removable sets the upper limit for delete; setChecked later derives the enabled
            // state again from it.
            actionButton.setEnabled(removable);
            actionButton.setOnClickListener(this::onDeleteClick);
            content.addView(actionButton);

            IconView view = BaseCard.createIconButton(context, Symbol.Info);
            view.setBackground(Theme.iconBackground);
            view.setLayoutParams(iconParams);
            view.setOnClickListener(this::onInfoClick);
            content.addView(view);
        }

        void bind(SoundFile item){
            this.item = item;
            // Clearing the tag and restoring the trash icon drops any armed delete left over from
            // the row's previous item.
            actionButton.setTag(null);
            actionButton.setSymbol(Symbol.TrashBold);
            // A null item leaves the label showing the previous item's text.
            if(this.item != null){
                label.setText(this.item.getName());
            }
        }
        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean checked) {
            // Setting the current value again does nothing, so the background is not repainted.
            if(this.checked != checked){
                this.checked = checked;
                // The checked row's delete is disabled, and it is enabled again on uncheck only if
                // the row is removable.
                actionButton.setEnabled(this.removable && !checked);

                // The tint is applied only to a GradientDrawable background: the selected colour
                // when checked, otherwise the foreground colour at alpha round(255 × 0.05) = 13.
                if(this.content.getBackground() != null && this.content.getBackground() instanceof GradientDrawable){
                    ((GradientDrawable)this.content.getBackground()).setColor(checked ? Theme.getSelectedColor() : Theme.withAlpha(Math.round(255 * 0.05f), Theme.getForegroundColor()));
                }
            }
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }
    }

    /**
     * action is 0 for play, -1 for confirmed delete and 1 for info, as sent by ItemRowView.
     */
    interface ItemActionListener {
        void onItemAction(SoundFile item, int action);
    }
}
