// Stand-in for xUtils 2's DbUtils (not served by any registry here): own code written from this app's callers.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A small object store over Android's SQLite. An entity class maps to the table
 * "<full class name with _>": one column per non-static, non-transient field whose type is a
 * primitive/boxed number or boolean, String, byte[], Date, an enum, or has a registered
 * ColumnConverter (other fields, e.g. handlers and callbacks, are not stored). The field named
 * "id" (or "_id") is the primary key; an int/long id is AUTOINCREMENT and 0 means "not saved yet".
 * Values always go to SQLite as bound parameters.
 */
public final class DbUtils {

    private static final String DB_NAME = "xUtils.db";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<>();
    private static final Set<String> OPERATORS =
        new HashSet<>(Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE"));

    private final SQLiteDatabase db;
    private final Map<Class<?>, Table> tables = new HashMap<>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String key = app.getDatabasePath(DB_NAME).getAbsolutePath();
        DbUtils utils = INSTANCES.get(key);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(key, utils);
        }
        return utils;
    }

    /** All rows matching the selector, as new entity objects; an empty list when none. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        // Unlike xUtils 2, whose findAll returns null while the entity's table does not exist yet,
        // this creates the table first, so it always gives a list.
        Table table = table(selector.getEntityType());
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(q(table.name));
        List<String> args = new ArrayList<>();
        String column = selector.getWhereColumn();
        if (column != null) {
            if (table.column(column) == null) {
                throw new DbException("no column " + column + " in " + table.name);
            }
            String op = selector.getWhereOperator() == null ? "" : selector.getWhereOperator().trim().toUpperCase();
            if (!OPERATORS.contains(op)) {
                throw new DbException("unsupported operator " + selector.getWhereOperator());
            }
            Object value = selector.getWhereValue();
            sql.append(" WHERE ").append(q(column));
            if (value == null) {
                sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
            } else {
                sql.append(' ').append(op).append(" ?");
                args.add(String.valueOf(toColumnValue(value.getClass(), value)));
            }
        }
        List<T> result = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                result.add((T) table.read(c));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
        return result;
    }

    /** Inserts the entity and writes the generated id back into its id field. */
    public synchronized boolean saveBindingId(Object entity) throws DbException {
        Table table = table(entity.getClass());
        try {
            boolean newId = table.id.autoIncrement && isUnsaved(table.id.get(entity));
            ContentValues values = table.values(entity, !newId);
            long rowId = db.insertOrThrow(q(table.name), null, values);
            if (newId) {
                table.id.setId(entity, rowId);
            }
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Updates the row with the entity's id, or inserts it (binding a new id) when there is none. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Table table = table(entity.getClass());
        try {
            Object id = table.id.get(entity);
            if (id == null || (table.id.autoIncrement && isUnsaved(id))) {
                saveBindingId(entity);
                return;
            }
            ContentValues values = table.values(entity, true);
            int n = db.update(q(table.name), values, q(table.id.name) + "=?", new String[] {String.valueOf(id)});
            if (n == 0) {
                db.insertOrThrow(q(table.name), null, values);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes the entity's row by id; an entity that was never saved is left alone. */
    public synchronized void delete(Object entity) throws DbException {
        Table table = table(entity.getClass());
        try {
            Object id = table.id.get(entity);
            if (id == null || (table.id.autoIncrement && isUnsaved(id))) {
                return;
            }
            db.delete(q(table.name), q(table.id.name) + "=?", new String[] {String.valueOf(id)});
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---- mapping ----

    private Table table(Class<?> type) throws DbException {
        Table table = tables.get(type);
        if (table == null) {
            table = new Table(type);
            try {
                table.createOrExtend(db);
            } catch (RuntimeException e) {
                throw new DbException(e);
            }
            tables.put(type, table);
        }
        return table;
    }

    private static boolean isUnsaved(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    private static String q(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static ColumnConverter<?> converterFor(Class<?> type) {
        ColumnConverter<?> conv = ColumnConverterFactory.getColumnConverter(type);
        if (conv == null && type.isEnum() == false && type.getSuperclass() != null && type.getSuperclass().isEnum()) {
            conv = ColumnConverterFactory.getColumnConverter(type.getSuperclass());
        }
        return conv;
    }

    private static ColumnDbType dbTypeOf(Class<?> t) {
        ColumnConverter<?> conv = converterFor(t);
        if (conv != null) {
            return conv.getColumnDbType();
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
            || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class
            || Date.class.isAssignableFrom(t)) {
            return ColumnDbType.INTEGER;
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return ColumnDbType.REAL;
        }
        // A char field is stored here as TEXT holding its one character. xUtils 2's char converter
        // stores it as an INTEGER char code instead.
        if (t == String.class || t == char.class || t == Character.class || t.isEnum()) {
            return ColumnDbType.TEXT;
        }
        if (t == byte[].class) {
            return ColumnDbType.BLOB;
        }
        return null; // not stored
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toColumnValue(Class<?> type, Object value) {
        if (value == null) {
            return null;
        }
        ColumnConverter conv = converterFor(type);
        if (conv != null) {
            return conv.fieldValue2ColumnValue(value);
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static final class Column {
        final Field field;
        final String name;
        final ColumnDbType dbType;
        final boolean autoIncrement;

        Column(Field field, ColumnDbType dbType) {
            this.field = field;
            this.name = field.getName();
            this.dbType = dbType;
            Class<?> t = field.getType();
            this.autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
            field.setAccessible(true);
        }

        Object get(Object entity) throws IllegalAccessException {
            return field.get(entity);
        }

        void setId(Object entity, long id) throws IllegalAccessException {
            Class<?> t = field.getType();
            field.set(entity, (t == int.class || t == Integer.class) ? (Object) (int) id : (Object) id);
        }

        void put(ContentValues values, Object entity) throws IllegalAccessException {
            Object v = toColumnValue(field.getType(), field.get(entity));
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Integer) {
                values.put(name, (Integer) v);
            } else if (v instanceof Long) {
                values.put(name, (Long) v);
            } else if (v instanceof Short) {
                values.put(name, (Short) v);
            } else if (v instanceof Byte) {
                values.put(name, (Byte) v);
            } else if (v instanceof Float) {
                values.put(name, (Float) v);
            } else if (v instanceof Double) {
                values.put(name, (Double) v);
            } else if (v instanceof byte[]) {
                values.put(name, (byte[]) v);
            } else {
                values.put(name, v.toString());
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void read(Cursor c, int i, Object entity) throws IllegalAccessException {
            if (c.isNull(i)) {
                if (!field.getType().isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            Class t = field.getType();
            ColumnConverter<?> conv = converterFor(t);
            Object v;
            if (conv != null) {
                v = conv.getFiledValue(c, i);
            } else if (t == int.class || t == Integer.class) {
                v = c.getInt(i);
            } else if (t == long.class || t == Long.class) {
                v = c.getLong(i);
            } else if (t == short.class || t == Short.class) {
                v = c.getShort(i);
            } else if (t == byte.class || t == Byte.class) {
                v = (byte) c.getInt(i);
            } else if (t == boolean.class || t == Boolean.class) {
                v = c.getInt(i) != 0;
            } else if (t == float.class || t == Float.class) {
                v = c.getFloat(i);
            } else if (t == double.class || t == Double.class) {
                v = c.getDouble(i);
            } else if (t == char.class || t == Character.class) {
                String s = c.getString(i);
                v = s.isEmpty() ? null : s.charAt(0);
            } else if (t == byte[].class) {
                v = c.getBlob(i);
            } else if (Date.class.isAssignableFrom(t)) {
                v = new Date(c.getLong(i));
            } else if (t.isEnum()) {
                v = Enum.valueOf(t, c.getString(i));
            } else {
                v = c.getString(i);
            }
            if (v != null || !t.isPrimitive()) {
                field.set(entity, v);
            }
        }
    }

    private static final class Table {
        final Class<?> type;
        final String name;
        final List<Column> columns = new ArrayList<>();
        final Column id;

        Table(Class<?> type) throws DbException {
            this.type = type;
            this.name = type.getName().replace('.', '_').replace('$', '_');
            Column idColumn = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || column(f.getName()) != null) {
                        continue;
                    }
                    ColumnDbType dbType = dbTypeOf(f.getType());
                    if (dbType == null) {
                        continue;
                    }
                    Column col = new Column(f, dbType);
                    columns.add(col);
                    if (idColumn == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                        idColumn = col;
                    }
                }
            }
            if (idColumn == null) {
                throw new DbException(type.getName() + " has no id field (named id or _id)");
            }
            this.id = idColumn;
        }

        Column column(String columnName) {
            for (Column c : columns) {
                if (c.name.equals(columnName)) {
                    return c;
                }
            }
            return null;
        }

        void createOrExtend(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(name)).append(" (");
            sql.append(q(id.name)).append(id.autoIncrement ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + id.dbType + " PRIMARY KEY");
            for (Column c : columns) {
                if (c != id) {
                    sql.append(", ").append(q(c.name)).append(' ').append(c.dbType);
                }
            }
            db.execSQL(sql.append(')').toString());
            // Fields added to the class since the table was made become new columns.
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + q(name) + ")", null)) {
                int nameIndex = c.getColumnIndex("name");
                while (c.moveToNext()) {
                    existing.add(c.getString(nameIndex));
                }
            }
            // This stub adds a column for each stored field the table lacks. xUtils 2 does not
            // alter an existing table by itself, so new fields there need the app's own upgrade
            // step.
            for (Column c : columns) {
                if (!existing.contains(c.name)) {
                    db.execSQL("ALTER TABLE " + q(name) + " ADD COLUMN " + q(c.name) + ' ' + c.dbType);
                }
            }
        }

        ContentValues values(Object entity, boolean withId) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (Column c : columns) {
                if (c != id || withId) {
                    c.put(values, entity);
                }
            }
            return values;
        }

        Object read(Cursor cursor) throws ReflectiveOperationException {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            for (Column c : columns) {
                int i = cursor.getColumnIndex(c.name);
                if (i >= 0) {
                    c.read(cursor, i, entity);
                }
            }
            return entity;
        }
    }
}
