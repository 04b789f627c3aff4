// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: saves a list of models.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FastStoreModelTransaction<TModel> implements ITransaction {
    private final ModelAdapter<TModel> adapter;
    private final List<TModel> models;

    FastStoreModelTransaction(Builder<TModel> builder) {
        adapter = builder.adapter;
        models = builder.models;
    }

    /**
     * Only saveBuilder exists here, where DBFlow also offers insertBuilder and updateBuilder.
     */
    public static <TModel> Builder<TModel> saveBuilder(ModelAdapter<TModel> adapter) {
        return new Builder<>(adapter);
    }

    @Override
    public void execute(DatabaseWrapper databaseWrapper) {
        for (TModel model : models) {
            adapter.save(model, databaseWrapper);
        }
    }

    public static final class Builder<TModel> {
        private final ModelAdapter<TModel> adapter;
        private final List<TModel> models = new ArrayList<>();

        Builder(ModelAdapter<TModel> adapter) {
            this.adapter = adapter;
        }

        public Builder<TModel> addAll(Collection<? extends TModel> collection) {
            models.addAll(collection);
            return this;
        }

        public FastStoreModelTransaction<TModel> build() {
            return new FastStoreModelTransaction<>(this);
        }
    }
}
