/*
 * Names the dictionary's asset files under Database/. Every kind of data is split into files by
 * the first character of its key, so one file holds every key that starts with that character and
 * a prefix search reads a single file. The character is written in Latin letters: an ASCII letter
 * or digit stays as it is (lowercased), a Cyrillic or German letter is transliterated, anything
 * else becomes "u" and its hexadecimal code point; ".mer" is added. For example "house" is in
 * h.mer, "будинок" in b.mer, "їжа" in yi.mer and "ß" in ss.mer.
 *
 * Layout (from and to are language codes, such as "en" and "uk"):
 *   Database/hea<from><to>/<file>  headers, one line per word:
 *                                  key|spelling or #|record key|short translation
 *                                  ("house|#|h1|будинок", "london|London|l7|Лондон")
 *   Database/con<from><to>/<file>  contents, one line per header: record key#JSON
 *                                  ("h1#{"m":[{"t":8,"d":[{"w":"будинок","p":40}]}],"y":["s1"]}")
 *   Database/sam<lang>/<file>      sample sentences, the same key in each language's files:
 *                                  key#sentence ("s1#This is my house.")
 *   Database/pho<lang>/<file>      phonetics: word|phonetic ("house|haʊs")
 *   Database/deart/<file>          German nouns: word|gender (f, m, n)|plural|genitive
 */
package app.dictionary;

import java.util.Locale;

public abstract class TransliterationFileNames {
    private static final String CYRILLIC = "абвгґдеєжзиіїйклмнопрстуфхцчшщьюяёъыэ";
    private static final String[] LATIN = { "a", "b", "v", "h", "g", "d", "e", "ye", "zh", "z", "y",
            "i", "yi", "j", "k", "l", "m", "n", "o", "p", "r", "s", "t", "u", "f", "kh", "ts", "ch",
            "sh", "shch", "q", "yu", "ya", "yo", "w", "x", "eh" };

    /** The file that holds the key: derived from the key's first character only. */
    public static String fileNameFor(String key, String lang) {
        if (key == null || key.isEmpty())
            return "_.mer";
        int c = Character.toLowerCase(key.codePointAt(0));
        String name;
        if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))
            name = String.valueOf((char) c);
        else if (CYRILLIC.indexOf(c) >= 0)
            name = LATIN[CYRILLIC.indexOf(c)];
        else if (c == 'ä')
            name = "ae";
        else if (c == 'ö')
            name = "oe";
        else if (c == 'ü')
            name = "ue";
        else if (c == 'ß')
            name = "ss";
        else
            name = "u" + Integer.toHexString(c);
        return name + ".mer";
    }

    public static String headersPath(String from, String to, String fileName) {
        return "Database/hea" + from + to + "/" + fileName;
    }

    /** The contents file of a header: the file its word's key stands in, in the contents folder. */
    public static String contentsPath(String from, String to, String word) {
        return "Database/con" + from + to + "/" + fileNameFor(PrefixUtils.normalize(word), from);
    }

    public static String samplesPath(String lang, String key) {
        return "Database/sam" + lang + "/" + fileNameFor(key.toLowerCase(Locale.ROOT), lang);
    }
}
