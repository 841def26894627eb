/*
 * Maps int keys to objects using two parallel arrays kept in ascending key order, so lookups
 * binary-search the first size slots instead of hashing. A slot holding the shared DELETED
 * sentinel counts as absent. A flag records that such slots may exist, and gc removes them lazily
 * before positional reads and before the arrays would have to grow. put appends when keys arrive
 * in ascending order and otherwise hands over to insert, which overwrites, reuses a sentinel slot
 * or shifts the tail.
 */
package app.collections;

public class IntObjectMap implements Cloneable {
    /**
     * Compared by identity only, so no caller value can collide with it; lookups treat its slot as
     * missing and gc drops it.
     */
    private static final Object DELETED = new Object();
    /**
     * When true, some slot below size may hold DELETED; every positional read and every growth
     * checks this first.
     */
    private boolean needsGarbageCollection = false;
    private int size;
    /**
     * Strictly ascending within the first size slots, which both binary searches and the append
     * check in put rely on.
     */
    private int[] keys;
    private Object[] values;

    /**
     * Creates a new map containing no mappings.
     */
    public IntObjectMap() {
        this(10);
    }

    /**
     * Removes all stale elements from the keys and values arrays and updates the size field
     */
    private void gc() {
        // Two-index compaction: i visits every used slot and newSize is the next slot to write.
        // For values [a, DELETED, b], b moves to slot 1, slot 2 is nulled and size becomes 2;
        // relative order is kept, so keys stay sorted.
        int n = size;
        int newSize = 0;
        int[] ckeys = keys;
        Object[] cvalues = values;

        for (int i = 0; i < n; i++) {
            Object val = cvalues[i];

            if (val != DELETED) {
                if (i != newSize) {
                    ckeys[newSize] = ckeys[i];
                    cvalues[newSize] = val;
                    cvalues[i] = null;
                }

                newSize++;
            }
        }

        needsGarbageCollection = false;
        size = newSize;
    }

    public void put(int key, Object value) {
        // Fast path: for an empty map or a key above the current largest, appending keeps the
        // order; an equal or smaller key goes to insert, which overwrites or shifts.
        if (size == 0 || key > keys[size - 1]) {
            // Compacting only when full lets sentinel slots make room before any reallocation.
            if (needsGarbageCollection && size >= keys.length) gc();

            if (size >= keys.length) {
                // Copies the whole old arrays into new ones whose length ArrayUtils.idealSize
                // derives from size + 1.
                int n = ArrayUtils.idealSize(size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            keys[size] = key;
            values[size] = value;
            size++;
            return;
        }

        insert(key, value);
    }

    public void clear() {
        // Only the first size values are nulled to release references; keys stay as stale ints
        // hidden by size 0, and capacity is kept.
        int n = size;
        Object[] cvalues = values;

        for (int i = 0; i < n; i++)
            cvalues[i] = null;

        size = 0;
        needsGarbageCollection = false;
    }

    @Override
    public IntObjectMap clone() {
        IntObjectMap clone = null;

        try {
            clone = (IntObjectMap) super.clone();
            // super.clone copies fields by reference, so both arrays are cloned to keep writes on
            // either map out of the other; the value objects stay shared.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }

        return clone;
    }

    public Object get(int key) {
        return getOrDefault(key, null);
    }

    /**
     * Returns the value mapped from the given key, or the
     * given default value if no mapping exists.
     *
     * @param key          associated key
     * @param defaultValue the default value to return otherwise
     * @return the value mapped from the given key, or the given default value if no mapping exists
     */
    public Object getOrDefault(int key, Object defaultValue) {
        int idx = ArrayUtils.binarySearch(keys, size, key);

        if (idx < 0)
            return defaultValue;

        Object value = values[idx];

        // A sentinel slot still holds its key, so the search finds it but it must be reported as
        // missing.
        if (value == DELETED)
            return defaultValue;

        return value;
    }

    /**
     * Returns the key mapped from the given index.
     *
     * @param index order index in the list
     * @return key mapped from the given index.
     */
    public int keyAt(int index) {
        // Compacting first makes index count live entries only; index must lie between 0 and
        // size() minus 1.
        if (needsGarbageCollection) gc();

        return keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     *
     * @param key   key to add to the list
     * @param value value to be mapped from the given key
     */
    public void insert(int key, Object value) {
        int index = ArrayUtils.binarySearch(keys, size, key);

        // An existing key, even one whose value is DELETED, is overwritten in place.
        if (index >= 0) values[index] = value;
        else {
            // The complement of a negative result is the insertion point: keys [2, 5, 9] and key 6
            // give ~2, so index 2.
            index = ~index;

            // The slot at the insertion point holds the next larger key and its left neighbour a
            // smaller one, so a dead slot there can take the new key without shifting: keys [2, 5,
            // 9] with 5 dead and key 4 reuse slot 1.
            if (index < size && values[index] == DELETED) {
                keys[index] = key;
                values[index] = value;
                return;
            }

            if (needsGarbageCollection && size >= keys.length) {
                gc();

                // Search again because indices may have changed.
                index = ~ArrayUtils.binarySearch(keys, size, key);
            }

            if (size >= keys.length) {
                int n = ArrayUtils.idealSize(size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shifts the tail right by one to open the slot; nothing moves when inserting at the
            // end.
            if (size - index != 0) {
                System.arraycopy(keys, index, keys, index + 1, size - index);
                System.arraycopy(values, index, values, index + 1, size - index);
            }

            keys[index] = key;
            values[index] = value;
            size++;
        }
    }

    /**
     * Returns the number of key-value mappings that this map currently stores.
     *
     * @return number of key-value mappings that currently stored.
     */
    public int size() {
        if (needsGarbageCollection) gc();

        return size;
    }

    /**
     * Returns the value mapped from the given index.
     *
     * @param index order index in the list
     * @return value mapped from the given index.
     */
    public Object valueAt(int index) {
        if (needsGarbageCollection) gc();

        return values[index];
    }

    @Override
    public String toString() {
        // Calling size() runs gc first, so the loop below over the size field sees only live
        // entries.
        if (size() <= 0)
            return "{}";

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');

        for (int i = 0; i < size; i++) {
            if (i > 0) buffer.append(", ");

            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');

            Object value = valueAt(i);

            // A map stored as its own value prints as a placeholder instead of recursing into
            // toString without end.
            if (value != this) buffer.append(value);
            else buffer.append("(this Map)");
        }

        buffer.append('}');
        return buffer.toString();
    }

    public IntObjectMap(int initialCapacity) {
        // Zero capacity shares the empty arrays from ArrayUtils, so the first put or insert always
        // allocates through the growth branch.
        if (initialCapacity == 0) {
            keys = ArrayUtils.EMPTY_INTS;
            values = ArrayUtils.EMPTY_OBJECTS;
        } else {
            int n = ArrayUtils.idealSize(initialCapacity);

            keys = new int[n];
            values = new Object[n];
        }
    }
}
