// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: the app's database configuration.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FlowConfig {
    final Context context;
    final Map<Class<?>, DatabaseConfig> databaseConfigs;

    FlowConfig(Builder builder) {
        context = builder.context;
        databaseConfigs = builder.databaseConfigs;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Holds only the database list, while DBFlow's builder also takes database holders and an
     * openDatabasesOnInit flag.
     */
    public static final class Builder {
        final Context context;
        final Map<Class<?>, DatabaseConfig> databaseConfigs = new LinkedHashMap<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addDatabaseConfig(DatabaseConfig databaseConfig) {
            databaseConfigs.put(databaseConfig.databaseClass, databaseConfig);
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
