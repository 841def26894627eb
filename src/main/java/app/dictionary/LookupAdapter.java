/*
 * The autocomplete list of the search box: the loaded headers whose word starts with the typed
 * text, each shown as the flag of its language and the word.
 */
package app.dictionary;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.util.Dimens;
import app.util.Prefs;
import app.util.Theme;

public class LookupAdapter extends ArrayAdapter<TranslationResult> implements Filterable {
    private final Context context;
    private final List<TranslationResult> allResults;
    private final Filter prefixFilter = new PrefixFilter();

    public LookupAdapter(Context context, int resource, ArrayList<TranslationResult> results) {
        super(context, resource, new ArrayList<>(results));
        this.context = context;
        this.allResults = new ArrayList<>(results);
    }

    /** Shows the headers whose word starts with the text. */
    public void filter(CharSequence text) {
        prefixFilter.filter(text);
    }

    @Override
    public Filter getFilter() {
        return prefixFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionItem item = convertView instanceof SuggestionItem ?
                (SuggestionItem) convertView : new SuggestionItem(context);
        item.bind(getItem(position));
        return item;
    }

    private class PrefixFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence text) {
            ArrayList<TranslationResult> matches = new ArrayList<>();
            String prefix = text == null ? "" : PrefixUtils.normalize(text.toString());
            for (TranslationResult result : allResults) {
                if (PrefixUtils.normalize(result.getWord()).startsWith(prefix))
                    matches.add(result);
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence text, FilterResults results) {
            setNotifyOnChange(false);
            clear();
            addAll((List<TranslationResult>) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((TranslationResult) resultValue).getWord();
        }
    }

    /** One row: the flag of the word's language and the word. */
    public static class SuggestionItem extends LinearLayout {
        private final ImageView flagView;
        private final TextView textView;
        private TranslationResult result;

        SuggestionItem(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int spacing = Dimens.dpToPx(context, 5);
            setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);

            int flagSize = Dimens.dpToPx(context, Prefs.getFontSize() + 6);
            LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(flagSize, flagSize);
            flagParams.setMargins(0, 0, spacing * 2, 0);
            flagView = new ImageView(context);
            flagView.setLayoutParams(flagParams);
            addView(flagView);

            textView = new TextView(context);
            textView.setTextSize(Prefs.getFontSize());
            textView.setTextColor(Theme.getTextColor());
            addView(textView);
        }

        void bind(TranslationResult result) {
            this.result = result;
            flagView.setImageResource(result.getLanguage().getFlagResource());
            textView.setText(result.getWord());
        }

        public TranslationResult getResult() {
            return result;
        }
    }
}
