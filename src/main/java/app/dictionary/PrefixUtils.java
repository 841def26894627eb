/*
 * Turns a word into the key that the dictionary's header files are sorted and matched by: trimmed
 * and lowercased. The first character of this key also names the file the word stands in (see
 * TransliterationFileNames).
 */
package app.dictionary;

import java.util.Locale;

public abstract class PrefixUtils {
    public static String normalize(String word) {
        return word.trim().toLowerCase(Locale.ROOT);
    }
}
