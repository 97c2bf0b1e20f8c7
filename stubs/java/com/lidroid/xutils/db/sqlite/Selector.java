/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

/** A query on one entity's table: a WhereBuilder and an ORDER BY list. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private final StringBuilder orderBy = new StringBuilder();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) return where(columnName, op, value);
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? "" : ", ").append(columnName).append(desc ? " DESC" : "");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** "SELECT what FROM table [WHERE ...] [ORDER BY ...]" with its arguments. */
    public SqlInfo toSqlInfo(String what) {
        StringBuilder sb = new StringBuilder("SELECT ").append(what).append(" FROM \"")
                .append(TableUtils.getTableName(entityType)).append('"');
        String where = whereBuilder == null ? "" : whereBuilder.toString();
        if (where.length() > 0) sb.append(" WHERE ").append(where);
        if (orderBy.length() > 0) sb.append(" ORDER BY ").append(orderBy);
        // The WHERE values travel as SqlInfo arguments because this WhereBuilder writes ?
        // placeholders, while xUtils 2 selectors carry the values inline in the SQL text.
        return new SqlInfo(sb.toString(), whereBuilder == null ? new Object[0] : whereBuilder.getBindArgs().toArray());
    }
}
