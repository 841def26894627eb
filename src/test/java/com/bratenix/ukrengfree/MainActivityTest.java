package com.bratenix.ukrengfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.icon.Symbol;
import app.menu.ActionItemView;
import app.util.Prefs;
import testutil.AppRunner;
import testutil.NewProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstStartRunsTheWizardWhileTheWordsAreImportedThenShowsTheMenu() {
        NewProcess.start();
        MainActivity main = AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        assertTrue(AppRunner.screenText(main).contains("Your language"));

        AppRunner.tapText(main, "Next");
        AppRunner.tapText(main, "Next");
        AppRunner.tapText(main, "Next");
        AppRunner.waitFor(Prefs::isTrainingDbInstalled, 60000);
        try (android.database.Cursor c = main.openOrCreateDatabase("TrainingDB", 0, null)
                .rawQuery("SELECT COUNT(*) FROM trainingItems", null)) {
            c.moveToFirst();
            assertTrue(c.getInt(0) >= 1750);
        }

        AppRunner.tapText(main, "Let's start");
        assertTrue(Prefs.getBooleanPref("isSetupDialogShowedBefore", false));
        assertNull(AppRunner.findText(main, "Let's start"));
        assertNotNull(AppRunner.findText(main, "Dictionary"));
    }

    @Test
    public void laterStartShowsTheMenuWhoseHeaderAndTilesOpenPages() {
        AppRunner.completeFirstStart();
        MainActivity main = AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        List<String> text = AppRunner.screenText(main);
        assertTrue(text.contains("Lists"));
        assertTrue(text.contains("1100"));
        assertFalse(text.contains("Consent needed"));

        AppRunner.tapText(main, Symbol.GraduationCap.text);
        assertTrue(AppRunner.screenText(main).contains("Learning"));
        AppRunner.tapText(main, Symbol.Rocket.text);
        assertTrue(AppRunner.screenText(main).contains("Practice"));
        AppRunner.tapText(main, Symbol.ChartLine.text);
        assertTrue(AppRunner.screenText(main).contains("Statistics"));
        AppRunner.tapText(main, Symbol.Settings.text);
        assertEquals(23, shadowOf(main).getNextStartedActivity().getIntExtra("pageId", -1));
        AppRunner.tapText(main, Symbol.MarketBasket.text);
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(32, upgrade.getIntExtra("pageId", -1));
        assertEquals(0, upgrade.getIntExtra("optionsId", -1));

        AppRunner.tapText(main, Symbol.ListBullet.text);
        AppRunner.tapText(main, "Irregular Verbs");
        Activity page = AppRunner.followStarted(main);
        assertEquals(5, page.getIntent().getIntExtra("pageId", -1));
        assertTrue(AppRunner.screenText(page).contains("go"));
        ((AppsActivity) page).getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void backInTheMenuGoesToTheFirstTabThenCloses() {
        AppRunner.completeFirstStart();
        MainActivity main = AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppRunner.tapText(main, Symbol.Rocket.text);
        main.getOnBackPressedDispatcher().onBackPressed();
        AppRunner.idle();
        assertFalse(main.isFinishing());
        assertTrue(AppRunner.screenText(main).contains("Lists"));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void wordOrSharedTextOpensTheDictionaryWhenKnownElseTheTranslator() {
        AppRunner.completeFirstStart();
        assertEquals(1, openedPage(new Intent().putExtra("word", "house")));
        assertEquals(2, openedPage(new Intent().putExtra("word", "the house is big and old")));
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "будинок");
        assertEquals(1, openedPage(share));
        assertEquals(27, openedPage(new Intent().putExtra("pageId", 27)));
    }

    @Test
    public void menuAndNotificationExtrasSelectTheTabAndCloseTheNotification() {
        AppRunner.completeFirstStart();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(7, new androidx.core.app.NotificationCompat.Builder(context, "daily_word")
                .setSmallIcon(app.res.NotificationIcons.small).build());

        MainActivity main = AppRunner.startMain(new Intent().putExtra("Not_ID", 7));
        assertEquals(0, shadowOf(nm).size());
        assertNull(shadowOf(main).getNextStartedActivity());

        main = AppRunner.startMain(new Intent().putExtra("menuId", 2));
        assertTrue(AppRunner.screenText(main).contains("Practice"));
    }

    @Test
    public void everyFifthLaunchOffersTheRatePromptOnReturnToTheMenu() {
        AppRunner.completeFirstStart();
        Prefs.putIntPref("rateRunningCount", 4);
        MainActivity main = AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        assertNull(AppRunner.findText(main, "Rate it"));
        AppRunner.returnToMain();
        AppRunner.tapText(main, "Rate it");
        assertFalse(app.dialog.RatePrompt.shouldAskToRate());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertTrue(store.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void everyTileOfEveryTabOpensItsPage() {
        AppRunner.completeFirstStart();
        MainActivity main = AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        int opened = 0;
        for (Symbol tab : new Symbol[]{Symbol.ListBullet, Symbol.Rocket, Symbol.ChartLine}) {
            AppRunner.tapText(main, tab.text);
            List<View> tiles = new ArrayList<>();
            collectTiles(main.getWindow().getDecorView(), tiles);
            assertFalse(tiles.isEmpty());
            for (View tile : tiles) {
                AppRunner.tap(tile);
                Intent started = shadowOf(main).getNextStartedActivity();
                assertNotNull("tile " + tile.getTag(), started);
                assertEquals(tile.getTag(), started.getIntExtra("pageId", -1));
                opened++;
            }
        }
        assertTrue(opened >= 25);
    }

    private static void collectTiles(View view, List<View> tiles) {
        if (view instanceof ActionItemView && view.getTag() instanceof Integer && view.isShown()) {
            tiles.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTiles(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    private static int openedPage(Intent intent) {
        Activity page = AppRunner.followStarted(AppRunner.startMain(intent));
        return page == null ? -1 : page.getIntent().getIntExtra("pageId", -1);
    }
}
