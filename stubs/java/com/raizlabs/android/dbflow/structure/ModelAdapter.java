// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: the base of the generated *_Table
// adapters; save() updates the row of the model's primary key, or inserts it.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {
    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseWrapper getDatabaseWrapper() {
        return databaseDefinition.getWritableDatabase();
    }

    public boolean save(T model) {
        return save(model, getDatabaseWrapper());
    }

    public boolean save(T model, DatabaseWrapper wrapper) {
        if (exists(model, wrapper)) {
            try (DatabaseStatement statement = wrapper.compileStatement(getUpdateStatementQuery())) {
                bindToUpdateStatement(statement, model);
                if (statement.executeUpdateDelete() > 0) {
                    return true;
                }
            }
        }
        try (DatabaseStatement statement = wrapper.compileStatement(getCompiledStatementQuery())) {
            bindToInsertStatement(statement, model, 0);
            // Nothing is notified and the new row id is not written back to the model, unlike
            // DBFlow's save.
            return statement.executeInsert() != -1;
        }
    }

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract T newInstance();

    public abstract Property getProperty(String columnName);

    public abstract IProperty[] getAllColumnProperties();

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract String getCompiledStatementQuery();

    public abstract String getCreationQuery();

    public abstract String getUpdateStatementQuery();

    public abstract String getDeleteStatementQuery();
}
