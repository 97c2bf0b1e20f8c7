/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How an entity class maps to a table. Every non-static field that is not @Transient and has a
 * storable type (String, the primitive numbers and boolean with their boxes, java.util.Date as
 * milliseconds) is a column; @Column renames it. The id is the @Id field, else a field named "id"
 * or "_id".
 */
public final class TableUtils {
    private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<Class<?>, List<Field>>();

    private TableUtils() {
    }

    /** @Table's name, else the class's full name with '.' replaced by '_'. */
    public static String getTableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
    }

    /** The persisted fields, superclasses' included, the id first. */
    public static List<Field> getColumns(Class<?> type) {
        List<Field> columns = COLUMNS.get(type);
        if (columns != null) return columns;
        columns = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                columns.add(f);
            }
        }
        Field id = null;
        for (Field f : columns) {
            if (f.isAnnotationPresent(Id.class)) {
                id = f;
                break;
            }
        }
        for (int i = 0; id == null && i < columns.size(); i++) {
            if (isIdName(columns.get(i))) id = columns.get(i);
        }
        if (id != null) {
            columns.remove(id);
            columns.add(0, id);
        }
        columns = Collections.unmodifiableList(columns);
        COLUMNS.put(type, columns);
        return columns;
    }

    /** The id field, or null when the class has none. */
    public static Field getId(Class<?> type) {
        List<Field> columns = getColumns(type);
        Field first = columns.isEmpty() ? null : columns.get(0);
        return first != null && (first.isAnnotationPresent(Id.class) || isIdName(first)) ? first : null;
    }

    private static boolean isIdName(Field f) {
        return f.getName().equals("id") || f.getName().equals("_id");
    }

    /** int/long ids are filled by SQLite unless marked @NoAutoIncrement. */
    public static boolean isAutoIncrement(Field id) {
        Class<?> t = id.getType();
        return (t == int.class || t == Integer.class || t == long.class || t == Long.class)
                && !id.isAnnotationPresent(NoAutoIncrement.class);
    }

    public static String getColumnName(Field f) {
        Id id = f.getAnnotation(Id.class);
        if (id != null && id.column().length() > 0) return id.column();
        Column column = f.getAnnotation(Column.class);
        if (column != null && column.column().length() > 0) return column.column();
        return id != null ? "id" : f.getName();
    }

    public static String getColumnType(Field f) {
        return sqlType(f.getType());
    }

    /**
     * byte[], char and java.sql.Date fields get no SQL type here, so getColumns drops them, while
     * xUtils 2 has converters for these types and stores them as columns.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) return "INTEGER";
        return null;
    }

    /** A value as SQLite stores it: null, Long, Double or String. */
    public static Object toDbValue(Object v) {
        if (v == null || v instanceof String) return v;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
        if (v instanceof Date) return ((Date) v).getTime();
        return v.toString();
    }

    /**
     * Reads the field directly and never calls a getter, whereas xUtils 2 reads a column through
     * the entity's getter when it has one.
     */
    public static Object getValue(Object entity, Field f) throws DbException {
        try {
            return toDbValue(f.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /**
     * Sets field f of entity from column index of the cursor's current row: through the entity's
     * setter for the field where it has one, as xUtils does.
     */
    public static void setValue(Object entity, Field f, Cursor c, int index) throws DbException {
        Class<?> t = f.getType();
        try {
            if (c.isNull(index)) {
                if (!t.isPrimitive()) f.set(entity, null);
            } else if (t == String.class) {
                set(entity, f, c.getString(index));
            } else if (t == int.class || t == Integer.class) {
                set(entity, f, c.getInt(index));
            } else if (t == long.class || t == Long.class) {
                set(entity, f, c.getLong(index));
            } else if (t == double.class || t == Double.class) {
                set(entity, f, c.getDouble(index));
            } else if (t == float.class || t == Float.class) {
                set(entity, f, c.getFloat(index));
            } else if (t == boolean.class || t == Boolean.class) {
                set(entity, f, c.getLong(index) != 0);
            } else if (t == short.class || t == Short.class) {
                set(entity, f, c.getShort(index));
            } else if (t == byte.class || t == Byte.class) {
                set(entity, f, (byte) c.getInt(index));
            } else if (t == Date.class) {
                set(entity, f, new Date(c.getLong(index)));
            }
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static void set(Object entity, Field f, Object value) throws ReflectiveOperationException {
        String name = f.getName();
        try {
            // Only a setter named set plus the capitalised field name is found; for a boolean
            // field named like isDone, xUtils 2 also looks for setDone, which this stub does not.
            entity.getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), f.getType()).invoke(entity, value);
        } catch (NoSuchMethodException e) {
            f.set(entity, value);
        }
    }
}
