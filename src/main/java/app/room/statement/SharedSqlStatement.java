/*
 * Hands out a compiled statement for the subclass's query. Whichever caller wins the inUse flag
 * gets the one cached statement, compiled lazily on first use. Any caller that arrives while the
 * flag is taken gets a freshly compiled statement. Every acquired statement must be passed back to
 * release.
 */
package app.room.statement;

import androidx.room.h_2;

import java.util.concurrent.atomic.AtomicBoolean;

import db.Statement;

public abstract class SharedSqlStatement {
    private final h_2 database;
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private volatile Statement cachedStatement;

    public SharedSqlStatement(h_2 database) {
        this.database = database;
    }

    private Statement compileStatement() {
        String query = createQuery();
        return database.d(query);
    }

    private Statement acquire(boolean reuse) {
        Statement statement;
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

    public Statement acquire() {
        assertNotMainThread();
        // compareAndSet succeeds only for the caller that flips inUse from false to true, so only
        // that caller reads or compiles cachedStatement.
        return acquire(inUse.compareAndSet(false, true));
    }

    protected void assertNotMainThread() {
        database.a();
    }

    protected abstract String createQuery();

    public void release(Statement statement) {
        // Only the cached statement clears the flag; release does nothing else with statements
        // compiled on the busy path.
        if (statement == cachedStatement) {
            inUse.set(false);
        }
    }
}
