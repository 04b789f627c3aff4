// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: names the file of a database class.
package com.raizlabs.android.dbflow.config;

public final class DatabaseConfig {
    final Class<?> databaseClass;
    final String databaseName;

    DatabaseConfig(Builder builder) {
        databaseClass = builder.databaseClass;
        databaseName = builder.databaseName;
    }

    public static Builder builder(Class<?> databaseClass) {
        return new Builder(databaseClass);
    }

    /**
     * Takes only a name, while DBFlow's builder also sets the open helper, transaction manager,
     * file extension and in-memory use.
     */
    public static final class Builder {
        final Class<?> databaseClass;
        String databaseName;

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder databaseName(String name) {
            databaseName = name;
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
