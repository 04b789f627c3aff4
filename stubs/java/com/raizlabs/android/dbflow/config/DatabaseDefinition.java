// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: one open SQLite file
// (<name>.db in the app's database folder) and the adapters of its tables, each table created on first use.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class DatabaseDefinition {
    private final String databaseName;
    private final DatabaseWrapper wrapper;
    private final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    DatabaseDefinition(Context context, String databaseName) {
        this.databaseName = databaseName;
        // Opened directly, with no open helper or database version, so DBFlow's create, upgrade
        // and migration steps never run here.
        wrapper = new DatabaseWrapper(context.openOrCreateDatabase(databaseName + ".db", Context.MODE_PRIVATE, null));
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public DatabaseWrapper getWritableDatabase() {
        return wrapper;
    }

    public void executeTransaction(ITransaction transaction) {
        SQLiteDatabase db = wrapper.getDatabase();
        db.beginTransaction();
        try {
            transaction.execute(wrapper);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The generated adapter is the model's class name + "_Table". */
    @SuppressWarnings("unchecked")
    synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass, DatabaseHolder holder) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(modelClass);
        if (adapter != null) {
            return adapter;
        }
        try {
            Class<?> tableClass = Class.forName(modelClass.getName() + "_Table", true, modelClass.getClassLoader());
            Constructor<?> constructor = tableClass.getConstructors()[0];
            adapter = (ModelAdapter<T>) (constructor.getParameterTypes().length == 2
                    ? constructor.newInstance(holder, this) : constructor.newInstance(this));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No table adapter for " + modelClass, e);
        }
        adapters.put(modelClass, adapter);
        wrapper.execSQL(adapter.getCreationQuery());
        return adapter;
    }

    void close() {
        wrapper.getDatabase().close();
    }
}
