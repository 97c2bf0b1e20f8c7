/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

import java.lang.reflect.Field;
import java.util.List;

/** SQL made from an entity class's mapping (see TableUtils). */
public final class SqlInfoBuilder {

    private SqlInfoBuilder() {
    }

    /** Plain SQLite DDL, so that SpatiaLite and DbUtils make the same table. */
    public static String buildCreateTableSql(Class<?> type) {
        Field id = TableUtils.getId(type);
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(TableUtils.getTableName(type)).append("\" (");
        List<Field> columns = TableUtils.getColumns(type);
        for (int i = 0; i < columns.size(); i++) {
            Field f = columns.get(i);
            if (i > 0) sb.append(", ");
            sb.append('"').append(TableUtils.getColumnName(f)).append("\" ").append(TableUtils.getColumnType(f));
            if (f == id) sb.append(TableUtils.isAutoIncrement(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        }
        return sb.append(')').toString();
    }
}
