// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: converts a field to its column value.
package com.raizlabs.android.dbflow.converter;

public abstract class TypeConverter<DataClass, ModelClass> {
    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
