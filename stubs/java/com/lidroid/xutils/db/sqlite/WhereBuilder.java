/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause of "column op ?" terms joined by AND; values are bound as arguments. "in" takes
 * an array or a collection; "=" and "!=" with null become IS NULL and IS NOT NULL.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    private WhereBuilder append(String join, String column, String op, Object value) {
        if (sql.length() > 0) sql.append(' ').append(join).append(' ');
        sql.append(column).append(' ');
        op = op.trim();
        String lower = op.toLowerCase();
        if (value == null) {
            sql.append(op.equals("=") ? "IS NULL" : op.equals("!=") || op.equals("<>") ? "IS NOT NULL" : op + " NULL");
        } else if (lower.equals("in") || lower.equals("not in")) {
            List<Object> values = new ArrayList<Object>();
            if (value instanceof Iterable) {
                for (Object v : (Iterable<?>) value) values.add(v);
            } else if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) values.add(Array.get(value, i));
            } else {
                values.add(value);
            }
            sql.append(op).append(" (");
            for (int i = 0; i < values.size(); i++) sql.append(i == 0 ? "?" : ",?");
            sql.append(')');
            args.addAll(values);
        } else {
            // Values become ? placeholders collected in getBindArgs, so toString alone is not
            // runnable SQL; xUtils 2 writes each value into the clause text, quoting strings.
            sql.append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    public List<Object> getBindArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
