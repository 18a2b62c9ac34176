/*
 * Holds one table name, one AND-joined WHERE string and its positional arguments, and passes them
 * to SQLiteDatabase when query(), update() or delete() runs. Arguments are kept in the order the
 * where() calls were made, so they line up with the ? placeholders. Nothing is reset after a
 * terminal call, so later calls reuse the same selection.
 */
package com.jaltatia.wearablecamera.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the table, the WHERE clause and its arguments of a query, update or delete step by step.
 * Each where() clause is joined to the others with AND; an empty clause is skipped.
 */
public class SelectionBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<String>();
    private final Map<String, String> projectionMap = new HashMap<String, String>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    public SelectionBuilder where(String clause, String... clauseArgs) {
        if (TextUtils.isEmpty(clause)) {
            return this;
        }
        // For example, where("a=?", "1") then where("b=?", "2") gives (a=?) AND (b=?) with args
        // [1, 2].
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        // The parentheses stop an OR inside one clause from binding across the AND.
        selection.append('(').append(clause).append(')');
        // A null varargs array adds no arguments, but null elements inside it are added as they
        // are.
        if (clauseArgs != null) {
            for (String arg : clauseArgs) {
                args.add(arg);
            }
        }
        return this;
    }

    /** A projected column of this name is read from the given table of a join. */
    public SelectionBuilder mapToTable(String column, String fromTable) {
        // For example, mapToTable("_id", "t") maps _id to t._id AS _id, so the result column keeps
        // its bare name; only query() applies the map.
        projectionMap.put(column, fromTable + "." + column + " AS " + column);
        return this;
    }

    private String[] selectionArgs() {
        return args.toArray(new String[args.size()]);
    }

    private String selection() {
        // Returning null instead of "" makes SQLite leave out the WHERE, so the statement applies
        // to every row of the table.
        return selection.length() == 0 ? null : selection.toString();
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy) {
        if (columns != null) {
            // The array is cloned so the mapping never rewrites the caller's array.
            columns = columns.clone();
            for (int i = 0; i < columns.length; i++) {
                String mapped = projectionMap.get(columns[i]);
                if (mapped != null) {
                    columns[i] = mapped;
                }
            }
        }
        String sql = SQLiteQueryBuilder.buildQueryString(distinct, table, columns, selection(),
                null, null, orderBy, null);
        return db.rawQuery(sql, selectionArgs());
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, selection(), selectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, selection(), selectionArgs());
    }
}
