package app.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.ukrengfree.AppsActivity;
import com.bratenix.ukrengfree.MainActivity;

import app.config.AppConfig;
import app.icon.Symbol;
import app.language.Language;
import app.listener.PhraseLoader;
import app.listener.TtsHelper;
import app.util.Device;
import app.util.Prefs;
import testutil.AppRunner;

/** The learning tab's lesson grid and the lesson page (29) with its eleven stages. */
@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aLessonOpensFromTheLearningTabForItsStarsAndSavesItsFirstStage() {
        AppRunner.completeFirstStart();
        MainActivity main = AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppsActivity page = openFromGrid(main, 0);
        assertEquals(29, page.getIntent().getIntExtra("pageId", -1));
        assertEquals(100, Device.getTotalCoins());
        assertTrue(lesson(0).isStarted());

        AppRunner.tapText(page, "Next");
        assertTrue(stage(page) instanceof Flashcard);
        AppRunner.tapText(page, Symbol.HeartEmpty.text);
        assertEquals(1, count("TrainingDB", "SELECT COUNT(*) FROM trainingItems WHERE memorized = 1"));
        for (int i = 0; i < 10; i++)
            AppRunner.tapText(page, Symbol.ArrowRight.text);
        assertEquals(1, lesson(0).getState());
        assertNotNull(AppRunner.findText(page, "Next"));

        // a started lesson opens again without stars, and nothing is spent twice
        AppRunner.returnToMain();
        assertNotNull(openFromGrid(main, 0));
        assertEquals(100, Device.getTotalCoins());
    }

    @Test
    public void aLessonWithoutEnoughStarsAsksForAVideoUnlessPremium() {
        AppRunner.completeFirstStart();
        MainActivity main = AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        Device.spendCoins(200);
        assertNull(openFromGrid(main, 1));
        AppRunner.tapText(main, "Watch a video");
        assertEquals(1900, Device.getTotalCoins());
        assertNotNull(openFromGrid(main, 1));
        assertEquals(900, Device.getTotalCoins());

        // premium opens any lesson; a lesson it alone opened is locked again when premium ends
        Prefs.setPremium(true);
        assertNotNull(openFromGrid(main, 2));
        assertTrue(lesson(2).isExtra());
        Prefs.setPremium(false);
        AppRunner.tapText(main, Symbol.Rocket.text);
        AppRunner.tapText(main, Symbol.GraduationCap.text);
        assertFalse(lesson(2).isStarted());
        assertTrue(lesson(1).isStarted());
    }

    @Test
    public void rightAnswersAreRecordedReviewedAndPaidAsStarsTheFirstTimeOnly() {
        AppRunner.completeFirstStart();
        int coins = Device.getTotalCoins();
        seed(0, 1, false);
        AppsActivity page = openStage();
        ArrayList<TestItem> questions = new ArrayList<>(stage(page).questions);
        answerAll(page);
        assertEquals(2, lesson(0).getState());
        assertEquals(coins + 10 * questions.size(), Device.getTotalCoins());
        for (TestItem q : questions)
            assertEquals(1, TrainingRecordDatabase.getInstance(context).getRecordByWordId(q.getScore())
                    .getReadingCounts().getCorrect());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppRunner.screenText(page).contains(questions.get(0).getAnswer()));

        seed(0, 1, true);
        answerAll(openStage());
        assertEquals(coins + 10 * questions.size(), Device.getTotalCoins());
        assertEquals(2, lesson(0).getState());
    }

    @Test
    public void theStagesRunInOrderAndTheLastOneFinishesTheLesson() {
        AppRunner.completeFirstStart();
        AppsActivity page = null;
        for (int state = 0; state <= 10; state++) {
            seed(0, state, false);
            page = openStage();
            assertEquals(state, stage(page).stageType);
        }
        for (int i = stage(page).questions.size(); i > 0; i--)
            AppRunner.tapText(page, "Skip");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppRunner.tapText(page, "OK");
        assertTrue(lesson(0).isFinished());
        assertEquals(11, lesson(0).getState());
        assertTrue(AppRunner.screenText(page).contains("Congratulations!\nYou completed the lesson."));

        AppRunner.tapText(page, "Again");
        assertEquals(0, lesson(0).getState());
        assertTrue(lesson(0).isFinished());
        AppRunner.tapText(page, "Next");
        page.getOnBackPressedDispatcher().onBackPressed();
        AppRunner.tapText(page, "Stay");
        assertFalse(page.isFinishing());
        page.getOnBackPressedDispatcher().onBackPressed();
        AppRunner.tapText(page, "Leave");
        assertTrue(page.isFinishing());

        seed(0, 11, true);
        page = AppRunner.openPage(29, 0);
        AppRunner.tapText(page, "Leave");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aWordIsSpokenThenHeardByTheRecognizerAndRecorded() {
        AppRunner.completeFirstStart();
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        seed(0, 9, false);
        AppsActivity page = openStage();
        BaseStage stage = stage(page);
        TestItem question = stage.questions.get(0);
        ShadowLooper.idleMainLooper(750, TimeUnit.MILLISECONDS);
        assertEquals(question.getQuestion(), shadowOf(TtsHelper.getEngine()).getLastSpokenText());

        AppRunner.tapText(page, Symbol.Microphone.text);
        assertEquals(1, shadowOf(page).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        hostRecognitionService();
        AppRunner.tapText(page, Symbol.Microphone.text);
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(stage.fromLanguage,
                recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        AppRunner.idle();
        assertTrue(AppRunner.screenText(page).contains("I didn't catch that. Please try again."));

        AppRunner.tapText(page, Symbol.Microphone.text);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Arrays.asList("—", question.getQuestion())));
        recognizer.triggerOnResults(results);
        AppRunner.idle();
        assertEquals(10, stage.score);
        assertNotNull(AppRunner.findText(page, "Next"));
        assertEquals(1, TrainingRecordDatabase.getInstance(context).getRecordByWordId(question.getScore())
                .getSpeakingCounts().getCorrect());
    }

    @Test
    public void withoutSpeechForTheLanguageTheSpokenStagesAreSkipped() throws Exception {
        AppRunner.completeFirstStart();
        // a language the speech engine lacks; the app's pair (en, uk) has speech
        Field nativeLanguage = AppConfig.class.getDeclaredField("nativeLanguage");
        nativeLanguage.setAccessible(true);
        nativeLanguage.set(AppConfig.getInstance(context), new Language("ga"));
        seed(0, 3, false);
        assertEquals(4, stage(openStage()).stageType);
        seed(0, 9, false);
        assertEquals(-1, stage(openStage()).stageType);
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    /** Taps the lesson's tile on the learning tab; the lesson page it opened, or null. */
    private static AppsActivity openFromGrid(MainActivity main, int index) {
        AppRunner.tapText(main, Symbol.GraduationCap.text);
        GridView grid = find(main.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(grid.getChildAt(index), index, 0);
        AppRunner.idle();
        return (AppsActivity) AppRunner.followStarted(main);
    }

    /** The lesson rows as the grid seeds them; the lesson set to the state and opened by the page next. */
    private void seed(int index, int state, boolean finished) {
        LessonDatabase db = LessonDatabase.getInstance(context);
        if (db.findLesson(index) == null) {
            ArrayList<Lesson> lessons = new ArrayList<>();
            for (int i = 0; i < PhraseLoader.getInstance().getLessonCount(context); i++)
                lessons.add(new Lesson.LessonFactory(context).createLesson(i));
            db.saveLessons(lessons);
        }
        Lesson lesson = db.findLesson(index);
        lesson.setStarted(true);
        lesson.setState(state);
        lesson.setFinished(finished);
        db.updateLesson(lesson);
        LessonPage.lessonIndex = index;
    }

    private Lesson lesson(int index) {
        return LessonDatabase.getInstance(context).findLesson(index);
    }

    private static AppsActivity openStage() {
        AppsActivity page = AppRunner.openPage(29, 0);
        AppRunner.tapText(page, "Next");
        return page;
    }

    private static BaseStage stage(Activity page) {
        return find(page.getWindow().getDecorView(), BaseStage.class);
    }

    /** Picks the right choice of each question, checks it and goes on. */
    private static void answerAll(Activity page) {
        for (TestItem q : new ArrayList<>(stage(page).questions)) {
            AppRunner.tapText(page, q.getAnswer());
            AppRunner.tapText(page, "Check");
            AppRunner.tapText(page, "Next");
        }
    }

    private int count(String database, String sql) {
        try (Cursor c = context.openOrCreateDatabase(database, 0, null).rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static void hostRecognitionService() {
        ComponentName service = new ComponentName("com.google.android.googlequicksearchbox", "RecognitionService");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
