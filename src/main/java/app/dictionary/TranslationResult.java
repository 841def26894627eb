/*
 * One header line of the dictionary: a word of the source language, how it is spelled, the key of
 * its record in the contents file and its short translation (see TransliterationFileNames for the
 * line format), with the direction it was looked up in.
 */
package app.dictionary;

import app.language.Language;
import app.util.StringSanitizer;

public class TranslationResult {
    private final String word;
    private final String key;
    private final String translation;
    private final Language fromLanguage;
    private final Language toLanguage;

    /** line is "key|spelling or #|record key|short translation"; '#' means spelled as the key. */
    public TranslationResult(String line, Language fromLanguage, Language toLanguage) {
        String[] parts = StringSanitizer.splitByChar(line, '|');
        this.word = parts.length > 1 && !parts[1].equals("#") ? parts[1] : parts[0];
        this.key = parts.length > 2 ? parts[2] : parts[0];
        this.translation = parts.length > 3 ? parts[3] : "";
        this.fromLanguage = fromLanguage;
        this.toLanguage = toLanguage;
    }

    /** The word as it is written. */
    public String getWord() {
        return word;
    }

    public String getText() {
        return word;
    }

    public String text() {
        return word;
    }

    /** The word the content was looked up by. */
    public String getQuery() {
        return word;
    }

    /** The key of the word's record in its contents file. */
    public String getKey() {
        return key;
    }

    /** The short translation, or "" where the header gives none. */
    public String getTranslation() {
        return translation;
    }

    public Language getFromLanguage() {
        return fromLanguage;
    }

    public Language getSourceLanguage() {
        return fromLanguage;
    }

    public Language sourceLanguage() {
        return fromLanguage;
    }

    public Language getLanguage1() {
        return fromLanguage;
    }

    /** The language the word is in (its flag is shown next to it). */
    public Language getLanguage() {
        return fromLanguage;
    }

    public Language getToLanguage() {
        return toLanguage;
    }

    public Language getTargetLanguage() {
        return toLanguage;
    }

    public Language targetLanguage() {
        return toLanguage;
    }

    public Language getLanguage2() {
        return toLanguage;
    }

    /** The word, which an AutoCompleteTextView puts into the box when it is picked. */
    @Override
    public String toString() {
        return word;
    }
}
