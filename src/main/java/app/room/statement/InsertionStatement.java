/*
 * Inserts one entity per call on a statement borrowed from the parent: acquire it, let the
 * subclass bind values, execute, then release.
 */
package app.room.statement;

import androidx.room.h_2;

import db.Statement;

public abstract class InsertionStatement extends SharedSqlStatement {
    public InsertionStatement(h_2 database) {
        super(database);
    }

    protected abstract void bind(Statement statement, Object entity);

    public final void insert(Object entity) {
        Statement statement = acquire();
        try {
            bind(statement, entity);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }
}
