package app.phrase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.bratenix.ukrengfree.AppsActivity;

import app.icon.Symbol;
import app.listener.TtsHelper;
import app.util.Device;
import app.util.Prefs;
import testutil.AppRunner;

/** The phrases pages (4, 30) run from the start: import, browse, speak, copy, row actions and adding. */
@RunWith(RobolectricTestRunner.class)
public class PhraseJobsTest {
    private static AppsActivity openPhrases() {
        AppRunner.completeFirstStart();
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppsActivity page = AppRunner.openPage(4, 0);
        waitForRows(page);
        return page;
    }

    /** Waits until the import is done and the list shows its rows (both run off the main thread). */
    private static void waitForRows(AppsActivity page) {
        AppRunner.waitFor(() -> Prefs.isPhrasesDbInstalled() && list(page) != null && list(page).getCount() > 0, 30000);
    }

    /** Waits for the list, reloaded off the main thread, to show that many rows. */
    private static void assertRows(AppsActivity page, int rows) {
        AppRunner.waitFor(() -> list(page).getCount() == rows, 10000);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tapIn(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            AppRunner.tap(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tapIn(((ViewGroup) root).getChildAt(i), text);
        }
    }

    private static android.widget.ListAdapter list(AppsActivity page) {
        return find(page.getWindow().getDecorView(), ListView.class).getAdapter();
    }

    private static int count(String where) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("PhrasesDB", 0, null);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM phrasesItems WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    private static void touch(View view, long heldMs) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        try {
            Thread.sleep(heldMs);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, heldMs, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRunner.idle();
    }

    @Test
    public void firstOpenImportsThePhrasesThenListsThemByCategoryAndSearch() {
        AppRunner.completeFirstStart();
        AppsActivity page = AppRunner.openPage(4, 0);
        assertTrue(AppRunner.screenText(page).contains("Preparing the phrases. Please wait."));
        waitForRows(page);
        assertFalse(AppRunner.screenText(page).contains("Preparing the phrases. Please wait."));
        assertEquals(241, count("1"));
        assertRows(page, 241);

        find(page.getWindow().getDecorView(), SearchListView.class).selectItem(2);
        assertRows(page, count("categoryID=2"));
        assertTrue(AppRunner.screenText(page).contains("Travel"));

        AppRunner.tapText(page, "Search");
        find(page.getWindow().getDecorView(), EditText.class).setText("taxi");
        AppRunner.idle();
        assertEquals(count("categoryID=2 AND sentence2 LIKE '%taxi%'"), list(page).getCount());
        assertTrue(AppRunner.screenText(page).contains("Please call me a taxi."));
    }

    @Test
    public void tapSpeaksThePhraseAndLongPressCopiesIt() {
        AppsActivity page = openPhrases();
        TextView first = AppRunner.findText(page, "Є знижка?");
        touch(first, 100);
        assertEquals("Є знижка?", shadowOf(TtsHelper.getEngine()).getLastSpokenText());
        touch(first, 1100);
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Є знижка?", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rowActionsMarkKnownBookmarkEditForStarsAndDelete() {
        AppsActivity page = openPhrases();
        int coins = Device.getTotalCoins();
        AppRunner.tapText(page, Symbol.OpenDown.text);
        AppRunner.tapText(page, Symbol.Pencil.text);
        EditText first = find(page.getWindow().getDecorView(), EditText.class);
        assertEquals("Є знижка?", first.getText().toString());
        first.setText("Чи є знижка?");
        AppRunner.tapText(page, "Save");
        assertEquals(coins - 25, Device.getTotalCoins());
        assertEquals(1, count("sentence1='Чи є знижка?' AND isByUser=1"));

        PhraseListAdapter.PhraseRowView row = find(page.getWindow().getDecorView(), PhraseListAdapter.PhraseRowView.class);
        tapIn(row, Symbol.OpenDown.text);
        tapIn(row, Symbol.BookmarkEmpty.text);
        tapIn(row, Symbol.HeartEmpty.text);
        assertEquals(1, count("sentence1='Чи є знижка?' AND isKnown=1 AND hasBookmark=1"));
        AppRunner.tapText(page, "Known");
        assertRows(page, 1);
        assertTrue(AppRunner.screenText(page).contains("Чи є знижка?"));
        AppRunner.tapText(page, "Filter");
        ViewGroup bookmarkRow = (ViewGroup) AppRunner.findText(page, "Bookmark").getParent();
        AppRunner.tap(bookmarkRow.getChildAt(3));
        AppRunner.tapText(page, "OK");
        assertRows(page, 1);

        AppRunner.tapText(page, Symbol.OpenDown.text);
        AppRunner.tapText(page, Symbol.TrashBold.text);
        AppRunner.tapText(page, Symbol.Check.text);
        assertEquals(240, count("1"));
    }

    @Test
    public void deleteIsRefusedUnderTwoHundredPhrasesAndTheRowStays() {
        AppsActivity page = openPhrases();
        SQLiteDatabase db = page.openOrCreateDatabase("PhrasesDB", 0, null);
        db.execSQL("DELETE FROM phrasesItems WHERE id > 199");
        db.close();
        AppRunner.tapText(page, Symbol.OpenDown.text);
        AppRunner.tapText(page, Symbol.TrashBold.text);
        TextView confirm = AppRunner.findText(page, Symbol.Check.text);
        AppRunner.tap(confirm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(199, count("1"));
        assertTrue(AppRunner.screenText(page).contains("There are too few phrases."));
        View row = (View) confirm.getParent().getParent().getParent();
        assertEquals(0f, row.getTranslationX(), 0f);
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void addPageSavesAPhraseInTheChosenCategoryForFiftyStarsAndTheListShowsIt() {
        AppRunner.completeFirstStart();
        ActivityController<AppsActivity> phrasesPage = Robolectric.buildActivity(AppsActivity.class,
                new Intent().putExtra("pageId", 4)).setup();
        AppsActivity phrases = phrasesPage.get();
        waitForRows(phrases);
        find(phrases.getWindow().getDecorView(), SearchListView.class).selectItem(2);
        assertRows(phrases, 40);
        AppRunner.tapText(phrases, "Add");
        AppsActivity page = (AppsActivity) AppRunner.followStarted(phrases);
        assertEquals(30, page.getIntent().getIntExtra("pageId", -1));
        assertTrue(AppRunner.screenText(page).contains("Travel"));
        List<EditText> fields = new ArrayList<>();
        collect(page.getWindow().getDecorView(), fields);
        int coins = Device.getTotalCoins();

        fields.get(0).setText("Де вокзал?");
        fields.get(1).setText("Wo");
        AppRunner.tapText(page, "Save");
        assertTrue(AppRunner.screenText(page).contains("A word needs at least 3 letter."));
        fields.get(1).setText("Where is the station?");
        AppRunner.tapText(page, "Save");
        assertEquals(1, count("sentence1='Де вокзал?' AND sentence2='Where is the station?' AND langCode1='uk' AND langCode2='en' AND categoryID=2"));
        assertEquals(coins - 50, Device.getTotalCoins());

        page.finish();
        phrasesPage.pause().stop().restart().start().resume();
        assertRows(phrases, 41);
    }

    @Test
    public void addingWithoutFiftyStarsOffersStarsAndSavesNothing() {
        openPhrases();
        AppsActivity page = AppRunner.openPage(30, 0);
        Device.spendCoins(Device.getTotalCoins() - 49);
        List<EditText> fields = new ArrayList<>();
        collect(page.getWindow().getDecorView(), fields);
        fields.get(0).setText("Де вокзал?");
        fields.get(1).setText("Where is the station?");
        AppRunner.tapText(page, "Save");
        assertTrue(AppRunner.screenText(page).contains("Not enough stars"));
        assertEquals(0, count("sentence1='Де вокзал?'"));
        assertEquals(49, Device.getTotalCoins());
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }
}
