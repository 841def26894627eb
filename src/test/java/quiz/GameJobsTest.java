package quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.bratenix.dictionarylibrary.flashcard.FlashcardView;
import com.bratenix.dictionarylibrary.training.TrainingDbHelper;
import com.bratenix.dictionarylibrary.training.TrainingItem;
import com.bratenix.dictionarylibrary.training.TrainingRecordDatabase;
import com.bratenix.dictionarylibrary.training.WordListManager;
import com.bratenix.ukrengfree.AppsActivity;

import com.bratenix.dictionarylibrary.test.QuestionView2;
import com.bratenix.dictionarylibrary.test.QuizQuestion;
import com.bratenix.dictionarylibrary.writing.LetterButton;
import com.bratenix.dictionarylibrary.writing.LetterCell;

import app.dictionary.Content;
import app.dictionary.DelimitedPair;
import app.dictionary.Dictionary;
import app.icon.Symbol;
import app.language.Language;
import app.listener.PhoneticsHelper;
import app.icon.SymbolButton;
import app.quiz.WordQuestion;
import app.quiz.WritingQuestionView;
import app.util.Prefs;
import app.listener.ScoreHelper;
import app.listener.TtsHelper;
import app.quiz.ui2.CoupleChip;
import app.setup.ScoreView;
import app.util.Device;
import testutil.AppRunner;

/** The games, each played through AppsActivity with its pageId. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    @Test
    public void flashcardFlipsToTheOtherFaceSpeaksAndStepsThroughTheList() {
        AppRunner.completeFirstStart();
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN)); // starts the speech engine
        // the deck draws only from unmemorized words: leave three that have two example sentences
        try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("TrainingDB", 0, null)) {
            db.execSQL("UPDATE trainingItems SET memorized=1 WHERE word1 NOT IN (?, ?, ?)",
                    new Object[]{"справді", "вітати", "чудовий"});
        }
        AppsActivity page = AppRunner.openPage(7, 0);
        pass(2000);
        FlashcardView card = shown(page, FlashcardView.class).get(0);
        TrainingItem first = card.getTrainingItem();
        // the front shows the word in the user's language (Ukrainian), the back its translation
        String frontWord = word(first, "uk"), backWord = word(first, "en");
        TextView front = textView(card, frontWord), back = textView(card, backWord);
        assertEquals(1f, face(front).getAlpha(), 0f);
        assertEquals(0f, face(back).getAlpha(), 0f);
        assertEquals(frontWord, spoken());

        fling(card, 0, -400);
        pass(1000);
        assertEquals(0f, face(front).getAlpha(), 0f);
        assertEquals(1f, face(back).getAlpha(), 0f);
        assertEquals(backWord, spoken());
        AppRunner.tapText(page, "Change side");
        pass(1000);
        assertEquals(1f, face(front).getAlpha(), 0f);
        assertEquals(frontWord, spoken());

        doubleTap(card);
        assertEquals(frontWord, spoken());
        AppRunner.tapText(page, "Listen");
        assertEquals(frontWord, spoken());
        AppRunner.tapText(page, "Memorized");
        assertTrue(TrainingDbHelper.getInstance(page).getItemById(first.getId()).isMemorized());

        fling(card, -400, 0);
        pass(2000);
        assertNotEquals(first.getId(), card.getTrainingItem().getId());
        AppRunner.tapText(page, "Previous");
        pass(2000);
        assertEquals(first.getId(), card.getTrainingItem().getId());
        fling(card, 400, 0);
        pass(2000);
        assertEquals(first.getId(), card.getTrainingItem().getId());

        // a tap on the example sentence shows the word's next one
        for (int i = 0; i < 20 && example(page, 1) == null; i++) {
            AppRunner.tapText(page, "Next");
            pass(2000);
        }
        TextView example = exampleView(page);
        assertEquals(example(page, 0), example.getText().toString());
        String second = example(page, 1);
        AppRunner.tap(example);
        assertEquals(second, example.getText().toString());
    }

    @Test
    public void flashcardShowsThePhoneticsOfAnEnglishFrontWord() {
        AppRunner.completeFirstStart();
        Prefs.putStringPref("nativeLangCode", "en");
        AppsActivity page = AppRunner.openPage(7, 0);
        String phonetics = null;
        for (int i = 0; i < 20 && phonetics == null; i++) {
            AppRunner.tapText(page, "Next");
            pass(2000);
            String front = word(shown(page, FlashcardView.class).get(0).getTrainingItem(), "en");
            assertTrue(AppRunner.screenText(page).contains(front));
            phonetics = PhoneticsHelper.getPhonetics(page, front, new Language("en"));
        }
        assertTrue(AppRunner.screenText(page).contains(phonetics));
    }

    @Test
    public void flashcardsAndFallingWordsTakeTheWordsOfTheSelectedList() {
        AppRunner.completeFirstStart();
        WordListManager.WordList list = WordListManager.getInstance().addList("Kitchen");
        WordListManager.getInstance().setSelectedList(list);
        SQLiteDatabase db = TrainingDbHelper.getInstance(context()).getWritableDatabase();
        String[][] words = {{"ніж", "knife"}, {"ложка", "spoon"}, {"тарілка", "plate"}};
        for (String[] pair : words)
            db.execSQL("INSERT INTO trainingItems (word1, word2, langCode1, langCode2, askingCount, correctCount,"
                    + " memorized, hasBookmark) VALUES (?, ?, 'uk', 'en', 0, ?, 0, 0)", new Object[]{pair[0], pair[1], list.getListId()});
        db.close();
        List<String> listed = new ArrayList<>();
        for (String[] pair : words)
            listed.add(pair[0]);

        AppsActivity page = AppRunner.openPage(7, 0);
        for (int i = 0; i < 6; i++) {
            pass(2000);
            assertTrue(listed.contains(shown(page, FlashcardView.class).get(0).getTrainingItem().getWord1()));
            AppRunner.tapText(page, "Next");
        }

        page = AppRunner.openPage(17, 0);
        String question = null;
        for (int i = 0; i < 60 && question == null; i++) {
            pass(50);
            question = fallingWord(page);
        }
        assertTrue(listed.contains(question));
    }

    @Test
    public void dualGameDisablesEachMatchedPairAndSavesTheRound() {
        AppRunner.completeFirstStart();
        int coins = Device.getTotalCoins(), records = recordCount();
        AppsActivity page = AppRunner.openPage(9, 0);
        List<CoupleChip> chips = shown(page, CoupleChip.class);
        assertEquals(32, chips.size());

        CoupleChip a = chips.get(0), other = null;
        for (CoupleChip c : chips)
            if (c != a && !c.getText().toString().equals(a.getCouple()) && !a.getText().toString().equals(c.getCouple()))
                other = c;
        AppRunner.tap(a);
        AppRunner.tap(other);
        assertTrue(a.isEnabled() && other.isEnabled() && !a.isChecked() && !other.isChecked());

        for (CoupleChip c : chips) {
            if (!c.isEnabled())
                continue;
            CoupleChip partner = partner(chips, c);
            AppRunner.tap(c);
            AppRunner.tap(partner);
            assertFalse(c.isEnabled() || partner.isEnabled());
        }
        assertResult(page, 1, 16, 16, 1);
        assertEquals(coins + 16 * 3, Device.getTotalCoins());
        assertEquals(records + 16, recordCount());
    }

    @Test
    public void matchingGameMatchesTheTwoShuffledColumnsAndSavesTheRound() {
        AppRunner.completeFirstStart();
        int coins = Device.getTotalCoins(), records = recordCount();
        AppsActivity page = AppRunner.openPage(10, 0);
        List<AnswerColumn> columns = shown(page, AnswerColumn.class);
        List<CoupleChip> left = shown(columns.get(0), CoupleChip.class), right = shown(columns.get(1), CoupleChip.class);
        assertEquals(12, left.size());
        assertEquals(12, right.size());

        CoupleChip a = left.get(0), other = right.get(0) == partner(right, a) ? right.get(1) : right.get(0);
        AppRunner.tap(a);
        AppRunner.tap(other);
        assertFalse(a.isChecked() || other.isChecked());

        for (CoupleChip c : new ArrayList<>(left)) {
            CoupleChip partner = partner(right, c);
            AppRunner.tap(c);
            AppRunner.tap(partner);
            assertFalse(c.isEnabled() || partner.isEnabled());
        }
        assertResult(page, 6, 12, 12, 1);
        assertEquals(coins + 12 * 2, Device.getTotalCoins());
        assertEquals(records + 12, recordCount());
        AppRunner.tapText(page, "Again");
        for (CoupleChip c : shown(columns.get(0), CoupleChip.class))
            assertTrue(c.isEnabled());
    }

    @Test
    public void wordFillingTakesTheMissingLettersOfTenWordsAndSavesTheTest() {
        AppRunner.completeFirstStart();
        int coins = Device.getTotalCoins(), score = ScoreHelper.getLifeTimeScore(), records = recordCount(), wrong = 0;
        AppsActivity page = AppRunner.openPage(12, 0);
        for (int q = 1; q <= 10; q++) {
            pass(1000);
            assertTrue(AppRunner.screenText(page).contains(q + "/10"));
            WordQuestion question = (WordQuestion) shown(page, WritingQuestionView.class).get(0).getQuestionItem();
            StringBuilder letters = new StringBuilder();
            for (LetterCell cell : question.getLetters())
                if (!cell.isPrefilled())
                    letters.append(cell.getAnswer());
            // one word gets its letters in the wrong order
            String typed = letters.toString(), reversed = letters.reverse().toString();
            if (wrong == 0 && !typed.equals(reversed)) {
                typed = reversed;
                wrong++;
            }
            for (char letter : typed.toCharArray())
                AppRunner.tap(letterKey(page, letter));
            AppRunner.tapText(page, "Check");
            assertTrue(AppRunner.screenText(page).contains(question.getAnswer()));
            AppRunner.tapText(page, "Next");
        }
        assertResult(page, 8, 10, 10 - wrong, wrong);
        assertEquals(coins + (10 - wrong) * 2, Device.getTotalCoins());
        assertEquals(records + 10, recordCount());
        assertTrue(ScoreHelper.getLifeTimeScore() > score);
    }

    @Test
    public void trueOrFalseAnswersAgainstTheDrainingBarUntilItIsEmpty() {
        AppRunner.completeFirstStart();
        int coins = Device.getTotalCoins();
        AppsActivity page = AppRunner.openPage(13, 0);
        pass(1000);
        assertTrue(AppRunner.screenText(page).contains("100"));
        pass(5000);
        assertTrue(AppRunner.screenText(page).contains("98"));

        int answers = 0;
        while (!AppRunner.screenText(page).contains("Test Results") && answers < 30) {
            List<TextView> card = shownIn(shownByName(page, "quiz.ui.WordCard"));
            boolean right = isPair(card.get(0).getText().toString(), card.get(1).getText().toString());
            // the first answer is right, all later ones wrong
            boolean tick = answers == 0 ? right : !right;
            List<SymbolButton> buttons = shown(page, SymbolButton.class);
            AppRunner.tap(buttons.get(tick ? buttons.size() - 2 : buttons.size() - 1));
            answers++;
            pass(1600);
        }
        assertResult(page, 3, answers, 1, answers - 1);
        int score = shown(page, ScoreView.class).get(0).getScore();
        assertEquals(5 - 5 * (answers - 1), score);
        assertEquals(coins + Math.abs(score / 10), Device.getTotalCoins());
    }

    @Test
    public void fallingWordsEndWhenThePileIsFull() {
        AppRunner.completeFirstStart();
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN)); // starts the speech engine
        int records = recordCount(), coins = Device.getTotalCoins(), lifetime = ScoreHelper.getLifeTimeScore();
        AppsActivity page = AppRunner.openPage(17, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        String question = null;
        for (int i = 0; i < 60 && question == null; i++) {
            pass(50);
            question = fallingWord(page);
        }
        assertEquals(question, spoken());

        // the speech toggle turns the spoken questions off, and is remembered
        AppRunner.tapText(page, Symbol.VolumeUp.text);
        assertEquals(0, Prefs.getIntPref("pelviLorCanListen", 1));
        assertTrue(AppRunner.screenText(page).contains(Symbol.VolumeOff.text));

        for (CoupleChip chip : shown(page, CoupleChip.class))
            if (isPair(question, chip.getText().toString()))
                AppRunner.tap(chip);
        assertEquals(10, shown(page, ScoreView.class).get(0).getScore());
        assertEquals(records + 1, recordCount());

        for (int i = 0; i < 120 && !AppRunner.screenText(page).contains("Test Results"); i++)
            pass(1000);
        assertEquals(null, spoken());
        int[] result = lastResult(7);
        assertEquals(1, result[1]);
        assertEquals(result[0], 1 + result[2]);
        assertResult(page, 7, result[0], 1, result[2]);
        int score = shown(page, ScoreView.class).get(0).getScore();
        assertEquals(lifetime + score, ScoreHelper.getLifeTimeScore());
        assertEquals(coins + Math.abs(score / 10), Device.getTotalCoins());
    }

    @Test
    public void gapFillingFillsTheGapsOfTheExamplesAndSavesTheRound() {
        AppRunner.completeFirstStart();
        int coins = Device.getTotalCoins();
        AppsActivity page = AppRunner.openPage(18, 0);
        pass(1000);
        String progress = AppRunner.screenText(page).stream().filter(t -> t.matches("1/\\d+")).findFirst().get();
        int total = Integer.parseInt(progress.substring(2));
        for (int q = 1; q <= total; q++) {
            pass(1000);
            assertTrue(AppRunner.screenText(page).contains(q + "/" + total));
            QuizQuestion question = (QuizQuestion) shown(page, QuestionView2.class).get(0).getQuestionItem();
            assertTrue(question.getQuestion().contains("_____"));
            AppRunner.tapText(page, question.getAnswer());
            AppRunner.tapText(page, "Check");
            AppRunner.tapText(page, "Next");
        }
        pass(1500);
        assertEquals(total + "/" + total + "/0", lastResult(9)[0] + "/" + lastResult(9)[1] + "/" + lastResult(9)[2]);
        assertEquals(coins + 10 * total, Device.getTotalCoins());
        // the review of the answers shows over the next round
        assertTrue(AppRunner.screenText(page).contains("Correct answer"));
    }

    @Test
    public void findWordFindsTheWordOfEachTranslationAndSavesTheTest() {
        AppRunner.completeFirstStart();
        AppsActivity page = AppRunner.openPage(25, 0);
        for (int q = 1; q <= 10; q++) {
            pass(1000);
            QuizQuestion question = (QuizQuestion) shown(page, QuestionView2.class).get(0).getQuestionItem();
            AppRunner.tapText(page, question.getAnswer());
            AppRunner.tapText(page, "Check");
            AppRunner.tapText(page, "Next");
        }
        assertResult(page, 11, 10, 10, 0);
    }

    @Test
    public void leavingARunningGameAsksFirst() {
        AppRunner.completeFirstStart();
        for (int pageId : new int[]{9, 10, 12, 13, 17, 18, 25}) {
            AppsActivity page = AppRunner.openPage(pageId, 0);
            pass(1500);
            page.getOnBackPressedDispatcher().onBackPressed();
            AppRunner.tapText(page, "Stay");
            assertFalse("page " + pageId, page.isFinishing());
            page.getOnBackPressedDispatcher().onBackPressed();
            AppRunner.tapText(page, "Leave");
            assertTrue("page " + pageId, page.isFinishing());
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** Lets the given time pass on the main thread, frame by frame. */
    private static void pass(long ms) {
        for (long t = 0; t < ms; t += 50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static <T extends View> List<T> shown(Activity activity, Class<T> type) {
        return AppRunner.shown(activity.getWindow().getDecorView(), type);
    }

    private static <T extends View> List<T> shown(View root, Class<T> type) {
        return AppRunner.shown(root, type);
    }

    private static String word(TrainingItem item, String language) {
        return language.equals(item.getLangCode1()) ? item.getWord1() : item.getWord2();
    }

    private static TextView textView(View root, String text) {
        for (TextView t : shownIn(root))
            if (t.getText().toString().equals(text))
                return t;
        throw new AssertionError("no " + text);
    }

    private static List<TextView> shownIn(View root) {
        return shown(root, TextView.class);
    }

    /** The card face (a direct child of the card) that holds the view. */
    private static View face(View view) {
        View v = view;
        while (!(v.getParent() instanceof FlashcardView))
            v = (View) v.getParent();
        return v;
    }

    /** The text spoken last since the previous call, or null. */
    private static String spoken() {
        String text = shadowOf(TtsHelper.getEngine()).getLastSpokenText();
        shadowOf(TtsHelper.getEngine()).clearLastSpokenText();
        return text;
    }

    private static void fling(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static View shownByName(Activity page, String className) {
        for (View v : shown(page, View.class))
            if (v.getClass().getName().equals(className))
                return v;
        throw new AssertionError("no " + className);
    }

    /** The question of the card now falling (a card not yet on the pile), or null. */
    private static String fallingWord(Activity page) {
        for (View v : shown(page, View.class))
            if (v.getClass().getName().equals("app.pelvilor.WordCard")
                    && v.getParent().getClass().getName().equals("app.pelvilor.CardStackView"))
                return shownIn(v).get(0).getText().toString();
        return null;
    }

    private static LetterButton letterKey(Activity page, char letter) {
        for (LetterButton key : shown(page, LetterButton.class))
            if (key.isEnabled() && key.getLetter() == letter)
                return key;
        throw new AssertionError("no key " + letter);
    }

    private static TextView exampleView(Activity page) {
        for (TextView t : shown(page, TextView.class))
            if (t.getTag() instanceof Content)
                return t;
        return null;
    }

    /** The card's example sentence with this index, or null. */
    private static String example(Activity page, int index) {
        TextView example = exampleView(page);
        if (example == null || ((Content) example.getTag()).getSentences().length <= index)
            return null;
        Content content = (Content) example.getTag();
        DelimitedPair sentence = Dictionary.getSentence(page, content.getDictionary().getLanguage1().getCode(),
                content.getSentences()[index]);
        return sentence == null || index > 0 && sentence.getValue().equals(example(page, 0)) ? null : sentence.getValue();
    }

    private static CoupleChip partner(List<CoupleChip> chips, CoupleChip chip) {
        for (CoupleChip c : chips)
            if (c != chip && c.isEnabled() && c.getText().toString().equals(chip.getCouple())
                    && chip.getText().toString().equals(c.getCouple()))
                return c;
        throw new AssertionError("no partner for " + chip.getText());
    }

    /** True when the training words hold the pair a - b, in either order. */
    private static boolean isPair(String a, String b) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("TrainingDB").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT id FROM trainingItems WHERE (word1 = ? AND word2 = ?) OR (word1 = ? AND word2 = ?)",
                new String[]{a, b, b, a})) {
            return c.moveToFirst();
        } finally {
            db.close();
        }
    }

    /** The last stored result of the test type: question, right and wrong counts. */
    private static int[] lastResult(int type) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("testresultsdb").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT questioncount, rightanswers, wronganswers FROM testresults WHERE testtype = ? ORDER BY id DESC",
                new String[]{String.valueOf(type)})) {
            assertTrue("no result of type " + type, c.moveToFirst());
            return new int[]{c.getInt(0), c.getInt(1), c.getInt(2)};
        } finally {
            db.close();
        }
    }

    private static int recordCount() {
        return TrainingRecordDatabase.getInstance(context()).getAllRecords().size();
    }

    /** The round was stored with these counts, and its result dialog shows them after the loading pause. */
    private static void assertResult(Activity page, int type, int questions, int right, int wrong) {
        pass(1500);
        assertEquals(questions + "/" + right + "/" + wrong, lastResult(type)[0] + "/" + lastResult(type)[1] + "/" + lastResult(type)[2]);
        String screen = String.join("\n", AppRunner.screenText(page));
        assertTrue(screen, screen.contains("Test Results"));
        assertTrue(screen, screen.contains("Questions : \t" + questions + "\nRight answers : \t" + right
                + "\nWrong answers : \t" + wrong));
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
