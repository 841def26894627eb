/*
 * Holds three non-final static integer identifiers named as theme colour attributes, in an
 * abstract holder.
 */
package app.res.ids;

public abstract class MiscIds {
    public static int THEME_COLOR_A = 2130903090;
    public static int THEME_COLOR_B = 2130903241;
    public static int THEME_COLOR_C = 2130903280;
}
