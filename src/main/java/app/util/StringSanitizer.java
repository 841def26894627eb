/*
 * Splits and trims strings by sets of delimiter characters. punctuationChars is a ready-made set
 * of punctuation from several scripts plus space, dash, colon and line breaks. Membership in a set
 * is checked by a linear scan.
 */
package app.util;

import java.util.ArrayList;

public abstract class StringSanitizer {
    public static final char[] punctuationChars = { '.', ',', '?', '!', '"', '\'', ' ', '-',
            ';', '\u061F', '\u00BF', '\u00A1', '\uFF1F', '\u3002', '\uFF01', '\u0964', ':', '\r',
            '\n' };

    /** The separators of the app's stored records, which a saved word must not hold. */
    public static final char[] SUSPICIOUS_CHARACTERS = { '|', '#', '=' };

    /** The string without any of the given characters. */
    public static String removeChars(String str, char[] cArr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (!containsChar(cArr, str.charAt(i))) {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }

    private static boolean containsChar(char[] chars, char ch) {
        for (char c : chars) {
            if (ch == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every delimiter closes a token, so consecutive delimiters produce empty strings and a final
     * piece is always added. With ',' and ' ' as delimiters and z true, "a, b" gives ["a", "",
     * "b"]. With z false, each delimiter stays on the token it closes, giving ["a,", " ", "b"].
     */
    public static ArrayList splitWords(String str, char[] cArr, boolean z) {
        StringBuilder sb = new StringBuilder();
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            if (containsChar(cArr, charAt)) {
                if (!z) {
                    sb.append(charAt);
                }
                arrayList.add(sb.toString());
                sb = new StringBuilder();
            } else {
                sb.append(charAt);
            }
        }
        arrayList.add(sb.toString());
        return arrayList;
    }

    /**
     * Splits on a literal character and keeps every empty piece, including a trailing one. For
     * example, "a,,b," split on ',' gives ["a", "", "b", ""].
     */
    public static String[] splitByChar(String str, char c) {
        if (str.indexOf(c) < 0) {
            return new String[]{str};
        }
        ArrayList arrayList = new ArrayList();
        while (true) {
            int indexOf = str.indexOf(c);
            if (indexOf <= -1) {
                break;
            }
            arrayList.add(str.substring(0, indexOf));
            indexOf++;
            if (indexOf == str.length()) {
                str = "";
                break;
            }
            str = str.substring(indexOf);
        }
        arrayList.add(str);
        return (String[]) arrayList.toArray(new String[arrayList.size()]);
    }

    /**
     * Strips at most one delimiter from each end per pass, then recurses until neither end is a
     * delimiter, so "..hi." becomes "hi". Null and empty input are returned unchanged, and a
     * string made only of delimiters becomes empty.
     */
    public static String trimDelimiters(String str, char[] cArr) {
        if (!(str == null || str.length() == 0)) {
            int length = str.length();
            int i = !containsChar(cArr, str.charAt(0)) ? 0 : 1;
            if (containsChar(cArr, str.charAt(str.length() - 1))) {
                length = str.length() - 1;
            }
            if (i <= 0 && length >= str.length()) {
                return str;
            } else {
                if (length - i < 1) {
                    str = "";
                } else {
                    str = trimDelimiters(str.substring(i, length), cArr);
                }
            }
        }
        return str;
    }

    /**
     * Treats every char up to and including the space as whitespace, so leading control characters
     * are removed as well.
     */
    public static String trimLeadingWhitespace(String str) {
        int i;
        for (i = 0; i < str.length() && str.charAt(i) <= ' '; i++) {
        }
        return str.substring(i);
    }
}
