/*
 * Names of the word types that group a dictionary record's meanings (the record's "t" code), in
 * the app's language: each is the app's string of that name (spaces written as '_'), and the English
 * name where the app has no such string. Code 0 (no type given) and unknown codes have no name.
 */
package app.dictionary;

import android.content.Context;

import app.util.Strings;

public class WordTypeLabels {
    private static final String[] NAMES = { "", "abbreviation", "adjective", "adverb", "article",
            "auxiliary verb", "conjunction", "interjection", "noun", "numeral", "particle", "phrase",
            "prefix", "preposition", "pronoun", "suffix", "verb", "idiom" };

    private static WordTypeLabels instance;
    private final String[] labels = new String[NAMES.length];

    private WordTypeLabels(Context context) {
        for (int i = 1; i < NAMES.length; i++) {
            String key = NAMES[i].replace(' ', '_');
            String label = Strings.get(context, key);
            labels[i] = label.equals(key) ? NAMES[i] : label;
        }
    }

    public static WordTypeLabels getInstance(Context context) {
        if (instance == null)
            instance = new WordTypeLabels(context);
        return instance;
    }

    /** The name of the word type with this code, or "" for none. */
    public String getLabel(int type) {
        return type > 0 && type < labels.length ? labels[type] : "";
    }
}
