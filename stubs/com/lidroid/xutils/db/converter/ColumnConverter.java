// Stand-in for xUtils 2's ColumnConverter (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.db.converter;

import android.database.Cursor;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

/** Maps a field type to and from an SQLite column (the method names keep xUtils 2's "Filed" spelling). */
public interface ColumnConverter<T> {

    T getFiledValue(Cursor cursor, int index);

    T getFiledValue(String fieldStringValue);

    Object fieldValue2ColumnValue(T fieldValue);

    ColumnDbType getColumnDbType();
}
