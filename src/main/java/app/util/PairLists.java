/*
 * Wraps two non-null objects, in order, in an unmodifiable two-element list through
 * ImmutableLists.
 */
package app.util;

import java.util.List;

public abstract class PairLists {
    public static List listOf(Object t, Object t2) {
        return ImmutableLists.toImmutableList(new Object[]{t, t2});
    }
}
