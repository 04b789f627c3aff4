// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: SELECT * (a count is From.hasData).
package com.raizlabs.android.dbflow.sql.language;

public class Select {
    public <T> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
