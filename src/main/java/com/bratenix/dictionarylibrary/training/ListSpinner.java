/*
 * A spinner field that shows WordList entries through a private ArrayAdapter subclass and maps
 * selections back to WordList objects. loadLists or setItems must run first, because the selection
 * methods read the current adapter.
 */
package com.bratenix.dictionarylibrary.training;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import com.bratenix.dictionarylibrary.training.WordListManager.WordList;

import ui.widgets.SpinnerField;

public class ListSpinner extends SpinnerField {
    /**
     * Hands whatever list getLists returns to the adapter, which keeps it in items for every later
     * lookup.
     */
    public void loadLists() {
        ArrayList<WordList> lists = WordListManager.getInstance().getLists();
        spinner.setAdapter(new ListSpinnerAdapter(context, android.R.layout.simple_spinner_dropdown_item, lists));
    }

    public ListSpinner(Context context) {
        super(context);
    }

    /**
     * Returns null when no adapter is set or nothing is selected, because getItem maps any
     * out-of-range position, including -1, to null.
     */
    public WordList getSelectedDBListItem() {
        if (spinner.getAdapter() == null) return null;
        return ((ListSpinnerAdapter) spinner.getAdapter()).getItem(spinner.getSelectedItemPosition());
    }

    public void setItems(ArrayList<WordList> items) {
        spinner.setAdapter(new ListSpinnerAdapter(context, android.R.layout.simple_spinner_dropdown_item, items));
    }

    /**
     * Indices at or past the adapter's count are ignored.
     */
    public void setSelectedIndex(int index) {
        if (index < spinner.getAdapter().getCount())
            spinner.setSelection(index);
    }

    public void setSelectedItem(WordList item) {
        if (spinner.getAdapter() == null) return;
        // indexOfItem relies on ArrayList.indexOf, which compares with equals and gives -1 when
        // the item is absent.
        spinner.setSelection(((ListSpinnerAdapter) spinner.getAdapter()).indexOfItem(item));
    }

    private static class ListSpinnerAdapter extends ArrayAdapter {
        private final ArrayList<WordList> items;

        /**
         * Overridden so that position lookups go through the typed items list.
         */
        @Override
        public int getPosition(Object item) {
            return indexOfItem((WordList) item);
        }

        @Override
        public WordList getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position >= 0 && position < items.size() ) {
                return items.get(position);
            } else {
                return null;
            }
        }

        public int indexOfItem(WordList item) {
            return items.indexOf(item);
        }

        public ListSpinnerAdapter(Context context,
                                  int textViewResourceId,
                                  ArrayList<WordList> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }
    }
}
