package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ActiveAndroid's From: runs a select or delete with the where values as SQL parameters. */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private String where;
    private String[] args;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return this;
    }

    /** The matching rows, or null for a delete. */
    public <T extends Model> List<T> execute() {
        return run(null);
    }

    /** The first matching row, or null when there is none. */
    public <T extends Model> T executeSingle() {
        List<T> rows = run("1");
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> run(String limit) {
        String table = ActiveAndroid.getTableName(type);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (delete) {
            db.delete(table, where, args);
            return null;
        }
        List<T> rows = new ArrayList<>();
        // Columns named, not "*": a cached "SELECT *" keeps the columns the table had when first run.
        Cursor c = db.query(table, ActiveAndroid.getColumnNames(type), where, args, null, null, null, limit);
        try {
            while (c.moveToNext()) {
                rows.add((T) ActiveAndroid.load(type, c));
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
