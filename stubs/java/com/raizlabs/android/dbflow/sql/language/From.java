// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: the FROM and WHERE parts of a
// query, count (hasData) or delete (execute, after SQLite.delete) on one table, run on the table's database.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class From<T> {
    private final Class<T> table;
    private final OperatorGroup where = OperatorGroup.clause();

    From(Class<T> table) {
        this.table = table;
    }

    /**
     * Every group's conditions are merged into one flat list joined by AND, where DBFlow keeps
     * each group as its own parenthesised clause.
     */
    public From<T> where(OperatorGroup... groups) {
        for (OperatorGroup group : groups) {
            where.operators.addAll(group.operators);
        }
        return this;
    }

    public From<T> and(Operator<?> operator) {
        where.and(operator);
        return this;
    }

    private String sql(String head, List<String> args) {
        String condition = where.appendTo(args);
        return head + FlowManager.getTableName(table) + (condition.isEmpty() ? "" : " WHERE " + condition);
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(table);
        List<String> args = new ArrayList<>();
        String query = sql("SELECT * FROM ", args);
        List<T> list = new ArrayList<>();
        try (FlowCursor cursor = new FlowCursor(adapter.getDatabaseWrapper().rawQuery(query, args))) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        }
        return list;
    }

    public T querySingle() {
        List<T> list = queryList();
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        List<String> args = new ArrayList<>();
        try (Cursor cursor = wrapper.rawQuery(sql("SELECT COUNT(*) FROM ", args), args)) {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        }
    }

    public void execute() {
        List<String> args = new ArrayList<>();
        String query = sql("DELETE FROM ", args);
        FlowManager.getModelAdapter(table).getDatabaseWrapper().execSQL(query, args);
    }
}
