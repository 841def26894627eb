/*
 * Records typed bind arguments for a SQL string and replays them onto another binder, recycling
 * instances through a static pool keyed by capacity. A caller obtains an instance sized for at
 * least argCount arguments and binds values with 1-based indexes. It passes the instance on as a
 * Query, whose bindTo copies the values, and then calls release to return it to the pool. The pool
 * is shared across threads and is read or changed only inside synchronized(CACHE).
 */
package app.room.statement;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public class PooledStatement implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Maps a capacity to one idle instance; putting a second instance of the same capacity
     * replaces the first.
     */
    static final TreeMap CACHE = new TreeMap();
    final double[] doubleValues;
    final long[] longValues;
    final String[] stringValues;
    final byte[][] blobValues;
    final int capacity;
    /**
     * Per-index type tag set by the bind methods: 1 null, 2 long, 3 double, 4 string, 5 blob; 0
     * means never bound, and bindTo skips it.
     */
    private final int[] bindTypes;
    private volatile String sql;
    int argCount;

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // Allocate capacity + 1 to support 1-based indexing (index 0 unused)
        int size = capacity + 1;
        bindTypes = new int[size];
        longValues = new long[size];
        doubleValues = new double[size];
        stringValues = new String[size];
        blobValues = new byte[size][];
    }

    public static PooledStatement obtain(String sql, int argCount) {
        synchronized (CACHE) {
            // ceilingEntry picks the smallest pooled capacity that is at least argCount. For
            // example, with capacities 3 and 8 pooled, a request for 5 takes the 8-slot instance
            // and removes it so no other caller can get it.
            Map.Entry entry = CACHE.ceilingEntry(argCount);
            if (entry != null) {
                CACHE.remove(entry.getKey());
                PooledStatement stmt = (PooledStatement) entry.getValue();
                stmt.init(sql, argCount);
                return stmt;
            }
        }
        // No pooled instance is large enough, so one is allocated with exactly argCount slots,
        // outside the lock.
        PooledStatement pooled = new PooledStatement(argCount);
        pooled.init(sql, argCount);
        return pooled;
    }

    private static void trimCache() {
        TreeMap cache = CACHE;
        // Once more than 15 capacities are pooled, the largest are dropped until 10 remain; for
        // example, 16 entries lose their 6 biggest.
        if (cache.size() > 15) {
            int toRemove = cache.size() - 10;
            Iterator iterator = cache.descendingKeySet().iterator();
            while (toRemove-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    @Override
    public void bindLong(int index, long value) {
        bindTypes[index] = 2;
        longValues[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        bindTypes[index] = 5;
        blobValues[index] = value;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SupportSQLiteProgram statement) {
        // The loop stops at argCount rather than capacity, so the extra slots of a larger reused
        // instance are ignored.
        for (int i = 1; i <= argCount; i++) {
            int type = bindTypes[i];
            switch (type) {
                case 1:
                    statement.bindNull(i);
                    break;
                case 2:
                    statement.bindLong(i, longValues[i]);
                    break;
                case 3:
                    statement.bindDouble(i, doubleValues[i]);
                    break;
                case 4:
                    statement.bindString(i, stringValues[i]);
                    break;
                case 5:
                    statement.bindBlob(i, blobValues[i]);
                    break;
            }
        }
    }

    @Override
    public void close() {
        // No-op
    }

    void init(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    @Override
    public void bindString(int index, String value) {
        bindTypes[index] = 4;
        stringValues[index] = value;
    }

    public void release() {
        synchronized (CACHE) {
            CACHE.put(capacity, this);
            trimCache();
        }
    }

    @Override
    public void bindNull(int index) {
        bindTypes[index] = 1;
    }

    @Override
    public void bindDouble(int index, double value) {
        bindTypes[index] = 3;
        doubleValues[index] = value;
    }

    @Override
    public int getArgCount() {
        return argCount;
    }

    @Override
    public void clearBindings() {
        // Back to "never bound" (0), so bindTo skips every index until it is bound again.
        Arrays.fill(bindTypes, 0);
        Arrays.fill(stringValues, null);
        Arrays.fill(blobValues, null);
    }

}
