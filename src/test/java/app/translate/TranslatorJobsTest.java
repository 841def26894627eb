package app.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import com.bratenix.ukrengfree.AppsActivity;

import app.icon.Symbol;
import app.language.Language;
import app.listener.TtsHelper;
import app.util.Prefs;
import testutil.AppRunner;
import translator.TranslationServer;

/** Translator (page 2) with its translation service, and translation history (page 24). */
@RunWith(RobolectricTestRunner.class)
public class TranslatorJobsTest {
    private TranslationServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        AppRunner.completeFirstStart();
        context = RuntimeEnvironment.getApplication();
        server = TranslationServer.start(0, context.getAssets().open("Database/trai.mer"));
        Prefs.putStringPref("translatorUrl", server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- page 2: translator ----

    @Test
    public void aDictionaryWordIsAnsweredLocallyWithItsPhoneticsEvenWithoutTheService() {
        server.stop();
        AppsActivity page = AppRunner.openPage(2, 0);
        assertEquals(Arrays.asList("Ukrainian", "English"), direction(page));
        translate(page, "кіт!");
        assertEquals("cat", result(page).getText().toString());
        assertNotNull(AppRunner.findText(page, "kæt"));
        assertNull(AppRunner.findText(page, "Error!"));
    }

    @Test
    public void otherTextIsTranslatedByTheServiceLineByLine() {
        AppsActivity page = AppRunner.openPage(2, 0);
        translate(page, "великий кіт");
        AppRunner.waitFor(() -> AppRunner.findText(page, "big cat") != null, 10000);
        assertNotNull(AppRunner.findText(page, "bɪɡ kæt"));

        translate(page, "великий кіт\nмаленький кіт");
        AppRunner.waitFor(() -> result(page).getText().toString().equals("big cat\nlittle cat"), 10000);
        assertTrue(AppRunner.findTag(page, "translate").isEnabled());
    }

    @Test
    public void whenTheServiceIsAwayTheErrorDialogShowsAndNothingIsSaved() {
        server.stop();
        AppsActivity page = AppRunner.openPage(2, 0);
        translate(page, "великий кіт");
        AppRunner.waitFor(() -> AppRunner.findText(page, "Error!") != null, 20000);
        assertTrue(AppRunner.screenText(page).toString().contains("Connection refused"));
        assertEquals("", result(page).getText().toString());
        assertTrue(AppRunner.findTag(page, "translate").isEnabled());
        assertEquals(0, HistoryStore.getInstance(context).loadHistories(-1).size());
    }

    @Test
    public void swapThenListenOnBothSides() {
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppsActivity page = AppRunner.openPage(2, 0);
        AppRunner.tap(AppRunner.findTag(page, "changeDirection"));
        assertEquals(Arrays.asList("English", "Ukrainian"), direction(page));
        translate(page, "cat");
        assertEquals("кіт", result(page).getText().toString());

        AppRunner.tap(AppRunner.findTag(page, "fromListen"));
        assertEquals("cat", shadowOf(TtsHelper.getEngine()).getLastSpokenText());
        assertTrue(AppRunner.findTag(page, "toListen").isEnabled());
        AppRunner.tap(AppRunner.findTag(page, "toListen"));
        assertEquals("кіт", shadowOf(TtsHelper.getEngine()).getLastSpokenText());
    }

    @Test
    public void copyOffersTranslateBackForAWhileAndShareSendsTheResult() {
        AppsActivity page = AppRunner.openPage(2, 0);
        translate(page, "великий кіт");
        AppRunner.waitFor(() -> AppRunner.findText(page, "big cat") != null, 10000);
        View copy = AppRunner.findTag(page, "copy");
        AppRunner.tap(copy);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("big cat", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("translateBack", copy.getTag());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("copy", copy.getTag());

        AppRunner.tap(copy);
        AppRunner.tap(copy);
        assertEquals(Arrays.asList("English", "Ukrainian"), direction(page));
        assertEquals("big cat", input(page).getText().toString());
        AppRunner.waitFor(() -> result(page).getText().toString().equals("великий кіт"), 10000);

        AppRunner.tap(AppRunner.findTag(page, "share"));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("великий кіт", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voiceInputTranslatesWhatWasSaid() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(context.getPackageManager()).addIntentFilterForService(recognizer,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        AppsActivity page = AppRunner.openPage(2, 0);
        AppRunner.tap(AppRunner.findTag(page, "speech"));
        SpeechRecognizer device = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertEquals("uk", shadowOf(device).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("кіт")));
        shadowOf(device).triggerOnResults(heard);
        AppRunner.idle();
        assertEquals("кіт", input(page).getText().toString());
        assertEquals("cat", result(page).getText().toString());
    }

    @Test
    public void eachTranslationIsSavedAndTheHistoryIconOpensPage24() {
        AppsActivity page = AppRunner.openPage(2, 0);
        translate(page, "кіт");
        translate(page, "великий кіт");
        AppRunner.waitFor(() -> AppRunner.findText(page, "big cat") != null, 10000);
        List<Translation> saved = HistoryStore.getInstance(context).loadHistories(-1);
        assertEquals(2, saved.size());
        assertEquals("великий кіт", saved.get(0).getText());
        assertEquals("big cat", saved.get(0).getTranslation());
        assertEquals("uk", saved.get(0).getSourceLanguage().getCode());
        assertEquals("cat", saved.get(1).getTranslation());

        AppRunner.tap(AppRunner.findTag(page, "history"));
        Activity history = AppRunner.followStarted(page);
        assertEquals(24, history.getIntent().getIntExtra("pageId", -1));
        assertNotNull(AppRunner.findText(history, "великий кіт"));
        assertNotNull(AppRunner.findText(history, "кіт"));
    }

    @Test
    public void serviceBodiesAreJoinedLineByLineWithEntitiesDecodedAndABodyWithoutDataGivesNothing() {
        Language uk = new Language("uk"), en = new Language("en");
        Translation t = JsonHelper.readTranslate(new TranslateResponse("x\ny", new String[]{
                "{\"responseData\":{\"translatedText\":\"it&#39;s &quot;big&quot;\"}}",
                "{\"responseData\":{\"translatedText\":\"a&#10;cat\"}}"}, uk, en, null, true));
        assertEquals("it's \"big\"\na\ncat", t.getTranslation());
        assertEquals("x\ny", t.getText());
        assertNull(JsonHelper.readTranslate(new TranslateResponse("x", new String[]{"{\"responseStatus\":403}"}, uk, en, null, true)));
    }

    // ---- page 24: translation history ----

    @Test
    public void aHistoryFromVersion1IsUpgradedAndItsRowsCanBeBookmarked() {
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("HistoriesDB"), null);
        v1.execSQL("CREATE TABLE histories ( id INTEGER PRIMARY KEY AUTOINCREMENT, fromSentence TEXT, toSentence TEXT, fromLanguage TEXT, toLanguage TEXT )");
        v1.execSQL("INSERT INTO histories (fromSentence, toSentence, fromLanguage, toLanguage) VALUES ('кіт', 'cat', 'uk', 'en')");
        v1.setVersion(1);
        v1.close();
        AppsActivity page = AppRunner.openPage(24, 0);
        assertEquals(Arrays.asList("кіт"), rows(page));
        AppRunner.tapText(page, Symbol.BookmarkEmpty.text);
        assertEquals(1, HistoryStore.getInstance(context).loadHistories(1).size());
    }

    @Test
    public void historyListFiltersByTextAndByBookmark() {
        save("кіт", "cat", false);
        save("великий кіт", "big cat", true);
        save("мій кіт", "my cat", false);
        AppsActivity page = AppRunner.openPage(24, 0);
        assertEquals(3, rows(page).size());

        input(page).setText("ВЕЛ");
        AppRunner.idle();
        assertEquals(Arrays.asList("великий кіт"), rows(page));
        input(page).setText("");
        AppRunner.idle();
        assertEquals(3, rows(page).size());

        AppRunner.tap(AppRunner.findTag(page, "filter"));
        AppRunner.tap(AppRunner.findTag(page, 1));
        AppRunner.tapText(page, "OK");
        assertEquals(Arrays.asList("великий кіт"), rows(page));
        AppRunner.tap(AppRunner.findTag(page, "filter"));
        AppRunner.tap(AppRunner.findTag(page, 0));
        AppRunner.tapText(page, "OK");
        assertEquals(Arrays.asList("мій кіт", "кіт"), rows(page));
    }

    @Test
    public void aRowIsBookmarkedAndDeletedWithTwoTaps() {
        save("кіт", "cat", false);
        AppsActivity page = AppRunner.openPage(24, 0);
        AppRunner.tapText(page, Symbol.BookmarkEmpty.text);
        assertEquals(1, HistoryStore.getInstance(context).loadHistories(1).size());
        assertNotNull(AppRunner.findText(page, Symbol.Bookmark.text));

        View delete = first(page, v -> "delete".equals(v.getTag()) && isInList(v));
        AppRunner.tap(delete);
        assertEquals(1, HistoryStore.getInstance(context).loadHistories(-1).size());
        AppRunner.tap(delete);
        assertEquals(0, HistoryStore.getInstance(context).loadHistories(-1).size());
        assertFalse(delete.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((ListView) first(page, v -> v instanceof ListView)).getChildAt(0).getTranslationX() < 0);
    }

    @Test
    public void clearAllEmptiesTheHistoryAfterConfirmation() {
        save("кіт", "cat", false);
        save("мій кіт", "my cat", true);
        AppsActivity page = AppRunner.openPage(24, 0);
        AppRunner.tap(first(page, v -> "delete".equals(v.getTag()) && !isInList(v)));
        assertNotNull(AppRunner.findText(page, "Delete the whole history?"));
        TextView confirm = last(page, v -> v instanceof TextView && "Delete".equals(((TextView) v).getText().toString()));
        AppRunner.tap(confirm);
        assertEquals(0, HistoryStore.getInstance(context).loadHistories(-1).size());
        assertTrue(rows(page).isEmpty());
    }

    @Test
    public void aRowOpensItsPopupToListenCopyBookmarkAndDelete() {
        save("великий кіт", "big cat", false);
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppsActivity page = AppRunner.openPage(24, 0);
        ListView list = (ListView) first(page, v -> v instanceof ListView);
        View card = list.getChildAt(0);
        list.performItemClick(card, 0, 0);
        AppRunner.idle();
        assertNotNull(AppRunner.findText(page, "big cat"));
        assertNotNull(AppRunner.findText(page, "bɪɡ kæt"));

        AppRunner.tap(AppRunner.findTag(page, "fromListen"));
        assertEquals("великий кіт", shadowOf(TtsHelper.getEngine()).getLastSpokenText());
        AppRunner.tap(AppRunner.findTag(page, "toListen"));
        assertEquals("big cat", shadowOf(TtsHelper.getEngine()).getLastSpokenText());
        AppRunner.tap(AppRunner.findTag(page, "toCopy"));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("big cat", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppRunner.tap(AppRunner.findTag(page, "addBookmark"));
        assertEquals(1, HistoryStore.getInstance(context).loadHistories(1).size());

        View delete = last(page, v -> "delete".equals(v.getTag()));
        AppRunner.tap(delete);
        AppRunner.tap(delete);
        assertEquals(0, HistoryStore.getInstance(context).loadHistories(-1).size());
        assertNull(AppRunner.findText(page, "big cat"));
        assertEquals(View.GONE, card.getVisibility());
    }

    // ---- helpers ----

    private static void translate(Activity page, String text) {
        input(page).setText(text);
        AppRunner.tap(AppRunner.findTag(page, "translate"));
    }

    private static EditText input(Activity page) {
        return (EditText) first(page, v -> v instanceof EditText);
    }

    /** The result view: the selectable text view that is not the phonetics line. */
    private static TextView result(Activity page) {
        return (TextView) first(page, v -> v instanceof TextView && ((TextView) v).isTextSelectable());
    }

    private static List<String> direction(Activity page) {
        List<String> names = new ArrayList<>();
        for (String text : AppRunner.screenText(page))
            if (text.equals("English") || text.equals("Ukrainian")) names.add(text);
        return names;
    }

    private void save(String text, String translation, boolean bookmarked) {
        Translation t = new Translation();
        t.setText(text);
        t.setTranslation(translation);
        t.setSourceLanguage(new Language("uk"));
        t.setTargetLanguage(new Language("en"));
        t.setBookmarked(bookmarked);
        HistoryStore.getInstance(context).insertHistory(t);
    }

    /** The source texts of the shown history cards, top down. */
    private static List<String> rows(Activity page) {
        ListView list = (ListView) first(page, v -> v instanceof ListView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (card.getVisibility() == View.VISIBLE)
                texts.add(((Dictionary.WordEntry) card).getItem().getText());
        }
        return texts;
    }

    private static boolean isInList(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
            if (p instanceof ListView) return true;
        return false;
    }

    private static View first(Activity page, Predicate<View> test) {
        List<View> found = AppRunner.shown(page.getWindow().getDecorView(), test);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> T last(Activity page, Predicate<View> test) {
        List<View> found = AppRunner.shown(page.getWindow().getDecorView(), test);
        return found.isEmpty() ? null : (T) found.get(found.size() - 1);
    }
}
