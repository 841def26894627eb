/*
 * Groups four untyped lookup tables that code in the package reads and fills directly through
 * these fields.
 */
package transition;

import android.util.SparseArray;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

class TransitionStore {

    final ArrayMap values = new ArrayMap();
    final SparseArray ids = new SparseArray();
    final LongSparseArray itemIds = new LongSparseArray();
    final ArrayMap targets = new ArrayMap();

}
