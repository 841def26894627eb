/*
 * One language of the app's pair, known by its ISO 639-1 code. Its stored form (in the
 * favourites, histories, word lists and reminder) is the code itself.
 */
package app.language;

import java.util.Locale;

import com.bratenix.ukrengfree.R;

public class Language {
    private final String code;

    public Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** The language's English name, such as "Ukrainian"; it also names the language in exports. */
    public String getName() {
        return getLocale().getDisplayLanguage(Locale.ENGLISH);
    }

    public Locale getLocale() {
        return new Locale(code);
    }

    /** The language's flag, or 0 where the app has none. */
    public int getFlagResource() {
        switch (code) {
            case "en":
                return R.drawable.flag_en;
            case "uk":
                return R.drawable.flag_uk;
            default:
                return 0;
        }
    }

    public int getIconRes() {
        return getFlagResource();
    }

    public static String toCode(Language language) {
        return language.code;
    }

    public static Language fromCode(String stored) {
        return new Language(stored);
    }

    public static String toKey(Language language) {
        return toCode(language);
    }

    public static Language fromKey(String stored) {
        return fromCode(stored);
    }

    public static String toId(Language language) {
        return toCode(language);
    }

    public static Language fromId(String stored) {
        return fromCode(stored);
    }

    public static String serialize(Language language) {
        return toCode(language);
    }

    public static Language parse(String stored) {
        return fromCode(stored);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Language && ((Language) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }
}
