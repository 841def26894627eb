/*
 * Copies an array into an unmodifiable list. Any null element throws NullPointerException, and
 * later changes to the array do not show in the list.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
    public static <E> List<E> toImmutableList(E[] arr) {
        final var mutableList = new ArrayList<E>(arr.length);
        for (E element : arr) { mutableList.add(Objects.requireNonNull(element)); }
        return Collections.unmodifiableList(mutableList);
    }
}
