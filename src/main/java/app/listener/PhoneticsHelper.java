/*
 * The phonetic spelling of a word or phrase, read from the bundled pronunciation data
 * (Database/pho<code>/, through Dictionary.getPhoneticText). The app bundles it for English only.
 * getPhonetics gives null when there is none: for another language, a missing file, or when no
 * word of the text is in the data.
 */
package app.listener;

import android.content.Context;

import app.dictionary.Dictionary;
import app.language.Language;
import app.util.StringSanitizer;

public abstract class PhoneticsHelper {

    /** Codes of the languages with bundled pronunciation data. */
    private static final String[] PHONETIC_LANGUAGES = {"en"};

    public static boolean hasPhonetics(String languageCode) {
        for (String code : PHONETIC_LANGUAGES) {
            if (code.equals(languageCode))
                return true;
        }
        return false;
    }

    public static String getPhonetics(Context context, String text, Language language) {
        if (text == null || language == null || !hasPhonetics(language.getCode()))
            return null;
        String phonetics = Dictionary.getPhoneticText(context, text, language);
        if (phonetics == null || phonetics.trim().isEmpty())
            return null;
        // Words missing from the data come back as themselves (lowercased, punctuation trimmed),
        // so a text none of whose words was found comes back as this plain form.
        String[] words = StringSanitizer.splitByChar(text.toLowerCase(language.getLocale()), ' ');
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0)
                plain.append(' ');
            plain.append(StringSanitizer.trimDelimiters(words[i], StringSanitizer.punctuationChars));
        }
        return phonetics.equals(plain.toString()) ? null : phonetics;
    }
}
