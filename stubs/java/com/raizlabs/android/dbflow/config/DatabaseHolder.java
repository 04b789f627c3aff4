// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: the type converters of the tables.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class DatabaseHolder {
    private final Map<Class<?>, TypeConverter> typeConverters =
            Collections.<Class<?>, TypeConverter>singletonMap(Date.class, new DateConverter());

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }
}
