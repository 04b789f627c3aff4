// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: one condition "`column`=value".
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> {
    private final String column;
    private final T value;

    public Operator(String column, T value) {
        this.column = column;
        this.value = value;
    }

    String appendTo(List<String> args) {
        if (value == null) {
            return column + "=NULL";
        }
        // Bound as arguments; DBFlow inlines values in SQL.
        args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        return column + "=?";
    }
}
