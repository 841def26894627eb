package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.language.Language;
import testutil.NewProcess;

/** The bundled dictionary files under Database/, read through Dictionary. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    private static final Language EN = new Language("en");
    private static final Language UK = new Language("uk");
    private Context context;

    @Before
    public void setUp() {
        context = NewProcess.start();
    }

    /** Every meaning of the record, of all word types. */
    private static List<String> words(Content content) {
        ArrayList<String> words = new ArrayList<>();
        for (SearchResult group : content.results())
            for (Meaning m : group.getEntries())
                words.add(m.word());
        return words;
    }

    @Test
    public void headerMatchesTheWholeKeyOnly() {
        TranslationResult go = Dictionary.getWordHeader(context, "go", EN, UK);
        assertEquals("go", go.getWord());
        assertEquals("йти", go.getTranslation());
        assertEquals("house", Dictionary.getWordHeader(context, "HOUSE", EN, UK).getWord());
        // "hous" starts "house|" and "housework|", but is no key itself
        assertFalse(Dictionary.hasWordHeader(context, "hous", EN, UK));
        assertFalse(Dictionary.hasWordHeader(context, "housez", EN, UK));
        assertTrue(Dictionary.hasWordHeader(context, "будинок", UK, EN));
    }

    @Test
    public void headerKeepsTheSpellingOfAWordThatIsNotItsKey() {
        TranslationResult monday = Dictionary.getWordHeader(context, "monday", EN, UK);
        assertEquals("Monday", monday.getWord());
        assertEquals("понеділок", monday.getTranslation());
        assertEquals("Monday", Dictionary.getWordHeader(context, "MONDAY", EN, UK).getWord());
        assertEquals("I", Dictionary.getWordHeader(context, "i", EN, UK).getWord());
    }

    @Test
    public void missingWordsAndFilesGiveNoHeader() {
        assertNull(Dictionary.getWordHeader(context, "zzzzz", EN, UK));
        assertNull(Dictionary.getWordHeader(context, "", EN, UK));
        // no English word starts with a Cyrillic letter or '#': those files don't exist
        assertNull(Dictionary.getWordHeader(context, "будинок", EN, UK));
        assertNull(Dictionary.getWordHeader(context, "#house", EN, UK));
        assertNull(Dictionary.getWordContent(context, "zzzzz", EN, UK));
    }

    @Test
    public void contentHoldsTypedMeaningsWithFrequenciesAndExamples() {
        Content house = Dictionary.getWordContent(context, "house", EN, UK);
        assertEquals("house", house.getResult().getWord());
        SearchResult noun = house.results()[0];
        assertEquals(8, noun.getType());
        assertEquals("будинок", noun.getEntries()[0].word());
        assertTrue(noun.getEntries()[0].frequency() > 30);
        String sample = house.samples()[0];
        assertTrue(Dictionary.getSentence(context, "en", sample).getValue().toLowerCase().contains("house"));
        assertNotNull(Dictionary.getSentence(context, "uk", sample));

        // the other direction: the Ukrainian word's meanings are English words
        Content budynok = Dictionary.getWordContent(context, "будинок", UK, EN);
        assertTrue(words(budynok).contains("house"));
        assertEquals(16, Dictionary.getWordContent(context, "go", EN, UK).results()[0].getType());
    }

    @Test
    public void synonymsAreWordsOfTheSameLanguageWithTheSameMeaning() {
        Content begin = Dictionary.getWordContent(context, "begin", EN, UK);
        assertTrue(Arrays.asList(begin.suggestions()).contains("start"));
        for (String synonym : begin.suggestions())
            assertTrue(synonym, Dictionary.hasWordHeader(context, synonym, EN, UK));
        // a phrasal verb from the phrasal-verb list has a record of its own
        assertTrue(words(Dictionary.getWordContent(context, "look for", EN, UK)).contains("шукати"));
    }

    @Test
    public void sentenceKeyIsMatchedWhole() {
        DelimitedPair en = Dictionary.getSentence(context, "en", "10");
        DelimitedPair uk = Dictionary.getSentence(context, "uk", "10");
        assertFalse(en.getValue().isEmpty());
        assertFalse(uk.getValue().isEmpty());
        assertFalse(en.getValue().equals(uk.getValue()));
        // "1" is the start of "10#..." and every other id from 1, but no id itself
        assertNull(Dictionary.getSentence(context, "en", "1"));
        assertNull(Dictionary.getSentence(context, "en", "999999"));
        assertNull(Dictionary.getSentence(context, "en", "x1"));
        assertNull(Dictionary.getSentence(context, "de", "10"));
    }

    @Test
    public void phoneticsPerWordAndNoneWithoutData() {
        assertEquals("haʊs", Dictionary.getPhoneticText(context, "House!", EN));
        assertEquals("haʊs haʊs", Dictionary.getPhoneticText(context, "house house", EN));
        // a word missing from its file comes back as itself; PhoneticsHelper then shows none
        assertEquals("zzzzz", Dictionary.getPhoneticText(context, "zzzzz", EN));
        assertNull(app.listener.PhoneticsHelper.getPhonetics(context, "zzzzz", EN));
        // no file for Ukrainian, nor for a first character that starts no English word
        assertEquals("", Dictionary.getPhoneticText(context, "будинок", UK));
        assertEquals("", Dictionary.getPhoneticText(context, "#", EN));
    }

    @Test
    public void trainingLinesAreFoundByTheirWholeKey() {
        String line = Dictionary.getTrainingItemLine(context, "10");
        assertTrue(line, line.matches("10#uk=[^|#=]+\\|en=[^|#=]+#10"));
        assertNull(Dictionary.getTrainingItemLine(context, "1"));
        ArrayList lines = Dictionary.getTrainingItemLines(context, new String[]{"12", "10", "1"});
        assertEquals(2, lines.size());
        assertTrue(((String) lines.get(0)).startsWith("10#"));
    }

    @Test
    public void everyTrainingPairIsInTheDictionaryBothWays() {
        for (int i = 0; i < 20; i++)
            assertNotNull(Dictionary.getRandomWordContent(context));
        for (Object o : Dictionary.getTrainingItemLines(context, new String[]{"10", "11", "12", "13"})) {
            String[] pairs = ((String) o).split("#")[1].split("\\|");
            String uk = pairs[0].substring(3), en = pairs[1].substring(3);
            assertTrue(words(Dictionary.getWordContent(context, uk, UK, EN)).contains(en));
            assertNotNull(Dictionary.getWordContent(context, en, EN, UK));
        }
    }
}
