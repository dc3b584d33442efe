// Stand-in for xUtils 2's ColumnDbType (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils.db.sqlite;

/** SQLite column types a field is stored as (the app's converter uses INTEGER). */
public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
