package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bratenix.ukrengfree.AppsActivity;

import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.dictionary2.HistoryDatabase;
import app.icon.Symbol;
import app.language.Language;
import app.setup.KeyboardHelper;
import app.translate.HistoryStore;
import app.translate.Translation;
import testutil.AppRunner;

/**
 * Text stays readable in the dark and the light theme where a page puts it on a panel or a
 * button, and a star badge leaves the page under it in sight.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadableScreensTest {
    @Test
    public void historyPopupAddPhrasePageAndThePageUnderAStarBadgeCanBeReadInBothThemes() {
        AppRunner.completeFirstStart();
        Translation translation = new Translation();
        translation.setText("великий кіт");
        translation.setTranslation("big cat");
        translation.setSourceLanguage(new Language("uk"));
        translation.setTargetLanguage(new Language("en"));
        HistoryStore.getInstance(RuntimeEnvironment.getApplication()).insertHistory(translation);
        importPhrases();

        for (boolean light : new boolean[]{false, true}) {
            Theme.setLightTheme(light);
            String theme = light ? "light: " : "dark: ";

            AppsActivity history = AppRunner.openPage(24, 0);
            ListView list = AppRunner.shown(history.getWindow().getDecorView(), ListView.class).get(0);
            list.performItemClick(list.getChildAt(0), 0, 0);
            AppRunner.idle();
            List<View> translated = AppRunner.shown(history.getWindow().getDecorView(),
                    v -> v instanceof TextView && "big cat".equals(((TextView) v).getText().toString()));
            assertReadable(theme + "translation in the popup", (TextView) translated.get(translated.size() - 1));
            history.finish();

            AppsActivity add = AppRunner.openPage(30, 0);
            assertReadable(theme + "Save label", AppRunner.findText(add, "Save"));
            assertReadable(theme + "list spinner", AppRunner.findText(add, "General"));
            List<EditText> fields = AppRunner.shown(add.getWindow().getDecorView(), EditText.class);
            fields.get(0).setText(light ? "Де пляж?" : "Де вокзал?");
            fields.get(1).setText(light ? "Where is the beach?" : "Where is the station?");
            int badges = AppRunner.shown(add.getWindow().getDecorView(), KeyboardHelper.class).size();
            AppRunner.tapText(add, "Save");
            assertEquals(theme + "star badge shown", badges + 1,
                    AppRunner.shown(add.getWindow().getDecorView(), KeyboardHelper.class).size());
            assertFalse(theme + "page hidden by the badge", covered(AppRunner.findText(add, "Save")));
            add.finish();
        }
    }

    @Test
    public void wordCardButtonsListManagerPlayTimePickerAndPlaylistSaveCanBeReadInBothThemes() {
        AppRunner.completeFirstStart();
        AppRunner.hostPlayerService();
        for (boolean light : new boolean[]{false, true}) {
            Theme.setLightTheme(light);
            String theme = light ? "light: " : "dark: ";

            AppsActivity lists = AppRunner.openPage(27, 0);
            assertReadable(theme + "card delete button", AppRunner.findText(lists, Symbol.TrashBold.text));
            assertReadable(theme + "card info button", AppRunner.findText(lists, Symbol.Info.text));
            AppRunner.tapText(lists, Symbol.ListBullet.text);
            AppRunner.tapText(lists, "New list");
            assertReadable(theme + "New list label", AppRunner.findText(lists, "New list"));
            View row = (View) AppRunner.shown(lists.getWindow().getDecorView(), v -> v instanceof EditText
                    && "Enter the list name".equals(String.valueOf(((EditText) v).getHint()))).get(0).getParent();
            assertReadable(theme + "list confirm button", AppRunner.findText(row, Symbol.Check.text));
            assertReadable(theme + "list cancel button", AppRunner.findText(row, Symbol.Cancel.text));
            lists.finish();

            AppsActivity options = AppRunner.openPage(32, 7);
            TextView plus = AppRunner.findText(options, Symbol.Plus.text);
            assertReadable(theme + "play time + button", plus);
            assertReadable(theme + "play time digit", (TextView) ((ViewGroup) plus.getParent().getParent()).getChildAt(1));
            options.finish();

            AppsActivity playlists = AppRunner.openPage(33, 0);
            AppRunner.tapText(playlists, Symbol.Plus.text);
            assertReadable(theme + "new playlist Save label", AppRunner.findText(playlists, "Save"));
            playlists.finish();
        }
    }

    @Test
    public void iconButtonGlyphsOnFavouritesHistoryPlayerListAndPhraseRowsCanBeSeenInBothThemes() throws Exception {
        AppRunner.completeFirstStart();
        DictionaryEntry entry = new DictionaryEntry();
        entry.setWord("house");
        entry.setTranslation("будинок");
        entry.setFromLanguage(Language.serialize(new Language("en")));
        entry.setToLanguage(Language.serialize(new Language("uk")));
        FavoritesDatabase.getInstance(RuntimeEnvironment.getApplication()).addEntry(entry);
        HistoryDatabase.getInstance(RuntimeEnvironment.getApplication()).addEntry(entry);
        File sounds = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sounds");
        assertTrue(sounds.mkdirs() && new File(sounds, "Animals-1.wav").createNewFile());
        AppRunner.hostPlayerService();
        importPhrases();

        for (boolean light : new boolean[]{false, true}) {
            Theme.setLightTheme(light);
            String theme = light ? "light: " : "dark: ";
            for (int pageId : new int[]{3, 26}) {
                AppsActivity entries = AppRunner.openPage(pageId, 0);
                assertReadable(theme + pageId + " row's remove button", AppRunner.findText(entries, Symbol.CancelSmall.text));
                entries.finish();
            }

            AppsActivity player = AppRunner.openPage(33, 0);
            for (Symbol symbol : new Symbol[]{Symbol.Play, Symbol.TrashBold, Symbol.Info})
                assertReadable(theme + "sound row's " + symbol, AppRunner.findText(player, symbol.text));
            player.finish();

            AppsActivity phrases = AppRunner.openPage(4, 0);
            AppRunner.waitFor(() -> AppRunner.findText(phrases, Symbol.OpenDown.text) != null, 10000);
            AppRunner.tapText(phrases, Symbol.OpenDown.text);
            assertReadable(theme + "phrase", AppRunner.findText(phrases, "Є знижка?"));
            TextView bookmark = AppRunner.findText(phrases, Symbol.BookmarkEmpty.text);
            assertContrast(theme + "bookmark off", bookmark, 1.5);
            int off = bookmark.getCurrentTextColor();
            AppRunner.tap(bookmark);
            assertContrast(theme + "bookmark on", bookmark, 1.5);
            assertTrue(theme + "bookmark's states alike", off != bookmark.getCurrentTextColor());
            AppRunner.tap(bookmark);
            phrases.finish();
        }
    }

    /** Starts the app and opens the phrases page once, which imports the phrases for pages 4 and 30. */
    private static void importPhrases() {
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppRunner.openPage(4, 0);
        AppRunner.waitFor(Prefs::isPhrasesDbInstalled, 30000);
    }

    /** The colour the view's background paints, or 0 when it paints none that is known. */
    private static int paint(View view) {
        Drawable back = view.getBackground();
        if (back instanceof ColorDrawable) return ((ColorDrawable) back).getColor();
        if (back instanceof GradientDrawable && ((GradientDrawable) back).getColor() != null)
            return ((GradientDrawable) back).getColor().getDefaultColor();
        return 0;
    }

    private static int over(int top, int under) {
        float a = Color.alpha(top) / 255f;
        return Color.rgb(Math.round(Color.red(top) * a + Color.red(under) * (1 - a)),
                Math.round(Color.green(top) * a + Color.green(under) * (1 - a)),
                Math.round(Color.blue(top) * a + Color.blue(under) * (1 - a)));
    }

    /** The text's colour against the backgrounds painted under it needs a contrast ratio of at least 3. */
    private static void assertReadable(String what, TextView text) {
        assertContrast(what, text, 3);
    }

    private static void assertContrast(String what, TextView text, double least) {
        List<Integer> layers = new ArrayList<>();
        for (Object v = text; v instanceof View; v = ((View) v).getParent()) {
            int color = paint((View) v);
            if (Color.alpha(color) == 0) continue;
            layers.add(0, color);
            if (Color.alpha(color) == 255) break;
        }
        assertTrue(what + ": nothing opaque under it", !layers.isEmpty() && Color.alpha(layers.get(0)) == 255);
        int back = layers.get(0);
        for (int i = 1; i < layers.size(); i++) back = over(layers.get(i), back);
        int fore = over(text.getCurrentTextColor(), back);
        double l1 = Color.luminance(fore) + 0.05, l2 = Color.luminance(back) + 0.05;
        double ratio = Math.max(l1, l2) / Math.min(l1, l2);
        assertTrue(what + ": contrast " + ratio, ratio >= least);
    }

    /** Whether a view drawn after this one paints an opaque background over it. */
    private static boolean covered(View view) {
        Rect area = new Rect();
        view.getGlobalVisibleRect(area);
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++)
                for (View above : AppRunner.shown(parent.getChildAt(i), v -> Color.alpha(paint(v)) == 255)) {
                    Rect rect = new Rect();
                    if (above.getGlobalVisibleRect(rect) && Rect.intersects(rect, area)) return true;
                }
        }
        return false;
    }
}
