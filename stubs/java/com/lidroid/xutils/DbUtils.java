/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An annotation-driven ORM over one SQLite file (mapping in TableUtils). Each method that touches
 * an entity's table creates it first if it is missing. Failures surface as DbException.
 */
public class DbUtils {
    private static final int SAVE = 0, SAVE_OR_UPDATE = 1, DELETE = 2;

    private final SQLiteDatabase database;
    private final Set<String> createdTables = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) dbDir/dbName, or dbName in the app's databases folder when no dir is set.
     * When the file's stored version differs from the configured one, an existing file goes
     * through the upgrade listener; then the configured version is stored.
     */
    public static DbUtils create(DaoConfig config) {
        File file = config.dbDir != null ? new File(config.dbDir, config.dbName)
                : config.context.getDatabasePath(config.dbName);
        file.getParentFile().mkdirs();
        // Every call opens a new DbUtils on the file, unlike xUtils, which keeps one DbUtils per
        // database name and returns that same instance again.
        DbUtils db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
        int oldVersion = db.database.getVersion();
        if (oldVersion != config.dbVersion) {
            // When the version changes and no upgrade listener is set, an existing file keeps all
            // its tables in this stub, unlike xUtils, which then drops every table before it
            // stores the new version.
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(db, oldVersion, config.dbVersion);
            }
            db.database.setVersion(config.dbVersion);
        }
        return db;
    }

    public void close() {
        database.close();
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        return queryLong(new SqlInfo("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ? COLLATE NOCASE",
                TableUtils.getTableName(entityType))) > 0;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        String table = TableUtils.getTableName(entityType);
        if (createdTables.contains(table)) return;
        execDdl(SqlInfoBuilder.buildCreateTableSql(entityType));
        createdTables.add(table);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        String table = TableUtils.getTableName(entityType);
        createdTables.remove(table);
        execDdl("DROP TABLE IF EXISTS \"" + table + "\"");
    }

    public void save(Object entity) throws DbException {
        Field id = TableUtils.getId(entity.getClass());
        insert(entity, id != null && !TableUtils.isAutoIncrement(id));
    }

    /** Saves the entity and sets the id that SQLite gave it back into its auto-increment id. */
    public void saveBindingId(Object entity) throws DbException {
        Field id = TableUtils.getId(entity.getClass());
        boolean auto = id != null && TableUtils.isAutoIncrement(id);
        long rowId = insert(entity, !auto);
        if (auto) {
            try {
                id.set(entity, id.getType() == int.class || id.getType() == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }

    /** Updates the row with the entity's id, or inserts it when there is none. */
    public void saveOrUpdate(Object entity) throws DbException {
        Field id = requireId(entity.getClass());
        Object value = TableUtils.getValue(entity, id);
        if (TableUtils.isAutoIncrement(id) && (value == null || (Long) value == 0)) {
            saveBindingId(entity);
        } else if (update(entity, new String[0]) == 0) {
            insert(entity, true);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        inTransaction(entities, SAVE);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        inTransaction(entities, SAVE_OR_UPDATE);
    }

    /** Writes the named columns (all but the id when none are named) into the entity's row. */
    public int update(Object entity, String... columnNames) throws DbException {
        // This stub returns the number of rows changed, while the update of xUtils returns
        // nothing. A name that matches no column throws here, while xUtils just leaves that name
        // out.
        Class<?> type = entity.getClass();
        Field id = requireId(type);
        List<Field> columns = new ArrayList<Field>(TableUtils.getColumns(type));
        columns.remove(id);
        if (columnNames != null && columnNames.length > 0) {
            Set<String> names = new HashSet<String>();
            for (String name : columnNames) names.add(name.toLowerCase());
            List<Field> named = new ArrayList<Field>();
            for (Field f : columns) {
                if (names.contains(TableUtils.getColumnName(f).toLowerCase())) named.add(f);
            }
            if (named.size() < names.size()) {
                throw new DbException("unknown column in " + Arrays.toString(columnNames) + " for " + TableUtils.getTableName(type));
            }
            columns = named;
        }
        if (columns.isEmpty()) return 0;
        StringBuilder sql = new StringBuilder("UPDATE \"").append(TableUtils.getTableName(type)).append("\" SET ");
        Object[] args = new Object[columns.size() + 1];
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "\"" : ", \"").append(TableUtils.getColumnName(columns.get(i))).append("\" = ?");
            args[i] = TableUtils.getValue(entity, columns.get(i));
        }
        sql.append(" WHERE \"").append(TableUtils.getColumnName(id)).append("\" = ?");
        args[columns.size()] = TableUtils.getValue(entity, id);
        return write(type, sql.toString(), args);
    }

    public void delete(Object entity) throws DbException {
        deleteById(entity.getClass(), TableUtils.getValue(entity, requireId(entity.getClass())));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        write(entityType, "DELETE FROM \"" + TableUtils.getTableName(entityType) + "\" WHERE \""
                + TableUtils.getColumnName(requireId(entityType)) + "\" = ?", idValue);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        String where = whereBuilder == null ? "" : whereBuilder.toString();
        write(entityType, "DELETE FROM \"" + TableUtils.getTableName(entityType) + "\""
                        + (where.length() > 0 ? " WHERE " + where : ""),
                whereBuilder == null ? new Object[0] : whereBuilder.getBindArgs().toArray());
    }

    public void deleteAll(List<?> entities) throws DbException {
        inTransaction(entities, DELETE);
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        return findFirst(Selector.from(entityType).where(TableUtils.getColumnName(requireId(entityType)), "=", idValue));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        SqlInfo info = selector.toSqlInfo("*");
        List<T> list = read(selector.getEntityType(), new SqlInfo(info.getSql() + " LIMIT 1", info.getBindArgs()));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return read(selector.getEntityType(), selector.toSqlInfo("*"));
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    public long count(Selector selector) throws DbException {
        createTableIfNotExist(selector.getEntityType());
        return queryLong(selector.toSqlInfo("count(*)"));
    }

    /** Runs a raw query; the caller closes the cursor. */
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            return database.rawQuery(sqlInfo.getSql(), strings(sqlInfo.getBindArgs()));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private Field requireId(Class<?> type) throws DbException {
        Field id = TableUtils.getId(type);
        if (id == null) throw new DbException("no id field in " + type.getName());
        return id;
    }

    private void inTransaction(List<?> entities, int op) throws DbException {
        if (entities == null) return;
        for (Object e : entities) createTableIfNotExist(e.getClass());
        database.beginTransaction();
        try {
            for (Object e : entities) {
                if (op == SAVE) save(e);
                else if (op == SAVE_OR_UPDATE) saveOrUpdate(e);
                else delete(e);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** INSERTs every column, the id only when withId; returns the new row's id. */
    private long insert(Object entity, boolean withId) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        List<Field> columns = new ArrayList<Field>(TableUtils.getColumns(type));
        if (!withId) columns.remove(TableUtils.getId(type));
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        Object[] args = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            names.append(i == 0 ? "\"" : ", \"").append(TableUtils.getColumnName(columns.get(i))).append('"');
            marks.append(i == 0 ? "?" : ", ?");
            args[i] = TableUtils.getValue(entity, columns.get(i));
        }
        String sql = "INSERT INTO \"" + TableUtils.getTableName(type) + "\""
                + (columns.isEmpty() ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")");
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bind(statement, args);
                return statement.executeInsert();
            } finally {
                statement.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Runs an UPDATE or DELETE on the entity's table; returns the rows changed. */
    private int write(Class<?> type, String sql, Object... args) throws DbException {
        createTableIfNotExist(type);
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bind(statement, args);
                return statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void execDdl(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> read(Class<?> type, SqlInfo info) throws DbException {
        createTableIfNotExist(type);
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(info.getSql(), strings(info.getBindArgs()));
            List<Field> columns = TableUtils.getColumns(type);
            int[] indexes = new int[columns.size()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = cursor.getColumnIndex(TableUtils.getColumnName(columns.get(i)));
            }
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object entity = constructor.newInstance();
                for (int i = 0; i < indexes.length; i++) {
                    if (indexes[i] >= 0) TableUtils.setValue(entity, columns.get(i), cursor, indexes[i]);
                }
                @SuppressWarnings("unchecked") T t = (T) entity;
                list.add(t);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    private long queryLong(SqlInfo info) throws DbException {
        Cursor cursor = execQuery(info);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
    }

    private static void bind(SQLiteStatement statement, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object v = TableUtils.toDbValue(args[i]);
            if (v == null) statement.bindNull(i + 1);
            else if (v instanceof Long) statement.bindLong(i + 1, (Long) v);
            else if (v instanceof Double) statement.bindDouble(i + 1, (Double) v);
            else statement.bindString(i + 1, (String) v);
        }
    }

    private static String[] strings(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object v = TableUtils.toDbValue(args[i]);
            strings[i] = v == null ? null : v.toString();
        }
        return strings;
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** Where the database file lives, its schema version and its upgrade listener. */
    public static class DaoConfig {
        private final Context context;
        private String dbDir;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }
}
