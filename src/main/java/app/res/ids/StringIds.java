/*
 * Holds two non-final static integer identifiers named as strings, with consecutive values.
 */
package app.res.ids;

public abstract class StringIds {
    public static int STRING_ID_A = 2131099736;
    public static int STRING_ID_B = 2131099737;
}
