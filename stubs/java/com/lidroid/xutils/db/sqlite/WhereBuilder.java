// Replacement of the xUtils WhereBuilder used by this app, written from its callers: a WHERE clause whose values are bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Builds "col op ?" terms joined by AND/OR. Values are kept apart and bound as parameters: a Date
 * is bound as its millis, a Boolean as 1/0. "=" / "!=" with null become IS NULL / IS NOT NULL;
 * "in" / "not in" take a collection or an array.
 */
public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();
    private int itemSize;

    private WhereBuilder() {
    }

    /** An empty clause. */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    /** Appends another clause in brackets. */
    public WhereBuilder and(WhereBuilder where) {
        if (where != null && where.itemSize > 0) {
            if (itemSize > 0) {
                clause.append(" AND ");
            }
            clause.append('(').append(where.clause).append(')');
            args.addAll(where.args);
            itemSize++;
        }
        return this;
    }

    public int getWhereItemSize() {
        return itemSize;
    }

    /** The values for the '?' marks of {@link #toString()}, in order. */
    public List<Object> getBindArgs() {
        return Collections.unmodifiableList(args);
    }

    /** The clause with '?' marks, without the word WHERE. */
    @Override
    public String toString() {
        return clause.toString();
    }

    private WhereBuilder append(String conj, String columnName, String op, Object value) {
        if (itemSize > 0 && conj != null) {
            clause.append(' ').append(conj).append(' ');
        }
        String o = op.trim().toUpperCase();
        clause.append('"').append(columnName).append('"');
        if (value == null && ("=".equals(o) || "==".equals(o) || "IS".equals(o))) {
            clause.append(" IS NULL");
        } else if (value == null && ("!=".equals(o) || "<>".equals(o) || "IS NOT".equals(o))) {
            clause.append(" IS NOT NULL");
        } else if ("IN".equals(o) || "NOT IN".equals(o)) {
            List<Object> items = new ArrayList<Object>();
            if (value instanceof Iterable) {
                for (Object item : (Iterable<?>) value) {
                    items.add(item);
                }
            } else if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            } else {
                items.add(value);
            }
            clause.append(' ').append(o).append(" (");
            for (int i = 0; i < items.size(); i++) {
                clause.append(i == 0 ? "?" : ",?");
                args.add(toDbValue(items.get(i)));
            }
            clause.append(')');
        } else {
            clause.append(' ').append(op.trim()).append(" ?");
            args.add(toDbValue(value));
        }
        itemSize++;
        return this;
    }

    private static Object toDbValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }
}
