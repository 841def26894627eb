/*
 * Hands out a compiled statement for the subclass's query. Whichever caller wins the inUse flag
 * gets the one cached statement, compiled lazily on first use. Any caller that arrives while the
 * flag is taken gets a freshly compiled statement. Every acquired statement must be passed back to
 * release.
 */
package app.room.statement;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class SharedSqlStatement {
    private final RoomDatabase database;
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private volatile SupportSQLiteStatement cachedStatement;

    public SharedSqlStatement(RoomDatabase database) {
        this.database = database;
    }

    private SupportSQLiteStatement compileStatement() {
        String query = createQuery();
        return database.compileStatement(query);
    }

    private SupportSQLiteStatement acquire(boolean reuse) {
        SupportSQLiteStatement statement;
        if (reuse) {
            if (cachedStatement == null) {
                cachedStatement = compileStatement();
            }
            statement = cachedStatement;
        } else {
            statement = compileStatement();
        }
        return statement;
    }

    public SupportSQLiteStatement acquire() {
        assertNotMainThread();
        // compareAndSet succeeds only for the caller that flips inUse from false to true, so only
        // that caller reads or compiles cachedStatement.
        return acquire(inUse.compareAndSet(false, true));
    }

    protected void assertNotMainThread() {
        database.assertNotMainThread();
    }

    protected abstract String createQuery();

    public void release(SupportSQLiteStatement statement) {
        // Only the cached statement clears the flag; release does nothing else with statements
        // compiled on the busy path.
        if (statement == cachedStatement) {
            inUse.set(false);
        }
    }
}
