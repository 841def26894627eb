/*
 * Reads the bundled training data from the assets, one record per line:
 * - Database/trai.mer, the seed words of the training lists: "key#en=house|uk=будинок#tags"
 *   (the same file the dictionary and the lessons read); the first pair becomes word1/langCode1.
 * - Database/phra.mer, the phrase book: "category#en=Good morning|uk=Добрий ранок", with the
 *   category 0..5 (general, shopping, travel, meeting, sport, health).
 * - Database/less.mer, the lessons: "number|wordKey,wordKey,…|sentenceId,sentenceId,…", where the
 *   word keys are keys of trai.mer and the sentence ids keys of the sample sentences.
 * A missing or unreadable file reads as empty (null for a single lesson).
 */
package app.listener;

import android.content.Context;

import com.bratenix.dictionarylibrary.training.TrainingItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.phrase.ui.Phrase;
import app.util.StringSanitizer;

public class PhraseLoader {
    private static final String TRAINING_FILE = "Database/trai.mer";
    private static final String PHRASES_FILE = "Database/phra.mer";
    private static final String LESSONS_FILE = "Database/less.mer";

    private static PhraseLoader instance;

    private PhraseLoader() {
    }

    public static PhraseLoader getInstance() {
        if (instance == null)
            instance = new PhraseLoader();
        return instance;
    }

    /** Seed items from line start on, at most count of them; lines that don't parse are skipped. */
    public ArrayList<TrainingItem> getTrainingItems(Context context, int start, int count) {
        ArrayList<TrainingItem> items = new ArrayList<>();
        ArrayList<String> lines = readLines(context, TRAINING_FILE);
        for (int i = start; i < lines.size() && i < start + count; i++) {
            String[] parts = StringSanitizer.splitByChar(lines.get(i), '#');
            if (parts.length < 2)
                continue;
            String[][] pairs = parsePairs(parts[1]);
            if (pairs == null)
                continue;
            TrainingItem item = new TrainingItem();
            item.setLangCode1(pairs[0][0]);
            item.setWord1(pairs[0][1]);
            item.setLangCode2(pairs[1][0]);
            item.setWord2(pairs[1][1]);
            items.add(item);
        }
        return items;
    }

    /** The phrases that have a text in the language langCode. */
    public ArrayList<Phrase> loadPhrases(Context context, String langCode) {
        ArrayList<Phrase> phrases = new ArrayList<>();
        for (String line : readLines(context, PHRASES_FILE)) {
            String[] parts = StringSanitizer.splitByChar(line, '#');
            if (parts.length < 2)
                continue;
            String[][] pairs = parsePairs(parts[1]);
            if (pairs == null || !(pairs[0][0].equals(langCode) || pairs[1][0].equals(langCode)))
                continue;
            Phrase phrase = new Phrase();
            try {
                phrase.setCategoryId(Integer.parseInt(parts[0].trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            phrase.setLangCode1(pairs[0][0]);
            phrase.setSentence1(pairs[0][1]);
            phrase.setLangCode2(pairs[1][0]);
            phrase.setSentence2(pairs[1][1]);
            phrases.add(phrase);
        }
        return phrases;
    }

    public int getLessonCount(Context context) {
        return readLines(context, LESSONS_FILE).size();
    }

    /** The line of the lesson with this 0-based index, or null when there is none. */
    public String loadLesson(Context context, int index) {
        ArrayList<String> lines = readLines(context, LESSONS_FILE);
        return index >= 0 && index < lines.size() ? lines.get(index) : null;
    }

    /** "en=house|uk=будинок" as {{"en","house"},{"uk","будинок"}}, or null if it isn't two pairs. */
    private static String[][] parsePairs(String field) {
        String[] items = StringSanitizer.splitByChar(field, '|');
        if (items.length < 2)
            return null;
        String[] first = StringSanitizer.splitByChar(items[0], '=');
        String[] second = StringSanitizer.splitByChar(items[1], '=');
        if (first.length < 2 || second.length < 2)
            return null;
        return new String[][]{first, second};
    }

    /** The file's non-empty lines, none when it is missing or cannot be read. */
    private static ArrayList<String> readLines(Context context, String assetPath) {
        ArrayList<String> lines = new ArrayList<>();
        try (InputStream in = context.getAssets().open(assetPath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty())
                    lines.add(line);
            }
        } catch (Exception e) {
            Analytics.logError("PhraseLoader.readLines " + assetPath, e);
        }
        return lines;
    }
}
