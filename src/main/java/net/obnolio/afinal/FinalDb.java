/*
 * Maps plain Java objects to SQLite rows by reflection. The first use of a class builds its
 * TableInfo through table() and runs CREATE TABLE IF NOT EXISTS. The result is cached per class,
 * so table creation and scanning happen once per FinalDb instance. save turns the columns into a
 * bound INSERT. query reads rows back by matching cursor column names to fields and converting
 * text with toFieldValue. findDbModelBySQL skips entities and returns raw string values.
 */
package net.obnolio.afinal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.obnolio.afinal.annotation.sqlite.Id;
import net.obnolio.afinal.annotation.sqlite.Table;
import net.obnolio.afinal.db.sqlite.DbModel;

/**
 * Stores entity objects in SQLite (afinal.db). A class is a table (named by @Table), each of its
 * simple fields (strings, numbers, booleans, chars) a column named after the field; other fields,
 * such as lists, are not stored. The key is the @Id field, else the field named _id or id.
 */
public class FinalDb {

    /**
     * Opened in private mode through the application context.
     */
    private static final String DB_NAME = "afinal.db";
    /**
     * Boxed types and String; primitive fields are accepted separately through isPrimitive.
     */
    private static final List<Class<?>> SIMPLE_TYPES = Arrays.<Class<?>>asList(String.class,
            Integer.class, Long.class, Short.class, Byte.class, Float.class, Double.class,
            Boolean.class, Character.class);

    /**
     * Shared by all callers; replaced if its database has been closed.
     */
    private static FinalDb instance;

    private final SQLiteDatabase db;
    /**
     * Cache of parsed classes; guarded by table(), which is synchronized.
     */
    private final Map<Class<?>, TableInfo> tables = new HashMap<Class<?>, TableInfo>();

    private FinalDb(Context context) {
        db = context.getApplicationContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static synchronized FinalDb create(Context context) {
        // A closed database gets a fresh instance, which also rebuilds the table cache.
        if (instance == null || !instance.db.isOpen()) {
            instance = new FinalDb(context);
        }
        return instance;
    }

    public void save(Object entity) {
        TableInfo table = table(entity.getClass());
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (Map.Entry<String, Field> column : table.columns.entrySet()) {
            Object value = get(column.getValue(), entity);
            // An int or long key that is null or 0 is left out, so SQLite assigns one. For
            // example, id 0 is omitted, while id 7 is inserted as given.
            if (column.getValue() == table.id && table.autoId && (value == null || ((Number) value).longValue() == 0)) {
                continue;
            }
            columns.append(columns.length() == 0 ? "" : ",").append('"').append(column.getKey()).append('"');
            marks.append(marks.length() == 0 ? "?" : ",?");
            // Chars are stored as one-character strings. Other values are bound as they are;
            // SQLite binding stores booleans as 1 or 0, which toFieldValue reads back.
            values.add(value instanceof Character ? value.toString() : value);
        }
        // A plain INSERT, so saving a key that already exists fails with a constraint error rather
        // than replacing the row.
        db.execSQL("INSERT INTO \"" + table.name + "\" (" + columns + ") VALUES (" + marks + ")",
                values.toArray());
    }

    public <T> T findById(Object id, Class<T> clazz) {
        TableInfo table = table(clazz);
        // The id is bound as text; for an INTEGER PRIMARY KEY SQLite applies the column's integer
        // affinity, so "5" matches key 5.
        List<T> found = query(clazz, "SELECT * FROM \"" + table.name + "\" WHERE \"" + table.idColumn + "\"=?",
                new String[] { String.valueOf(id) });
        return found.isEmpty() ? null : found.get(0);
    }

    /** where and orderBy are SQL as given; either may be empty. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table(clazz).name).append('"');
        if (where != null && where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null && orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return query(clazz, sql.toString(), null);
    }

    public void deleteById(Class<?> clazz, Object id) {
        TableInfo table = table(clazz);
        // The id is bound as given, with no conversion.
        db.execSQL("DELETE FROM \"" + table.name + "\" WHERE \"" + table.idColumn + "\"=?", new Object[] { id });
    }

    /** The first row of the query, or null when there is none. */
    public DbModel findDbModelBySQL(String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DbModel model = new DbModel();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Every value is read as a string and keyed by the result's column name.
                model.set(cursor.getColumnName(i), cursor.getString(i));
            }
            return model;
        } finally {
            // Closed on every path, including the empty-result return.
            cursor.close();
        }
    }

    private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
        TableInfo table = table(clazz);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            // The class needs a no-argument constructor, which may be private. If there is none, a
            // NoSuchMethodException becomes an IllegalStateException below.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Result columns with no matching field are skipped. SQL NULLs leave the field
                    // at its default.
                    Field field = table.columns.get(cursor.getColumnName(i));
                    String text = cursor.getString(i);
                    if (field != null && text != null) {
                        field.set(entity, toFieldValue(text, field.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + clazz.getName(), e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Synchronized so that two threads using a class for the first time create its table only
     * once.
     */
    private synchronized TableInfo table(Class<?> clazz) {
        TableInfo table = tables.get(clazz);
        if (table == null) {
            table = new TableInfo(clazz);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
            for (Map.Entry<String, Field> column : table.columns.entrySet()) {
                sql.append('"').append(column.getKey()).append('"');
                if (column.getValue() == table.id) {
                    // The key gets a type; other columns get none. Example: long id, String name
                    // gives CREATE TABLE IF NOT EXISTS "T" ("id" INTEGER PRIMARY KEY
                    // AUTOINCREMENT,"name", and the trailing comma is then replaced.
                    sql.append(table.autoId ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
                }
                sql.append(',');
            }
            // Turns the last comma into the closing parenthesis; there is always at least the key
            // column.
            sql.setCharAt(sql.length() - 1, ')');
            db.execSQL(sql.toString());
            // Cached only after the CREATE succeeds, so a failed create is tried again on the next
            // use.
            tables.put(clazz, table);
        }
        return table;
    }

    private static Object get(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses numbers with valueOf, which throws NumberFormatException on text that is not numeric.
     */
    private static Object toFieldValue(String text, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(text);
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            // "1" or any case of "true" gives true; anything else gives false.
            return "1".equals(text) || Boolean.parseBoolean(text);
        } else if (type == char.class || type == Character.class) {
            // First character; empty text gives null.
            return text.length() == 0 ? null : text.charAt(0);
        }
        // Strings, and any type not listed above, get the text unchanged.
        return text;
    }

    /** Table name, key and columns (column name to field, in declaration order) of a class. */
    private static class TableInfo {
        final String name;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        Field id;
        String idColumn;
        /**
         * True only for int and long keys, which then auto-increment.
         */
        final boolean autoId;

        TableInfo(Class<?> clazz) {
            Table annotation = clazz.getAnnotation(Table.class);
            name = annotation != null ? annotation.name() : clazz.getSimpleName();
            Field named = null;
            // Only fields declared on this class itself; superclass fields are not stored.
            for (Field field : clazz.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Static, transient, synthetic and non-simple fields are not columns.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || !(field.getType().isPrimitive() || SIMPLE_TYPES.contains(field.getType()))) {
                    continue;
                }
                field.setAccessible(true);
                String column = field.getName();
                Id key = field.getAnnotation(Id.class);
                if (key != null) {
                    id = field;
                    if (key.column().length() > 0) {
                        column = key.column();
                    }
                    idColumn = column;
                } else if ("_id".equals(column) || ("id".equals(column) && named == null)) {
                    named = field;
                }
                // The key field is a column too.
                columns.put(column, field);
            }
            if (id == null) {
                id = named;
                idColumn = named == null ? null : named.getName();
            }
            if (id == null) {
                // Fails on first use of the class, before any SQL runs.
                throw new IllegalArgumentException(clazz.getName() + " has no @Id, _id or id field");
            }
            Class<?> type = id.getType();
            autoId = type == int.class || type == Integer.class || type == long.class || type == Long.class;
        }
    }
}
