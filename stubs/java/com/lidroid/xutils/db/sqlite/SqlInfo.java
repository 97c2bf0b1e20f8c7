/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils.db.sqlite;

/** A SQL statement with its ? arguments. */
public class SqlInfo {
    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs;
    }
}
