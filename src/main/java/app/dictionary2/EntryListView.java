/*
 * A list without dividers that shows dictionary entries through a new EntryAdapter on each
 * setEntries call and passes filter queries on to it. Outside compact mode it also shows an
 * empty-list hint when there are no entries and dismisses it when there are some.
 */
package app.dictionary2;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import app.setup.EmptyListView;

public class EntryListView extends ListView {
    private final Context context;
    private final EntryAdapter.EntryActionListener listener;
    private final boolean compact;
    private EmptyListView emptyHint;

    public EntryListView(Context context, EntryAdapter.EntryActionListener listener, boolean asSearchRes) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.compact = asSearchRes;
        this.setDividerHeight(0);
    }

    public void filter(String filter) {
        // Filtering before the first setEntries call does nothing, since no adapter exists yet.
        if (getAdapter() == null)
            return;

        ((EntryAdapter)getAdapter()).applyFilter(filter);
    }

    public void setEntries(ArrayList<DictionaryEntry> entries, Locale fromLocale, Locale toLocale) {
        setAdapter(new EntryAdapter(context, entries, fromLocale, toLocale, listener, compact));
        if (!compact) {
            if (entries.size() == 0) {
                // The hint is created on first need and reused on later empty loads.
                if (emptyHint == null)
                    emptyHint = new EmptyListView(context);

                emptyHint.show2(this);
            } else if (emptyHint != null) {
                emptyHint.dismiss();
            }
        }
    }
}
