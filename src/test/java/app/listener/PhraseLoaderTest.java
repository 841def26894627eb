package app.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bratenix.dictionarylibrary.training.TrainingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.dictionary.Dictionary;
import app.lesson.Sentence;
import app.phrase.ui.Phrase;
import testutil.NewProcess;

/** Database/trai.mer, phra.mer and less.mer, read through PhraseLoader. */
@RunWith(RobolectricTestRunner.class)
public class PhraseLoaderTest {
    private Context context;
    private final PhraseLoader loader = PhraseLoader.getInstance();

    @Before
    public void setUp() {
        context = NewProcess.start();
    }

    @Test
    public void trainingPairsAreReadInWindows() {
        ArrayList<TrainingItem> all = loader.getTrainingItems(context, 0, 5000);
        // the random dictionary word skips up to 1749 lines; deleting is refused below 1000 rows
        assertTrue(all.size() >= 1750);
        for (TrainingItem item : all) {
            assertEquals("uk", item.getLangCode1());
            assertEquals("en", item.getLangCode2());
            assertFalse(item.getWord1().isEmpty() || item.getWord2().isEmpty());
        }
        ArrayList<TrainingItem> window = loader.getTrainingItems(context, 1, 2);
        assertEquals(2, window.size());
        assertEquals(all.get(1).getWord2(), window.get(0).getWord2());
        assertEquals(0, loader.getTrainingItems(context, all.size(), 10).size());
    }

    @Test
    public void phrasesFillEveryCategoryInBothLanguages() {
        ArrayList<Phrase> phrases = loader.loadPhrases(context, "uk");
        // deleting a phrase is refused below 200 rows
        assertTrue(phrases.size() >= 220);
        int[] perCategory = new int[6];
        for (Phrase p : phrases) {
            perCategory[p.getCategoryId()]++;
            assertEquals("uk", p.getLangCode1());
            assertEquals("en", p.getLangCode2());
            assertFalse(p.getSentence1().isEmpty() || p.getSentence2().isEmpty());
        }
        for (int count : perCategory)
            assertTrue(count >= 30);
        assertEquals(phrases.size(), loader.loadPhrases(context, "en").size());
        assertEquals(0, loader.loadPhrases(context, "de").size());
    }

    @Test
    public void lessonsCountAndIndexes() {
        assertEquals(30, loader.getLessonCount(context));
        assertTrue(loader.loadLesson(context, 0).startsWith("1|"));
        assertTrue(loader.loadLesson(context, 29).startsWith("30|"));
        assertNull(loader.loadLesson(context, 30));
        assertNull(loader.loadLesson(context, -1));
    }

    @Test
    public void lessonWordsAndSentencesExist() {
        Sentence.SentenceParser parser = new Sentence.SentenceParser();
        for (int i = 0; i < loader.getLessonCount(context); i++) {
            String[] fields = loader.loadLesson(context, i).split("\\|");
            assertEquals(3, fields.length);
            String[] keys = fields[1].split(",");
            assertEquals(10, keys.length);
            ArrayList lines = Dictionary.getTrainingItemLines(context, keys);
            assertEquals(keys.length, lines.size());
            for (Object sentence : parser.parseAll(lines, "uk"))
                assertNotNull(((Sentence) sentence).getTags());
            for (String id : fields[2].split(",")) {
                assertNotNull(id, Dictionary.getSentence(context, "en", id));
                assertNotNull(id, Dictionary.getSentence(context, "uk", id));
            }
        }
    }
}
