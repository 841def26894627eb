/*
 * The phrase-category spinner of the phrases pages: lists the categories of PhrasesDB
 * (PhrasesDbHelper.getCategories) by their translated name keys. The browse page (reload) offers
 * "all" too; the add and edit pages (populate) only the categories a phrase can belong to.
 */
package app.phrase.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import app.util.Strings;
import ui.widgets.SpinnerField;

public class SearchListView extends SpinnerField {
    private final ArrayList<ListEntry> entries = new ArrayList<>();

    public SearchListView(Context context) {
        super(context);
    }

    /** Loads every category, "all" (-1) included, keeping the current choice; the selection is reported anew. */
    public void reload() {
        ListEntry selected = getSelected();
        load(true);
        if (selected != null) {
            selectItem(selected.getListId());
        }
    }

    /** Loads the categories a phrase can be filed under ("all" left out). */
    public void populate() {
        load(false);
    }

    /** Selects the category with this id, if listed. */
    public void selectItem(int categoryId) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getListId() == categoryId) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /** The selected category, or null while nothing is listed. */
    public ListEntry getSelected() {
        int position = spinner.getSelectedItemPosition();
        if (position < 0 || position >= entries.size()) {
            return null;
        }
        return entries.get(position);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }

    private void load(boolean withAll) {
        entries.clear();
        ArrayList<String> names = new ArrayList<>();
        for (Object item : PhrasesDbHelper.getInstance(context).getCategories()) {
            ListEntry entry = (ListEntry) item;
            if (!withAll && entry.getListId() < 0) {
                continue;
            }
            entries.add(entry);
            names.add(Strings.get(context, entry.getSourceLanguage()));
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
    }
}
