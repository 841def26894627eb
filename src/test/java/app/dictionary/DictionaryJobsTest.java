package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import com.bratenix.dictionarylibrary.controls.TextAction;
import com.bratenix.dictionarylibrary.controls.WordEntryView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.ukrengfree.AppsActivity;

import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.dictionary2.HistoryDatabase;
import app.icon.IconView;
import app.icon.Symbol;
import app.icon.SymbolButton;
import app.language.Language;
import app.listener.TtsHelper;
import app.util.Prefs;
import app.util.Theme;
import p2.LevelSegmentView;
import testutil.AppRunner;

@RunWith(RobolectricTestRunner.class)
public class DictionaryJobsTest {

    // ── page 1: dictionary search ──────────────────────────────────────────────

    @Test
    public void searchSuggestsWhileTypingAndEnterShowsTheEntryWithVerbFormsIntoHistory() {
        AppsActivity page = open(1);
        AutoCompleteTextView input = find(page, AutoCompleteTextView.class);
        type(input, "hou");
        assertTrue(words(input.getAdapter()).contains("house"));
        pickSuggestion(input, "house");
        assertTrue(AppRunner.screenText(page).contains("будинок"));

        input.setText("g");
        type(input, "o");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppRunner.idle();
        List<String> text = AppRunner.screenText(page);
        assertTrue(text.toString(), text.containsAll(Arrays.asList("go", "ɡəʊ", "verb", "йти",
                "I have to go now.", "Past Simple : went", "Past Participle : gone")));
        assertEquals(2, history("en").size());
        assertEquals("go", history("en").get(0).getWord());
        assertEquals("йти", history("en").get(0).getTranslation());
        assertEquals(4, activeBars(find(page, WordEntryView.class)));
    }

    @Test
    public void aSharedUkrainianWordOpensTheSearchWhichFindsItTheOtherWay() {
        AppRunner.completeFirstStart();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "будинок");
        Activity page = AppRunner.followStarted(AppRunner.startMain(share));
        List<String> text = AppRunner.screenText(page);
        assertTrue(text.toString(), text.containsAll(Arrays.asList("будинок", "house", "They live in a big house.")));
        assertEquals("будинок", history("uk").get(0).getWord());
    }

    @Test
    public void oneWaySearchLooksInTheShownDirectionWhichTheSwapButtonTurns() {
        AppRunner.completeFirstStart();
        Prefs.setHasLangButton(true);
        AppsActivity page = AppRunner.openPage(1, 0);
        search(page, "house");
        assertFalse(AppRunner.screenText(page).contains("будинок"));
        AppRunner.tapText(page, "Change direction");
        search(page, "house?");
        assertTrue(AppRunner.screenText(page).contains("будинок"));
    }

    @Test
    public void suggestionsStartAtTwoLettersAndFollowTheTextBackAndTheShownDirection() {
        AppRunner.completeFirstStart();
        Prefs.setHasLangButton(true);
        AppsActivity page = AppRunner.openPage(1, 0);
        AutoCompleteTextView input = find(page, AutoCompleteTextView.class);
        type(input, "б");
        assertEquals(0, input.getAdapter().getCount());
        type(input, "у");
        assertTrue(words(input.getAdapter()).contains("будинок"));
        input.getText().delete(1, 2);
        type(input, "а");
        assertTrue(words(input.getAdapter()).contains("бабуся"));
        assertFalse(words(input.getAdapter()).contains("будинок"));
        AppRunner.tapText(page, "Change direction");
        assertEquals(0, input.getAdapter().getCount());
    }

    @Test
    public void aWordNotFoundOffersHeadersWhoseEntryShowsFrequencyBarsAndLinksItsSynonyms() {
        AppsActivity page = open(1);
        search(page, "blow u");
        assertTrue(history("en").isEmpty());
        ListView suggestions = find(page, ListView.class);
        int row = words(suggestions.getAdapter()).indexOf("blow up");
        suggestions.performItemClick(suggestions.getChildAt(row), row, 0);
        AppRunner.idle();
        List<String> text = AppRunner.screenText(page);
        assertTrue(text.toString(), text.containsAll(Arrays.asList("вибухати", "надувати", "Suggestions:", "explode")));
        for (WordEntryView meaning : AppRunner.shown(page.getWindow().getDecorView(), WordEntryView.class))
            assertEquals(3, activeBars(meaning));
        AppRunner.tap(word(page, "explode"));
        assertTrue(AppRunner.screenText(page).contains("вибухати"));
        assertEquals("explode", history("en").get(0).getWord());
    }

    @Test
    public void listenSpeaksTheHeadwordAndRowActionsSpeakCopyAndShareTheMeaning() {
        AppsActivity page = open(1);
        search(page, "house");
        AppRunner.tapText(page, "Listen");
        ShadowTextToSpeech tts = shadowOf(TtsHelper.getEngine());
        assertEquals("house", tts.getLastSpokenText());
        assertEquals("en", tts.getCurrentLanguage().getLanguage());

        AppRunner.tapText(page, "будинок");
        assertEquals("будинок", tts.getLastSpokenText());
        assertEquals("uk", tts.getCurrentLanguage().getLanguage());
        AppRunner.tap(word(page, "house"));
        assertEquals("house", tts.getLastSpokenText());
        assertEquals("en", tts.getCurrentLanguage().getLanguage());

        WordEntryView row = find(page, WordEntryView.class);
        AppRunner.tap(row.getChildAt(0));
        AppRunner.tap(row.findViewWithTag(TextAction.Copy));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("будинок", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppRunner.tap(row.findViewWithTag(TextAction.Share));
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("будинок", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voiceInputAsksForTheMicrophoneThenSearchesWhatWasSaidInTheChosenLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        AppsActivity page = open(1);
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AppRunner.tapText(page, "Speech");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        Object firstRequest = shadowOf(page).getLastRequestedPermission();
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        AppRunner.tapText(page, "Speech");
        assertTrue(AppRunner.screenText(page).contains("Microphone permission"));
        assertNotSame(firstRequest, shadowOf(page).getLastRequestedPermission()); // asked again after telling why
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        hostRecognitionService();
        AppRunner.tapText(page, "Speech");
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("uk", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        assertTrue(AppRunner.screenText(page).contains("Listening..."));
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertTrue(AppRunner.screenText(page).contains("I didn't catch that. Please try again."));

        AppRunner.tapText(page, "Ukrainian");
        AppRunner.tap(micButton(page));
        recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals("en", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("house", "mouse")));
        recognizer.triggerOnResults(results);
        AppRunner.idle();
        assertEquals("house", find(page, AutoCompleteTextView.class).getText().toString());
        assertTrue(AppRunner.screenText(page).contains("будинок"));
        assertFalse(AppRunner.screenText(page).contains("English"));
    }

    @Test
    public void aShownWordGoesIntoFavouritesAndIntoAWordList() {
        AppsActivity page = open(1);
        search(page, "house");
        AppRunner.tapText(page, "Favourite");
        assertTrue(FavoritesDatabase.getInstance(page).isFavorite("en", "house"));
        assertEquals("будинок", FavoritesDatabase.getInstance(page).loadEntries("en", false).get(0).getTranslation());

        AppRunner.tapText(page, "Add");
        assertEquals("house", find(page, EditText.class, 1).getText().toString());
        AppRunner.tapText(page, "Save");
        assertTrue(TrainingDbHelper.getInstance(page).itemExists("uk", "будинок", 0));
    }

    // ── pages 3 and 26: favourites and dictionary history ─────────────────────

    @Test
    public void favouritesSortFilterAndARowShowsItsEntryAndFillsAMissingTranslation() {
        startFromMain();
        FavoritesDatabase favourites = FavoritesDatabase.getInstance(RuntimeEnvironment.getApplication());
        favourites.addEntry(entry("apple", "яблуко", "en", "uk"));
        favourites.addEntry(entry("house", null, "en", "uk"));
        favourites.addEntry(entry("будинок", "house", "uk", "en"));
        AppsActivity page = AppRunner.openPage(3, 0);
        assertEquals(Arrays.asList("house", "apple", "яблуко"), rows(page));
        AppRunner.tapText(page, "Sort");
        assertEquals(Arrays.asList("apple", "яблуко", "house"), rows(page));

        AppRunner.tapText(page, "Search");
        EditText filter = find(page, EditText.class);
        type(filter, "яб");
        assertEquals(Arrays.asList("apple", "яблуко"), rows(page));
        filter.setText("ho");
        AppRunner.idle();
        assertEquals(Arrays.asList("house"), rows(page));
        ListView list = find(page, ListView.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRunner.idle();
        assertTrue(AppRunner.screenText(page).containsAll(Arrays.asList("haʊs", "будинок", "They live in a big house.")));
        assertEquals("будинок", favourites.loadEntries("en", false).get(0).getTranslation());
        AppRunner.tap(word(page, "будинок"));
        assertEquals("будинок", shadowOf(TtsHelper.getEngine()).getLastSpokenText());
        assertEquals("uk", shadowOf(TtsHelper.getEngine()).getCurrentLanguage().getLanguage());

        AppRunner.tapText(page, "Export");
        assertEquals(31, shadowOf(page).getNextStartedActivity().getIntExtra("pageId", -1));
    }

    @Test
    public void historySwapsLanguageDeletesARowAndClearsAllAfterConfirming() {
        AppRunner.completeFirstStart();
        HistoryDatabase history = HistoryDatabase.getInstance(RuntimeEnvironment.getApplication());
        history.addEntry(entry("house", "будинок", "en", "uk"));
        history.addEntry(entry("go", "йти", "en", "uk"));
        history.addEntry(entry("будинок", "house", "uk", "en"));
        AppsActivity page = AppRunner.openPage(26, 0);
        assertEquals(Arrays.asList("go", "йти", "house", "будинок"), rows(page));
        AppRunner.tapText(page, "Change direction");
        assertEquals(Arrays.asList("будинок", "house"), rows(page));
        AppRunner.tapText(page, "Change direction");

        AppRunner.tapText(page, Symbol.CancelSmall.text);
        assertEquals(1, history("en").size());
        AppRunner.tapText(page, Symbol.TrashBold.text);
        assertTrue(AppRunner.screenText(page).contains("Are you sure?"));
        AppRunner.tapText(page, "Delete");
        assertTrue(history("en").isEmpty() && history("uk").isEmpty());
        assertTrue(AppRunner.screenText(page).contains("The list is empty."));
    }

    @Test
    public void historyKeepsTheNewestThousandWordsAndDeletesTheOlderOnes() {
        AppRunner.completeFirstStart();
        HistoryDatabase history = HistoryDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 1002; i++)
            history.addEntry(entry("w" + i, null, "en", "uk"));
        List<DictionaryEntry> shown = history("en");
        assertEquals(1000, shown.size());
        assertEquals("w1001", shown.get(0).getWord());
        assertEquals("w2", shown.get(999).getWord());
        try (Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("DicHistoryDB", 0, null)
                .rawQuery("SELECT COUNT(*) FROM dichistory WHERE word LIKE ?", new String[]{"w0|%"})) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    // ── pages 5 and 6: irregular and phrasal verbs ────────────────────────────

    @Test
    public void irregularVerbsListFiltersAndSpeaksAForm() {
        AppsActivity page = open(5);
        assertTrue(AppRunner.screenText(page).containsAll(Arrays.asList("be", "was/were", "been", "бути")));
        type(find(page, EditText.class), "gone");
        List<String> text = AppRunner.screenText(page);
        assertTrue(text.containsAll(Arrays.asList("go", "gone", "йти")) && !text.contains("be"));
        AppRunner.tapText(page, "went");
        ShadowTextToSpeech tts = shadowOf(TtsHelper.getEngine());
        assertEquals("went", tts.getLastSpokenText());
        assertEquals("en", tts.getCurrentLanguage().getLanguage());
    }

    @Test
    public void phrasalVerbsListFiltersSpeaksAndInfoShowsTheEntry() {
        AppsActivity page = open(6);
        assertTrue(AppRunner.screenText(page).containsAll(Arrays.asList("ask out", "запрошувати на побачення")));
        type(find(page, EditText.class), "look u");
        List<String> text = AppRunner.screenText(page);
        assertTrue(text.contains("look up") && !text.contains("ask out"));
        AppRunner.tapText(page, "look up");
        ShadowTextToSpeech tts = shadowOf(TtsHelper.getEngine());
        assertEquals("look up", tts.getLastSpokenText());
        AppRunner.tapText(page, Symbol.Info.text);
        assertTrue(AppRunner.screenText(page).toString(), AppRunner.screenText(page).contains("шукати"));
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    private static AppsActivity open(int pageId) {
        startFromMain();
        return AppRunner.openPage(pageId, 0);
    }

    /** A later start of the app: the main menu is shown (it starts the speech engine). */
    private static void startFromMain() {
        AppRunner.completeFirstStart();
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
    }

    /** The words of the headers a list offers, in order. */
    private static List<String> words(android.widget.Adapter adapter) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            words.add(((TranslationResult) adapter.getItem(i)).getWord());
        return words;
    }

    /** The texts of the shown rows of the page's list, in order. */
    private static List<String> rows(Activity page) {
        ListView list = find(page, ListView.class);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            for (TextView t : AppRunner.shown(list.getChildAt(i), TextView.class))
                if (!(t instanceof IconView) && t.length() > 0) texts.add(t.getText().toString());
        return texts;
    }

    /** Taps the word's row in the search box's drop-down list. */
    private static void pickSuggestion(AutoCompleteTextView input, String word) {
        input.showDropDown();
        ListView list = ReflectionHelpers.<ListPopupWindow>getField(input, "mPopup").getListView();
        int row = words(input.getAdapter()).indexOf(word);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppRunner.idle();
    }

    private static View micButton(Activity page) {
        for (SymbolButton b : AppRunner.shown(page.getWindow().getDecorView(), SymbolButton.class))
            if (!AppRunner.shown(b, TextView.class).isEmpty()
                    && Symbol.Microphone.text.equals(AppRunner.shown(b, TextView.class).get(0).getText().toString()))
                return b;
        throw new AssertionError("no microphone button");
    }

    /** A shown text that is not typed text. */
    private static View word(Activity page, String text) {
        for (TextView t : AppRunner.shown(page.getWindow().getDecorView(), TextView.class))
            if (!(t instanceof EditText) && text.equals(t.getText().toString())) return t;
        throw new AssertionError("no " + text);
    }

    /** How many of a meaning's four frequency segments are lit. */
    private static int activeBars(WordEntryView meaning) {
        List<LevelSegmentView> segments = AppRunner.shown(meaning, LevelSegmentView.class);
        int lit = 0;
        for (LevelSegmentView s : segments)
            if (((GradientDrawable) s.getBackground()).getColor().getDefaultColor()
                    == Theme.accentColor()) lit++;
        assertEquals(4, segments.size());
        return lit;
    }

    private static void hostRecognitionService() {
        ComponentName service = new ComponentName("com.google.android.googlequicksearchbox", "RecognitionService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    private static DictionaryEntry entry(String word, String translation, String from, String to) {
        DictionaryEntry e = new DictionaryEntry();
        e.setWord(word);
        e.setTranslation(translation);
        e.setFromLanguage(Language.serialize(new Language(from)));
        e.setToLanguage(Language.serialize(new Language(to)));
        return e;
    }

    @SuppressWarnings("unchecked")
    private static List<DictionaryEntry> history(String from) {
        try {
            java.lang.reflect.Method load = HistoryDatabase.class.getDeclaredMethod("loadEntries", String.class);
            load.setAccessible(true);
            return (List<DictionaryEntry>) load.invoke(HistoryDatabase.getInstance(RuntimeEnvironment.getApplication()), from);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(EditText input, String text) {
        for (char c : text.toCharArray()) {
            input.append(String.valueOf(c));
            AppRunner.idle();
        }
    }

    private static void search(Activity page, String word) {
        AutoCompleteTextView input = find(page, AutoCompleteTextView.class);
        input.setText("");
        input.setText(word);
        AppRunner.idle();
    }

    private static <T> T find(Activity page, Class<T> type) {
        return find(page, type, 0);
    }

    private static <T> T find(Activity page, Class<T> type, int index) {
        List<T> found = AppRunner.shown(page.getWindow().getDecorView(), type);
        return found.size() > index ? found.get(index) : null;
    }
}
