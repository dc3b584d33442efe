// Stand-in for xUtils 2's ColumnConverterFactory (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.db.converter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Converters for field types DbUtils does not store by itself, keyed by the field's declared type. */
public final class ColumnConverterFactory {

    private static final Map<Class<?>, ColumnConverter<?>> CONVERTERS = new ConcurrentHashMap<>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> converter) {
        CONVERTERS.put(columnType, converter);
    }

    /** Plumbing for DbUtils: the converter registered for this type, or null. */
    public static ColumnConverter<?> getColumnConverter(Class<?> columnType) {
        return columnType == null ? null : CONVERTERS.get(columnType);
    }
}
