/*
 * Holds one public, mutable static int that any code may read or reassign.
 */
package app.work;

public abstract class ThemeResources {

    public static int themeId = 2130968582;
}
