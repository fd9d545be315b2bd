// Replacement for xUtils 2's WhereBuilder (not served by any registry): written from this app's callers.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause of "column op ?" terms joined by AND. Values are never written into the SQL: each
 * one becomes a bound parameter. A null value turns "=" into IS NULL and "!=" or "<>" into IS NOT
 * NULL.
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        append(columnName, op, value);
        return this;
    }

    private void append(String columnName, String op, Object value) {
        sql.append('"').append(columnName).append('"');
        if (value == null) {
            sql.append("=".equals(op.trim()) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value);
        }
    }

    /**
     * The clause, with one "?" per value.
     */
    public String getSql() {
        return sql.toString();
    }

    /**
     * The values for the clause's "?" placeholders, in order.
     */
    public List<Object> getArgs() {
        return args;
    }
}
