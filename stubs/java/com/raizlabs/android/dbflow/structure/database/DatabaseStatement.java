// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: a compiled SQLite statement.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;

/**
 * A class over one SQLiteStatement here, where DBFlow declares DatabaseStatement as an interface.
 */
public class DatabaseStatement implements Closeable {
    private final SQLiteStatement statement;

    DatabaseStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void bindStringOrNull(int index, String value) {
        if (value == null) statement.bindNull(index); else statement.bindString(index, value);
    }

    public void bindNumberOrNull(int index, Number value) {
        if (value == null) statement.bindNull(index); else statement.bindLong(index, value.longValue());
    }

    public void bindDoubleOrNull(int index, Double value) {
        if (value == null) statement.bindNull(index); else statement.bindDouble(index, value);
    }

    public long executeInsert() {
        return statement.executeInsert();
    }

    public long executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    @Override
    public void close() {
        statement.close();
    }
}
