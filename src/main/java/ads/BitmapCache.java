/*
 * Looks up bitmaps in a ConcurrentHashMap keyed by Integer. getBitmap returns null for an absent
 * key and throws for a null one.
 */
package ads;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class BitmapCache {
    final Map cache = new ConcurrentHashMap();
    private final AtomicInteger counter = new AtomicInteger(0);

    public final Bitmap getBitmap(Integer num) {
        return (Bitmap) this.cache.get(num);
    }
}
