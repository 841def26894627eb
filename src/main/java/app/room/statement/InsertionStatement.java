/*
 * Inserts one entity per call on a statement borrowed from the parent: acquire it, let the
 * subclass bind values, execute, then release.
 */
package app.room.statement;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class InsertionStatement extends SharedSqlStatement {
    public InsertionStatement(RoomDatabase database) {
        super(database);
    }

    protected abstract void bind(SupportSQLiteStatement statement, Object entity);

    public final void insert(Object entity) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, entity);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }
}
