package com.bratenix.dictionarylibrary.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.bratenix.dictionarylibrary.training.RecordItem;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.writing.LetterButton;
import com.bratenix.dictionarylibrary.writing.WritingQuestionView;
import com.bratenix.ukrengfree.AppsActivity;

import app.dictionary2.FavoritesDatabase;
import app.icon.Symbol;
import app.listener.ScoreHelper;
import app.listener.TtsHelper;
import app.quiz.ui.QuizQuestionView;
import app.util.Device;
import app.util.Prefs;
import testutil.AppRunner;

/** The tests: multiple choice (8), writing (11), listening (14), listen and write (15), speaking (16),
 * the result review and the test history (20). */
@RunWith(RobolectricTestRunner.class)
public class TestJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void multipleChoiceTestOfTenQuestionsIsScoredRecordedSavedAndOffersReviewAndAgain() {
        AppRunner.completeFirstStart();
        int coins = Device.getTotalCoins();
        AppsActivity page = AppRunner.openPage(8, 0);
        List<TestItem> asked = runTest(page, q -> choose(page, q <= 7, q % 2 == 0));

        String summary = summary(page);
        assertTrue(summary, summary.contains("Right answers : \t7\nWrong answers : \t3"));
        assertTrue(summary, summary.contains("Congratulations!"));
        int points = (int) TestResultsDatabase.getInstance(app).getBestPoint(0);
        assertTrue(summary, summary.contains("Points : \t\t" + (float) points));
        assertEquals("10 7 3", query("testresultsdb", "SELECT questioncount||' '||rightanswers||' '||wronganswers FROM testresults WHERE testtype=0"));
        assertEquals(points, ScoreHelper.getLifeTimeScore());
        assertEquals(coins + 7, Device.getTotalCoins());
        RecordItem record = TrainingRecordDatabase.getInstance(app).getRecordByWordId(asked.get(0).getScore());
        assertTrue(record.getReadingCounts().getCorrect() >= 1);

        tapLast(page, "Test Results");
        assertEquals(10, find(page, ListView.class).getCount());
        AppRunner.tapText(page, "Again");
        later(1000);
        assertTrue(AppRunner.screenText(page).contains("1/10"));
    }

    @Test
    public void resultReviewFiltersWrongAnswersAndActsOnAWord() {
        AppRunner.completeFirstStart();
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppsActivity page = AppRunner.openPage(8, 0);
        ArrayList<TestItem> items = new ArrayList<>();
        for (boolean right : new boolean[]{true, false}) {
            later(1000);
            items.add(question(page));
            choose(page, right, true);
            AppRunner.tapText(page, "Next");
        }
        TestResultsView review = new TestResultsView(page);
        review.setWords(find(page, QuestionView2.class), items);
        later(100);
        ListView list = find(page, ListView.class);
        assertEquals(2, list.getCount());
        AppRunner.tapText(page, "Show only wrong answers");
        assertEquals(1, list.getCount());
        assertEquals(2, items.size());

        TestItem wrong = items.get(1);
        TrainingItem word = TrainingDbHelper.getInstance(app).getItemById(wrong.getScore());
        tapRow(page, list);
        AppRunner.tapText(page, Symbol.HeartEmpty.text);
        AppRunner.tapText(page, Symbol.BookmarkEmpty.text);
        AppRunner.tapText(page, Symbol.StarEmpty.text);
        TrainingItem stored = TrainingDbHelper.getInstance(app).getItemById(wrong.getScore());
        assertTrue(stored.isMemorized() && stored.isBookmarked());
        assertTrue(FavoritesDatabase.getInstance(app).isFavorite("en", word.getWord2()));
        AppRunner.tapText(page, "Show only wrong answers");
        AppRunner.tapText(page, "Show only wrong answers");
        later(100);
        tapRow(page, list);
        assertNotNull(AppRunner.findText(page, Symbol.Star.text));
        assertNull(AppRunner.findText(page, Symbol.StarEmpty.text));
        AppRunner.tapText(page, Symbol.TrashBold.text);
        AppRunner.tapText(page, "Cancel");
        assertTrue(AppRunner.findText(page, Symbol.TrashBold.text).isEnabled());

        AppRunner.tapText(page, Symbol.VolumeUp.text);
        assertEquals(word.getWord2(), spoken());
        AppRunner.tapText(page, Symbol.Plus.text);
        List<EditText> fields = new ArrayList<>();
        collect(page.getWindow().getDecorView(), EditText.class, fields);
        assertEquals(word.getWord2(), fields.get(0).getText().toString());
        AppRunner.tapText(page, "Cancel");
        AppRunner.tapText(page, Symbol.Info.text);
        assertEquals(2, Collections.frequency(AppRunner.screenText(page), word.getWord2()));
    }

    @Test
    public void listeningTestSpeaksEachQuestionReplaysItNormallyOrSlowlyAndShowsSpeechErrors() {
        AppsActivity page = openFromMenu(14);
        assertEquals(question(page).getQuestion(), spoken());
        AppRunner.tapText(page, Symbol.VolumeDown.text);
        assertEquals(40, rate());
        AppRunner.tapText(page, Symbol.VolumeUp.text);
        assertEquals((int) (Prefs.getSpeechRate() * 100), rate());
        List<TestItem> asked = runTest(page, q -> choose(page, q != 5, false));
        assertEquals("9 1", query("testresultsdb", "SELECT rightanswers||' '||wronganswers FROM testresults WHERE testtype=4"));
        assertTrue(TrainingRecordDatabase.getInstance(app).getRecordByWordId(asked.get(0).getScore()).getListeningCounts().getTotal() >= 1);

        ShadowTextToSpeech.reset();
        AppRunner.tapText(page, "Again");
        later(1000);
        assertTrue(AppRunner.screenText(page).contains("NO TTS Engine!"));
    }

    @Test
    public void writingTestIsTypedOnTheLetterKeyboardAndBackAsksBeforeLeaving() {
        AppRunner.completeFirstStart();
        AppsActivity page = AppRunner.openPage(11, 0);
        int[] wrong = {0};
        List<TestItem> asked = runTest(page, q -> {
            if (q == 2) {
                page.getOnBackPressedDispatcher().onBackPressed();
                AppRunner.tapText(page, "Stay");
                assertFalse(page.isFinishing());
            }
            assertTrue(AppRunner.screenText(page).contains(question(page).getQuestion()));
            wrong[0] += type(page, question(page).getAnswer(), q > 8);
            AppRunner.tapText(page, "Check");
        });
        assertEquals((10 - wrong[0]) + " " + wrong[0], query("testresultsdb", "SELECT rightanswers||' '||wronganswers FROM testresults WHERE testtype=2"));
        assertEquals(1, TrainingRecordDatabase.getInstance(app).getRecordByWordId(asked.get(0).getScore()).getWritingCounts().getTotal());
        page.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void listenAndWriteSpeaksTheHiddenAnswerWhichIsTyped() {
        AppsActivity page = openFromMenu(15);
        assertNull(AppRunner.findText(page, question(page).getQuestion()));
        AppRunner.tapText(page, Symbol.VolumeDown.text);
        assertEquals(40, rate());
        List<TestItem> asked = runTest(page, q -> {
            type(page, spoken(), false);
            AppRunner.tapText(page, "Check");
        });
        assertEquals("10 0", query("testresultsdb", "SELECT rightanswers||' '||wronganswers FROM testresults WHERE testtype=5"));
        assertEquals(asked.get(9).getAnswer(), spoken());
    }

    @Test
    public void speakingTestHearsTheSpokenWordThroughTheSpeechRecognizer() {
        ComponentName service = new ComponentName("com.example.voice", "com.example.voice.Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        AppsActivity page = openFromMenu(16);
        assertEquals(question(page).getQuestion(), spoken());
        View mic = find(page, QuizQuestionView.class).getSpeakBtn();
        AppRunner.tap(mic);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(page);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host.callActivityOnResume(page);
        assertTrue(mic.isShown());

        List<TestItem> asked = runTest(page, q -> {
            String word = question(page).getQuestion();
            ShadowSpeechRecognizer recognizer = listen(page);
            if (q == 1) {
                recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
                AppRunner.idle();
                assertTrue(AppRunner.screenText(page).contains("I didn't catch that. Please try again."));
                recognizer = listen(page);
            }
            Bundle heard = new Bundle();
            heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, q == 10
                    ? new ArrayList<>(Arrays.asList("qqq", "zzz")) : new ArrayList<>(Arrays.asList("qqq", "Say " + word.toUpperCase() + "!")));
            recognizer.triggerOnResults(heard);
            AppRunner.idle();
            if (q == 10) {
                assertTrue(AppRunner.screenText(page).contains("qqq"));
                AppRunner.tapText(page, "Check");
            }
        });
        assertEquals("9 1", query("testresultsdb", "SELECT rightanswers||' '||wronganswers FROM testresults WHERE testtype=10"));
        assertEquals(1, TrainingRecordDatabase.getInstance(app).getRecordByWordId(asked.get(0).getScore()).getSpeakingCounts().getCorrect());
    }

    @Test
    public void historyShowsTheResultsOfTheChosenTestTypeNewestFirstAndDeletesAllAfterConfirmation() {
        AppRunner.completeFirstStart();
        long date = 1_700_000_000_000L;
        TestResultsDatabase db = TestResultsDatabase.getInstance(app);
        db.saveResult(new TestResult(4, 10, 6, 4, 20, 95, date));
        db.saveResult(new TestResult(4, 10, 9, 1, 105, 75, date + 1000));
        db.saveResult(new TestResult(2, 10, 5, 5, 0, 80, date));
        AppsActivity page = AppRunner.openPage(20, 0);
        assertTrue(AppRunner.screenText(page).contains("The list is empty."));
        find(page, Spinner.class).setSelection(4);
        later(100);
        ListView list = find(page, ListView.class);
        assertEquals(2, list.getCount());
        assertEquals(date + 1000, ((TestResult) list.getItemAtPosition(0)).getTimestamp());
        assertTrue(AppRunner.screenText(page).containsAll(Arrays.asList("9", "1", "01:15", "105.0")));

        AppRunner.tapText(page, Symbol.TrashBold.text);
        AppRunner.tapText(page, "Delete");
        assertEquals(0, list.getCount());
        assertEquals("0", query("testresultsdb", "SELECT COUNT(*) FROM testresults"));
    }

    @Test
    public void theChoicesOfAQuestionAreAsManyAsTheLevelSaysPlusTheAnswer() {
        AppRunner.completeFirstStart();
        Prefs.setUserLevel(4);
        AppsActivity page = AppRunner.openPage(8, 0);
        later(1000);
        List<CheckableItemView> choices = new ArrayList<>();
        collect(page.getWindow().getDecorView(), CheckableItemView.class, choices);
        List<String> labels = new ArrayList<>();
        for (CheckableItemView c : choices) labels.add(c.getLabel());
        assertEquals(5, labels.size());
        assertFalse(labels.contains(null));
        assertEquals(1, labels.stream().filter(question(page).getAnswer()::equals).count());
    }

    // ---- the user's part and what the host shows

    interface Answerer {
        void answer(int q);
    }

    /** Answers the ten questions of a test and goes on with "Next" after each; returns the questions asked. */
    private static List<TestItem> runTest(AppsActivity page, Answerer answerer) {
        List<TestItem> asked = new ArrayList<>();
        for (int q = 1; q <= 10; q++) {
            later(1000);
            assertTrue(AppRunner.screenText(page).contains(q + "/10"));
            asked.add(question(page));
            answerer.answer(q);
            AppRunner.tapText(page, "Next");
        }
        later(1500);
        return asked;
    }

    /** A page opened from the menu, where the app starts the speech engine. */
    private static AppsActivity openFromMenu(int pageId) {
        AppRunner.completeFirstStart();
        AppsActivity page = (AppsActivity) AppRunner.followStarted(AppRunner.startMain(new Intent().putExtra("pageId", pageId)));
        later(1000);
        return page;
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppRunner.idle();
    }

    private static TestItem question(Activity page) {
        return find(page.getWindow().getDecorView(), QuestionView.class).getQuestionItem();
    }

    /** Taps the right (or a wrong) choice, then "Check" or the same choice again. */
    private static void choose(AppsActivity page, boolean right, boolean checkButton) {
        QuestionView2 view = find(page.getWindow().getDecorView(), QuestionView2.class);
        List<CheckableItemView> choices = new ArrayList<>();
        collect(view, CheckableItemView.class, choices);
        CheckableItemView pick = null;
        for (CheckableItemView c : choices) {
            if (view.getQuestionItem().getAnswer().equals(c.getLabel()) == right) pick = c;
        }
        AppRunner.tap(pick);
        if (checkButton) AppRunner.tapText(page, "Check"); else AppRunner.tap(pick);
    }

    /** Types the word on the letter keyboard, or with a wrong first letter when the keyboard has one; returns 1 if typed wrong. */
    private static int type(Activity page, String word, boolean wrongFirst) {
        List<LetterButton> keys = new ArrayList<>();
        collect(find(page.getWindow().getDecorView(), WritingQuestionView.class), LetterButton.class, keys);
        int wrong = 0;
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            LetterButton hit = null;
            for (LetterButton key : keys) {
                if (key.getLetter() == c && hit == null) hit = key;
                if (i == 0 && wrongFirst && key.getLetter() != c) { hit = key; wrong = 1; }
            }
            if (c != ' ') AppRunner.tap(hit);
        }
        return wrong;
    }

    private static ShadowSpeechRecognizer listen(AppsActivity page) {
        AppRunner.tap(find(page.getWindow().getDecorView(), QuizQuestionView.class).getSpeakBtn());
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        AppRunner.idle();
        return recognizer;
    }

    private static void tapRow(Activity page, ListView list) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRunner.idle();
    }

    private static void tapLast(Activity page, String text) {
        List<TextView> views = new ArrayList<>();
        collect(page.getWindow().getDecorView(), TextView.class, views);
        TextView last = null;
        for (TextView v : views) if (v.isShown() && text.equals(v.getText().toString())) last = v;
        AppRunner.tap(last);
    }

    private static String summary(Activity page) {
        for (String text : AppRunner.screenText(page)) if (text.startsWith("Questions")) return text;
        throw new AssertionError("no result dialog: " + AppRunner.screenText(page));
    }

    private static String spoken() {
        return shadowOf(TtsHelper.getEngine()).getLastSpokenText();
    }

    /** The speech rate the engine was last set to, in percent. */
    private static int rate() {
        try {
            Field params = TextToSpeech.class.getDeclaredField("mParams");
            params.setAccessible(true);
            return ((Bundle) params.get(TtsHelper.getEngine())).getInt("rate");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private String query(String db, String sql) {
        try (Cursor c = app.openOrCreateDatabase(db, 0, null).rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> T find(Activity page, Class<T> type) {
        return find(page.getWindow().getDecorView(), type);
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view) && view.isShown()) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }
}
