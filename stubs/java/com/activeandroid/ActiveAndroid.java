package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for the ActiveAndroid ORM: Models live in the SQLite database "Application.db". As in
 * ActiveAndroid, a table is made once, with the key column "Id" and the @Table/@Column of the class
 * that makes it (here on first use), so a class sharing its name finds none of its own columns.
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> prepared = new HashSet<>();

    public static synchronized void initialize(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "Application.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        prepared.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return helper.getWritableDatabase();
    }

    /** Returns the table of the model class, made first if it does not exist yet. */
    public static synchronized String getTableName(Class<? extends Model> type) {
        String table = type.getAnnotation(Table.class).name();
        if (prepared.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : getColumns(type)) {
                Class<?> t = field.getType();
                String sqlType = t == String.class || t == JSONObject.class ? "TEXT" : "INTEGER";
                sql.append(", \"").append(field.getAnnotation(Column.class).name()).append("\" ").append(sqlType);
            }
            getDatabase().execSQL(sql.append(")").toString());
        }
        return table;
    }

    /** The quoted column names of the model class. */
    public static String[] getColumnNames(Class<? extends Model> type) {
        List<Field> fields = getColumns(type);
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "\"" + fields.get(i).getAnnotation(Column.class).name() + "\"";
        }
        return names;
    }

    /** Builds a model from the cursor's current row; columns that are null or absent are left unset. */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            T model = type.newInstance();
            for (Field field : getColumns(type)) {
                int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = field.getType();
                if (t == String.class) {
                    field.set(model, cursor.getString(i));
                } else if (t == int.class) {
                    field.set(model, cursor.getInt(i));
                } else if (t == long.class) {
                    field.set(model, cursor.getLong(i));
                } else if (t == byte.class) {
                    field.set(model, (byte) cursor.getInt(i));
                } else if (t == boolean.class) {
                    field.set(model, cursor.getInt(i) != 0);
                } else if (t == Date.class) {
                    field.set(model, new Date(cursor.getLong(i)));
                } else if (t == JSONObject.class) {
                    field.set(model, new JSONObject(cursor.getString(i)));
                }
            }
            return model;
        } catch (Exception e) {
            throw new RuntimeException("cannot load " + type.getName(), e);
        }
    }

    private static List<Field> getColumns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
