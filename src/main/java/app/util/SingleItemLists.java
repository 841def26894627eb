/*
 * Wraps one non-null object in an unmodifiable one-element list through ImmutableLists.
 */
package app.util;

import java.util.List;

public abstract class SingleItemLists {
    public static List listOf(Object t) { return ImmutableLists.toImmutableList(new Object[]{t}); }
}
