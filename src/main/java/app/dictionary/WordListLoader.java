/*
 * Loads the headers that autocomplete offers for typed text. A load takes every header starting
 * with the typed text (two characters at least), and the list is kept while the text only grows:
 * the adapter narrows it by itself. The text going back before the loaded prefix, or another
 * direction, needs a new load.
 */
package app.dictionary;

import android.content.Context;

import java.util.ArrayList;

import app.language.Language;

public class WordListLoader {
    private static final int MIN_PREFIX = 2;

    private String prefix;
    private Language language;

    /** For one direction: true when the text or direction is not covered by the last load. */
    public boolean needsReload(String text, Language front) {
        return isNewPrefix(text) || language == null || !language.equals(front);
    }

    /** For both directions: true when the text is not covered by the last load. */
    public boolean isNewPrefix(String text) {
        String key = PrefixUtils.normalize(text);
        return prefix == null || !key.startsWith(prefix);
    }

    /** The headers from front to back starting with the text, or null to keep the current list. */
    public ArrayList<TranslationResult> load(Context context, String text, Language front, Language back) {
        String key = PrefixUtils.normalize(text);
        if (key.length() < MIN_PREFIX) {
            prefix = null;
            return null;
        }
        prefix = key;
        language = front;
        return Dictionary.getWordHeaders(context, key, front, back);
    }

    /** The headers of both directions starting with the text, or null to keep the current list. */
    public ArrayList<TranslationResult> loadMerged(Context context, String text, Language front, Language back) {
        String key = PrefixUtils.normalize(text);
        if (key.length() < MIN_PREFIX) {
            prefix = null;
            return null;
        }
        prefix = key;
        language = null;
        ArrayList<TranslationResult> results = Dictionary.getWordHeaders(context, key, front, back);
        ArrayList<TranslationResult> reverse = Dictionary.getWordHeaders(context, key, back, front);
        if (results == null)
            return reverse;
        if (reverse != null)
            results.addAll(reverse);
        return results;
    }
}
