// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here. Without generated code the
// tables' database is the first one configured; the adapters are found by name (see DatabaseDefinition).
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FlowManager {
    private static final DatabaseHolder holder = new DatabaseHolder();
    private static final Map<Class<?>, DatabaseDefinition> databases = new LinkedHashMap<>();
    private static FlowConfig config;

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig flowConfig) {
        close();
        config = flowConfig;
    }

    public static synchronized void close() {
        for (DatabaseDefinition definition : databases.values()) {
            definition.close();
        }
        databases.clear();
        config = null;
    }

    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        if (config == null) {
            throw new IllegalStateException("FlowManager is not initialized");
        }
        DatabaseDefinition definition = databases.get(databaseClass);
        if (definition == null) {
            DatabaseConfig databaseConfig = config.databaseConfigs.get(databaseClass);
            String name = databaseConfig != null && databaseConfig.databaseName != null
                    ? databaseConfig.databaseName : databaseClass.getSimpleName();
            // Any class gets a file of its own here, unlike DBFlow, which throws for a class that
            // is not a registered database.
            definition = new DatabaseDefinition(config.context, name);
            databases.put(databaseClass, definition);
        }
        return definition;
    }

    public static String getDatabaseName(Class<?> databaseClass) {
        return getDatabase(databaseClass).getDatabaseName();
    }

    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        if (config == null || config.databaseConfigs.isEmpty()) {
            throw new IllegalStateException("No database configured for " + modelClass);
        }
        return getDatabase(config.databaseConfigs.keySet().iterator().next()).getModelAdapter(modelClass, holder);
    }

    public static ModelAdapter<?> getInstanceAdapter(Class<?> modelClass) {
        return getModelAdapter(modelClass);
    }

    public static String getTableName(Class<?> modelClass) {
        return getModelAdapter(modelClass).getTableName();
    }
}
