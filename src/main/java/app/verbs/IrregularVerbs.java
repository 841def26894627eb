/*
 * The irregular verbs page (pageId 5): the English irregular verbs from Database/irre.mer with
 * their forms and translation, filtered by the search bar. Tapping a form speaks it, holding it
 * copies it; the dictionary search hands the same actions of its verb table to its own handler
 * through setOnIrregularVerbViewAction.
 */
package app.verbs;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.base.BaseScreen;
import app.dialog.SlideBanner;
import app.dictionary.Dictionary;
import app.dictionary.TranslationEntry;
import app.icon.Symbol;
import app.listener.TtsHelper;
import app.setup.SearchBarView;
import app.util.Dimens;
import app.util.Prefs;
import app.util.Strings;
import app.util.Theme;

public class IrregularVerbs extends BaseScreen {
    /** What to do with a form: actionCode 0 speaks it, 1 copies it; isTarget marks the translation. */
    public interface OnIrregularVerbViewAction {
        void onAction(String word, int actionCode, boolean isTarget);
    }

    private static OnIrregularVerbViewAction viewAction;

    private final ArrayList<TranslationEntry> verbs;
    private final LinearLayout rows;

    public IrregularVerbs(Activity activity) {
        super(activity, false, false, false);

        ArrayList<TranslationEntry> all = Dictionary.getIrregularVerbs(appContext);
        verbs = all != null ? all : new ArrayList<>();

        ScrollView scroll = new ScrollView(appContext);
        scroll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rows = new LinearLayout(appContext);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        getContentLayout().addView(scroll);

        SearchBarView searchBar = new SearchBarView(appContext);
        searchBar.setListener(this::showVerbs);
        getContentArea().addView(searchBar.getContainer());

        setOnIrregularVerbViewAction(this::onVerbAction);
        showVerbs("");
    }

    public static void setOnIrregularVerbViewAction(OnIrregularVerbViewAction action) {
        viewAction = action;
    }

    /** Shows the verbs any of whose forms or translation contains the query. */
    private void showVerbs(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        rows.removeAllViews();
        for (TranslationEntry verb : verbs) {
            String all = (verb.baseForm() + " " + verb.pastSimple() + " " + verb.pastParticiple() + " "
                    + verb.translation()).toLowerCase(Locale.ROOT);
            if (all.contains(q)) {
                rows.addView(row(verb));
            }
        }
    }

    private LinearLayout row(TranslationEntry verb) {
        int pad = Dimens.dpToPx(appContext, 8);
        LinearLayout row = new LinearLayout(appContext);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad * 2, pad, pad * 2, pad);

        LinearLayout forms = new LinearLayout(appContext);
        forms.setOrientation(LinearLayout.HORIZONTAL);
        for (String form : new String[]{verb.baseForm(), verb.pastSimple(), verb.pastParticiple()}) {
            forms.addView(cell(form, false, Theme.textColor, 1));
        }
        row.addView(forms);
        row.addView(cell(verb.translation(), true, Theme.secondaryTextColor, 0));
        return row;
    }

    private TextView cell(String text, boolean isTarget, int color, float weight) {
        TextView cell = new TextView(appContext);
        cell.setLayoutParams(new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        cell.setText(text);
        cell.setTextColor(color);
        cell.setTextSize(Prefs.getFontSize());
        cell.setOnClickListener(v -> onFormTouched(text, 0, isTarget));
        cell.setOnLongClickListener(v -> {
            onFormTouched(text, 1, isTarget);
            return true;
        });
        return cell;
    }

    private static void onFormTouched(String text, int actionCode, boolean isTarget) {
        if (viewAction != null) {
            viewAction.onAction(text, actionCode, isTarget);
        }
    }

    private void onVerbAction(String word, int actionCode, boolean isTarget) {
        if (actionCode == 0) {
            TtsHelper.speak(word, isTarget ? getAdProvider().getSecondLanguage().getCode() : "en");
        } else {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("", word));
                SlideBanner.showMessageWithIcon(getContentLayout(), Strings.get(appContext, "copiedTo") + " : " + word, Symbol.Copy);
            }
        }
    }
}
