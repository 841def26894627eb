package com.bratenix.dictionarylibrary.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratenix.dictionarylibrary.controls.BaseCard;
import com.bratenix.dictionarylibrary.test.AnswerState;
import com.bratenix.dictionarylibrary.test.TestItem;
import com.bratenix.ukrengfree.AppsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.dictionary2.DictionaryEntry;
import app.dictionary2.FavoritesDatabase;
import app.icon.Symbol;
import app.listener.TtsHelper;
import app.util.Device;
import app.util.Prefs;
import app.util.Theme;
import testutil.AppRunner;
import widgets.ScoreBar;

@RunWith(RobolectricTestRunner.class)
public class WordListJobsTest {
    @Test
    public void myWordListsShowTheListsWordsBySwitchSearchAndBookmarkFilterAndShowWordsAddedOnAddWord() {
        AppRunner.completeFirstStart();
        ActivityController<AppsActivity> lists = Robolectric.buildActivity(AppsActivity.class,
                new Intent().putExtra("pageId", 27)).setup();
        AppRunner.idle();
        AppsActivity page = lists.get();
        List<String> text = AppRunner.screenText(page);
        assertTrue(text.contains("Default List"));
        assertTrue(text.contains("(2338)"));
        assertTrue(text.contains("здатний") && text.contains("able"));

        AppRunner.tap(in(row(page, "про"), Symbol.BookmarkEmpty.text));
        assertEquals(1, count("word1='про' AND hasBookmark=1"));
        AppRunner.tapText(page, "Filter");
        TextView bookmarkLabel = AppRunner.findText(page, "Bookmark");
        AppRunner.tap(((ViewGroup) bookmarkLabel.getParent()).getChildAt(3));
        AppRunner.tapText(page, "OK");
        text = AppRunner.screenText(page);
        assertTrue(text.contains("про") && !text.contains("здатний"));
        assertTrue(text.contains("(1)"));

        AppRunner.tapText(page, "Filter");
        AppRunner.tap(((ViewGroup) AppRunner.findText(page, "Bookmark").getParent()).getChildAt(1));
        AppRunner.tapText(page, "OK");
        AppRunner.tapText(page, "Search");
        findInput(page.getWindow().getDecorView(), "Search").setText("над");
        AppRunner.idle();
        text = AppRunner.screenText(page);
        assertTrue(text.contains("над") && !text.contains("про"));

        AppRunner.tapText(page, "Known");
        assertTrue(AppRunner.screenText(page).contains("(0)"));

        AppRunner.tapText(page, "Add");
        AppsActivity add = (AppsActivity) AppRunner.followStarted(page);
        assertEquals(21, add.getIntent().getIntExtra("pageId", -1));
        lists.pause().stop();
        List<View> inputs = all(add, AutoCompleteTextView.class);
        ((TextView) inputs.get(0)).setText("сім'я");
        ((TextView) inputs.get(1)).setText("family");
        AppRunner.tapText(add, "Save");
        add.finish();
        lists.restart().start().resume();
        AppRunner.idle();
        assertTrue(AppRunner.screenText(page).contains("(2339)"));
    }

    @Test
    public void aRowMarksItsWordKnownDeletesItOnTheSecondTapShowsItsEntryAndSpeaksIt() {
        AppRunner.completeFirstStart();
        AppRunner.startMain(new Intent(Intent.ACTION_MAIN));
        AppsActivity page = AppRunner.openPage(27, 0);
        AppRunner.tap(in(row(page, "про"), Symbol.HeartEmpty.text));
        assertEquals(1, count("word1='про' AND memorized=1"));
        AppRunner.tapText(page, "Known");
        assertTrue(AppRunner.screenText(page).contains("(1)"));
        View known = row(page, "про");
        AppRunner.tap(in(known, Symbol.TrashBold.text));
        assertEquals(1, count("word1='про'"));
        AppRunner.tap(in(known, Symbol.Check.text));
        assertEquals(0, count("word1='про'"));

        AppRunner.tapText(page, "Unknown");
        AppRunner.tap(in(row(page, "здатний"), Symbol.Info.text));
        assertTrue(AppRunner.screenText(page).contains("She is able to work under pressure."));
        AppRunner.tap(in(row(page, "над"), "над"));
        assertEquals("над", shadowOf(TtsHelper.getEngine()).getLastSpokenText());
    }

    @Test
    public void aWordIsNotDeletedWhenFewerThanAThousandRemain() {
        AppRunner.completeFirstStart();
        try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("TrainingDB", 0, null)) {
            db.execSQL("DELETE FROM trainingItems WHERE id > 999");
        }
        AppsActivity page = AppRunner.openPage(27, 0);
        View row = row(page, "про");
        AppRunner.tap(in(row, Symbol.TrashBold.text));
        AppRunner.tap(in(row, Symbol.Check.text));
        assertEquals(1, count("word1='про'"));
        assertTrue(AppRunner.screenText(page).contains("There are too few words."));
    }

    @Test
    public void wordsForATestArePaddedFromTheWholeTableAndThePaddingEndsWhenTheTableIsEmpty() {
        AppRunner.completeFirstStart();
        TrainingDbHelper words = TrainingDbHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(12, words.getRandomItemsByCorrect(12, 5, false, 100).size());
        try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("TrainingDB", 0, null)) {
            db.execSQL("DELETE FROM trainingItems");
        }
        assertTrue(words.getRandomItemsByCorrect(12, 0, false, 100).isEmpty());
        assertTrue(words.getRandomItemsPadded(5, 20, 0, false).isEmpty());
    }

    @Test
    public void theListManagerAddsAListForStarsRenamesItAndDeletesItWithItsWords() {
        AppRunner.completeFirstStart();
        AppsActivity page = AppRunner.openPage(27, 0);
        AppRunner.tapText(page, Symbol.ListBullet.text);
        AppRunner.tapText(page, "New list");
        EditText name = findInput(page.getWindow().getDecorView(), "Enter the list name");
        View row = (View) name.getParent();
        name.setText("Verbs&Co");
        AppRunner.tap(in(row, Symbol.Check.text));
        assertEquals(100, Device.getTotalCoins());
        assertEquals("1#0|Default List&1|Verbs?Co", Prefs.getStringPref("DBListsKey", ""));
        AppRunner.tap(in(row, Symbol.Edit.text));
        name.setText("Nouns");
        AppRunner.tap(in(row, Symbol.Check.text));
        assertEquals("1#0|Default List&1|Nouns", Prefs.getStringPref("DBListsKey", ""));

        AppRunner.tapText(page, Symbol.Cancel.text);
        TrainingItem word = new TrainingItem();
        word.setWord1("дієслово");
        word.setWord2("verb");
        word.setLangCode1("uk");
        word.setLangCode2("en");
        word.setCorrectCount(1);
        TrainingDbHelper.getInstance(page).addItem(word);
        ((Spinner) all(page, Spinner.class).get(0)).setSelection(1);
        AppRunner.idle();
        List<String> text = AppRunner.screenText(page);
        assertTrue(text.contains("Nouns") && text.contains("дієслово") && !text.contains("здатний"));

        AppRunner.tapText(page, Symbol.ListBullet.text);
        row = (View) findInput(page.getWindow().getDecorView(), "Nouns").getParent();
        AppRunner.tap(in(row, Symbol.TrashBold.text));
        AppRunner.tap(in(row, Symbol.Check.text));
        AppRunner.tapText(page, "Delete");
        assertEquals(0, count("correctCount=1"));
        assertEquals("1#0|Default List", Prefs.getStringPref("DBListsKey", ""));
        AppRunner.tapText(page, "New list");
        assertTrue(AppRunner.screenText(page).contains("Not enough stars"));
    }

    @Test
    public void addWordSuggestsSearchesSwapsAndSavesWordsAndFavouritesToTheChosenListForStars() {
        AppRunner.completeFirstStart();
        WordListManager.getInstance().addList("Verbs");
        DictionaryEntry favourite = new DictionaryEntry();
        favourite.setWord("кіт");
        favourite.setTranslation("cat");
        favourite.setFromLanguage("uk");
        favourite.setToLanguage("en");
        FavoritesDatabase.getInstance(RuntimeEnvironment.getApplication()).addEntry(favourite);
        AddWordView2.preferredListId = 1;
        AppsActivity page = AppRunner.openPage(21, 0);
        assertTrue(AppRunner.screenText(page).containsAll(List.of("Verbs", "кіт", "cat")));

        List<View> inputs = all(page, AutoCompleteTextView.class);
        AutoCompleteTextView input = (AutoCompleteTextView) inputs.get(0);
        input.setText("б");
        input.append("удин");
        AppRunner.idle();
        input.showDropDown();
        AppRunner.idle();
        ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).performItemClick(0);
        AppRunner.idle();
        assertEquals("house", ((AutoCompleteTextView) inputs.get(1)).getAdapter().getItem(0).toString());
        AppRunner.tapText(page, "Save");
        assertEquals(1, count("word1='будинок' AND word2='house' AND correctCount=1"));
        assertEquals(1075, Device.getTotalCoins());
        assertTrue(AppRunner.screenText(page).contains("Saved : будинок - house"));
        for (String word : new String[]{"#|", "сім'я", "сім'я"}) {
            input.setText(word);
            ((TextView) inputs.get(1)).setText("family");
            AppRunner.tapText(page, "Save");
        }
        assertEquals(1, count("word1='сім''я' AND correctCount=1"));
        assertEquals(1050, Device.getTotalCoins());
        List<String> text = AppRunner.screenText(page);
        assertTrue(text.contains("A word needs at least 1 letter.") && text.contains("This word is already in the list"));

        AppRunner.tap(in(row(page, "кіт"), Symbol.Save.text));
        assertEquals(1, count("word1='кіт' AND correctCount=1"));
        assertEquals(1025, Device.getTotalCoins());

        AppRunner.tapText(page, Symbol.Switch.text);
        input.setText("h");
        input.append("ous");
        AppRunner.idle();
        assertEquals("house", input.getAdapter().getItem(0).toString());
    }

    @Test
    public void theAddWordPopupOfADictionaryResultSavesItToThePickedListOnceAndAsksForStarsWhenShort() {
        AppRunner.completeFirstStart();
        WordListManager.getInstance().addList("Verbs");
        AppsActivity page = AppRunner.openPage(1, 0);
        ((TextView) all(page, AutoCompleteTextView.class).get(0)).setText("будинок");
        AppRunner.idle();
        AppRunner.tapText(page, "Add");
        assertTrue(AppRunner.screenText(page).containsAll(List.of("Select a list", "Verbs", "будинок", "house")));
        AppRunner.tapText(page, "Save");
        assertEquals(1, count("word1='будинок' AND word2='house' AND correctCount=1"));
        assertEquals(1075, Device.getTotalCoins());

        AppRunner.tapText(page, "Add");
        AppRunner.tapText(page, "Save");
        assertTrue(AppRunner.screenText(page).contains("This word is already in the list"));
        assertEquals(1075, Device.getTotalCoins());

        Device.spendCoins(1060);
        AppRunner.tapText(page, "Add");
        AppRunner.tapText(page, "Save");
        assertTrue(AppRunner.screenText(page).contains("Not enough stars"));
    }

    @Test
    public void anAnswerInATestIsRecordedForItsWordAndSkillAndTheTotalsAreSavedWhenThePageStops() {
        AppRunner.completeFirstStart();
        ActivityController<AppsActivity> test = Robolectric.buildActivity(AppsActivity.class,
                new Intent().putExtra("pageId", 8)).setup();
        AppRunner.idle();
        List<String> text = AppRunner.screenText(test.get());
        String question = text.get(text.indexOf("1/10") + 1);
        String right;
        int id;
        // A word can stand in the list more than once (пошта: mail, post office): the asked one is among the options
        try (SQLiteDatabase db = test.get().openOrCreateDatabase("TrainingDB", 0, null);
             Cursor c = db.rawQuery("SELECT word2, id FROM trainingItems WHERE word1=?", new String[]{question})) {
            do {
                c.moveToNext();
                right = c.getString(0);
                id = c.getInt(1);
            } while (!text.contains(right));
        }
        AppRunner.tapText(test.get(), right);
        AppRunner.tapText(test.get(), "Check");
        RecordItem record = TrainingRecordDatabase.getInstance(test.get()).getRecordByWordId(id);
        assertEquals("1|1|0|1", record.getReadingCounts().toString());
        assertEquals("0|0|0|0", record.getWritingCounts().toString());

        test.pause().stop();
        assertEquals("1|1|0|1", Prefs.getStringPref("totalReadingQuestionCount", ""));
    }

    @Test
    public void aWordIsLearnedOnceReadingWritingAndListeningEachHaveMoreThanTwoNetRightAnswers() {
        AppRunner.completeFirstStart();
        AppsActivity page = AppRunner.openPage(28, 0);
        answer(1, 0, true, true, true);
        answer(1, 1, true, false, true, true, true);
        Answer listening = answer(1, 2, true, true, false, true);
        assertEquals(0, count("id=1 AND memorized=1"));
        assertEquals(0, listening.points);
        assertEquals("4|3|1|1", TrainingRecordDatabase.getInstance(page).getRecordByWordId(1).getListeningCounts().toString());

        Answer last = new Answer(1, 2);
        TrainingRecordDatabase.getInstance(page).applyAnswer(page, last, true, AppRunner.findText(page, "Reading"));
        AppRunner.idle();
        assertEquals(1, count("id=1 AND memorized=1"));
        assertEquals(10, last.points);
        assertTrue(AppRunner.screenText(page).contains("You learned a new word\t- able"));
    }

    @Test
    public void trainingStatisticsShowTheUpsellToAnUnpaidUserAndEveryRecordWithBarsFilterAndRowActionsToAPaidOne() {
        AppRunner.completeFirstStart();
        answer(1, 0, true, true, true, true);
        answer(2, 1, false);
        AppsActivity page = AppRunner.openPage(28, 0);
        assertTrue(AppRunner.screenText(page).contains("This is a premium feature."));

        Prefs.setPremium(true);
        page = AppRunner.openPage(28, 0);
        List<String> text = AppRunner.screenText(page);
        assertTrue(text.containsAll(List.of("здатний", "able", "про", "about")));
        assertFalse(text.contains("This is a premium feature."));
        assertEquals(Theme.increaseColor, barColor(row(page, "здатний"), 0));
        assertEquals(Theme.decreaseColor, barColor(row(page, "про"), 3));

        AppRunner.tapText(page, Symbol.Filter.text);
        List<View> labels = all(page, TextView.class);
        labels.removeIf(v -> !"Reading".equals(((TextView) v).getText().toString()));
        AppRunner.tap(((ViewGroup) labels.get(labels.size() - 1).getParent()).getChildAt(3));
        AppRunner.tapText(page, "OK");
        text = AppRunner.screenText(page);
        assertTrue(text.contains("здатний") && !text.contains("про"));

        View row = row(page, "здатний");
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppRunner.tap(in(row, Symbol.HeartEmpty.text));
        assertEquals(1, count("id=1 AND memorized=1"));
        AppRunner.tap(in(row, Symbol.StarEmpty.text));
        assertTrue(FavoritesDatabase.getInstance(page).isFavorite("en", "able"));
        AppRunner.tap(in(row, Symbol.TrashBold.text));
        AppRunner.tapText(page, "Cancel");
        assertTrue(in(row, Symbol.TrashBold.text).isEnabled());
        AppRunner.tap(in(row, Symbol.TrashBold.text));
        AppRunner.tapText(page, "Delete");
        assertEquals(0, count("id=1"));
    }

    /** Records answers on the word with that id, of the question type (0 reading, 1 writing, 2 listening). */
    static Answer answer(int wordId, int type, boolean... correct) {
        Answer item = new Answer(wordId, type);
        for (boolean right : correct) {
            TrainingRecordDatabase.getInstance(RuntimeEnvironment.getApplication())
                    .applyAnswer(RuntimeEnvironment.getApplication(), item, right, null);
        }
        return item;
    }

    /** The colour of a statistics row's score bar (three a skill: reading 0-2, writing 3-5, ...). */
    static int barColor(View row, int index) {
        List<View> bars = new ArrayList<>();
        collect(row, ScoreBar.class, bars);
        return ((GradientDrawable) bars.get(index).getBackground()).getColor().getDefaultColor();
    }

    static List<View> all(AppsActivity page, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(page.getWindow().getDecorView(), type, found);
        return found;
    }

    static void collect(View root, Class<?> type, List<View> found) {
        if (type.isInstance(root)) {
            found.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
    }

    /** A question on the word with that id, of the type (0 reading, 1 writing, 2 listening, 3 speaking). */
    static class Answer implements TestItem {
        final int wordId;
        final int type;
        int points;

        Answer(int wordId, int type) {
            this.wordId = wordId;
            this.type = type;
        }

        @Override public int getScore() { return wordId; }
        @Override public int getAttempts() { return type; }
        @Override public void setSelected(int points) { this.points = points; }
        @Override public String getQuestion() { return ""; }
        @Override public AnswerState getStatus() { return AnswerState.Empty; }
        @Override public boolean isAnswered() { return true; }
        @Override public int getTimeSpent() { return 0; }
        @Override public String getAnswer() { return ""; }
        @Override public String getHint() { return ""; }
        @Override public void setTimeSpent(int timeSpent) { }
        @Override public void reset() { }
    }

    /** The row (a card) that shows the word. */
    static View row(AppsActivity page, String word) {
        View view = AppRunner.findText(page, word);
        assertNotNull(word, view);
        while (!(view instanceof BaseCard)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The shown text view with that text inside the given view. */
    static TextView in(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = in(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown input that holds the text, or is empty and hints at it. */
    static EditText findInput(View root, String hint) {
        if (root instanceof EditText && root.isShown() && (hint.equals(((EditText) root).getText().toString())
                || ((EditText) root).length() == 0 && hint.equals(String.valueOf(((EditText) root).getHint())))) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = findInput(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int count(String where) {
        try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("TrainingDB", 0, null);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM trainingItems WHERE " + where, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
