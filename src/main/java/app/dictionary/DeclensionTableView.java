/*
 * The declension table of a German noun, shown under its dictionary entry: the four cases in the
 * singular and the plural, each with its article. It is built from the noun's line in
 * Database/deart ("haus|n|Häuser|Hauses": gender, plural and, where the rule does not give it, the
 * genitive singular). Tapping a form asks for it to be spoken (action 0), holding it for it to be
 * copied (action 1); one handler serves every table.
 */
package app.dictionary;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.Dimens;
import app.util.Prefs;
import app.util.StringSanitizer;
import app.util.Theme;

public class DeclensionTableView extends LinearLayout {
    public interface OnTouchAction {
        void onAction(String word, int actionCode);
    }

    private static final String[] CASES = { "Nominativ", "Akkusativ", "Dativ", "Genitiv" };
    private static final String[][] ARTICLES = {
            { "der", "den", "dem", "des" },   // m
            { "die", "die", "der", "der" },   // f
            { "das", "das", "dem", "des" },   // n
            { "die", "die", "den", "der" } }; // plural

    private static OnTouchAction touchAction;

    /** The table of the noun, or null where the noun has no line or no known gender. */
    public static DeclensionTableView forWord(Context context, String word) {
        String line = Dictionary.getDePlural(context, word);
        if (line == null)
            return null;
        String[] parts = StringSanitizer.splitByChar(line, '|');
        int gender = parts.length > 1 ? "mfn".indexOf(parts[1]) : -1;
        if (gender < 0 || parts[1].length() != 1)
            return null;
        String plural = parts.length > 2 ? parts[2] : "";
        String genitive = parts.length > 3 && !parts[3].isEmpty() ? parts[3] : null;
        return new DeclensionTableView(context, word, gender, plural, genitive);
    }

    /** Sets the handler of every table's taps (0 = speak) and holds (1 = copy). */
    public static void setOnTouchAction(OnTouchAction action) {
        touchAction = action;
    }

    private DeclensionTableView(Context context, String word, int gender, String plural, String genitive) {
        super(context);
        setOrientation(VERTICAL);
        int spacing = Dimens.dpToPx(context, 5);
        setPadding(spacing * 3, spacing * 3, spacing * 3, spacing);

        String[] singular = { word, word, word, genitive != null ? genitive : gender == 1 ? word : word + (word.matches(".*[sßxz]") ? "es" : "s") };
        String dativePlural = plural.isEmpty() || plural.endsWith("n") || plural.endsWith("s") ? plural : plural + "n";
        String[] plurals = { plural, plural, dativePlural, plural };

        addView(row(context, "", "Singular", "Plural", true));
        for (int i = 0; i < CASES.length; i++) {
            addView(row(context, CASES[i],
                    ARTICLES[gender][i] + " " + singular[i],
                    plural.isEmpty() ? "-" : ARTICLES[3][i] + " " + plurals[i], false));
        }
    }

    private LinearLayout row(Context context, String title, String first, String second, boolean heading) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setWeightSum(3);
        row.addView(cell(context, title, true, false));
        row.addView(cell(context, first, heading, !heading));
        row.addView(cell(context, second, heading, !heading && !second.equals("-")));
        return row;
    }

    private TextView cell(Context context, String text, boolean heading, boolean touchable) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        int spacing = Dimens.dpToPx(context, 3);
        TextView cell = new TextView(context);
        cell.setLayoutParams(params);
        cell.setPadding(spacing, spacing, spacing, spacing);
        cell.setText(text);
        cell.setTextSize(Prefs.getFontSize() - 2);
        cell.setTextColor(heading ? Theme.secondaryTextColor() : Theme.textColor());
        if (heading)
            cell.setTypeface(null, Typeface.ITALIC);
        if (touchable) {
            cell.setOnClickListener(v -> onCellTouched(text, 0));
            cell.setOnLongClickListener(v -> { onCellTouched(text, 1); return true; });
        }
        return cell;
    }

    private static void onCellTouched(String text, int actionCode) {
        if (touchAction != null)
            touchAction.onAction(text, actionCode);
    }
}
