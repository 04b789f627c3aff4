// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: a table row that saves itself.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {
    @SuppressWarnings("unchecked")
    public boolean save() {
        return FlowManager.getModelAdapter((Class<BaseModel>) getClass()).save(this);
    }
}
