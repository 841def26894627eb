package transition;

import android.util.SparseArray;

import collection.IndexedMap;
import collection.LongIndexedArray;

class TransitionStore {

    final IndexedMap values = new IndexedMap();
    final SparseArray ids = new SparseArray();
    final LongIndexedArray itemIds = new LongIndexedArray();
    final IndexedMap targets = new IndexedMap();

}
