// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: the open SQLite database.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * A class here but an interface in DBFlow, and the List-argument execSQL and rawQuery exist only
 * here.
 */
public class DatabaseWrapper {
    private final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void execSQL(String query) {
        database.execSQL(query);
    }

    public void execSQL(String query, List<String> args) {
        database.execSQL(query, args.toArray());
    }

    public Cursor rawQuery(String query, List<String> args) {
        return database.rawQuery(query, args.toArray(new String[0]));
    }

    public DatabaseStatement compileStatement(String query) {
        return new DatabaseStatement(database.compileStatement(query));
    }
}
