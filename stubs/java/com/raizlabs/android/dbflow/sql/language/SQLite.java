// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: entry of the query builder.
package com.raizlabs.android.dbflow.sql.language;

public class SQLite {
    public static Select select() {
        return new Select();
    }

    public static Select selectCountOf() {
        return new Select();
    }

    public static <T> From<T> delete(Class<T> table) {
        return new From<>(table);
    }
}
