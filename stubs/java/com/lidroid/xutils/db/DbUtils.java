// Replacement of the xUtils DB layer used by this app, written from its callers: a small object store over android.database.sqlite.
package com.lidroid.xutils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One SQLite database holding entities. An entity is a plain class with a public no-arg
 * constructor. Its table ({@link Table} name, else the class name with '.' replaced by '_') is
 * created on first use. The key is the {@link Id} field, else the field "id" or "_id"; an int/long
 * key that is 0 on save is generated and written back. Columns are the non-static, non-transient
 * fields of type String, primitive or box, or Date (stored as millis), named as the fields.
 * Values are always bound as parameters.
 */
public class DbUtils {

    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /** Opens (or creates) the database file of that name in the app's database folder. */
    public static DbUtils create(Context context, String dbName) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This stub opens a new SQLiteDatabase on every call and caches nothing, unlike xUtils,
        // which keeps one DbUtils per database name; DbManager keeps its own per-name cache and
        // reopens only when the cached database is closed.
        return new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // ---------------------------------------------------------------- tables

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        execSQL(table(entityType).createSql);
    }

    /** Drops every table of this database; tables are made again on their next use. */
    public void dropDb() throws DbException {
        List<String> names = new ArrayList<String>();
        Cursor c = execQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'");
        try {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        for (String name : names) {
            execSQL("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
        }
    }

    // ---------------------------------------------------------------- writes

    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity);
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // The batch always runs in one transaction here, and any failing insert rolls back the
        // whole list; xUtils wraps it in a transaction only when its configuration allows
        // transactions.
        begin();
        try {
            Class<?> made = null;
            for (Object entity : entities) {
                if (entity.getClass() != made) {
                    made = entity.getClass();
                    createTableIfNotExist(made);
                }
                insert(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Updates the row with the entity's key when there is one, else inserts it. */
    public void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        saveOrUpdateOne(entity);
    }

    /** Writes the given columns (all when none are named) of the row with the entity's key. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        createTableIfNotExist(entity.getClass());
        updateOne(entity, updateColumnNames);
    }

    public void updateAll(List<?> entities, String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                createTableIfNotExist(entity.getClass());
                updateOne(entity, updateColumnNames);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo t = table(entityType);
        createTableIfNotExist(entityType);
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(t.name).append('"');
        Object[] args = new Object[0];
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sql.append(" WHERE ").append(whereBuilder);
            args = whereBuilder.getBindArgs().toArray();
        }
        execSQL(sql.toString(), args);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    // ---------------------------------------------------------------- reads

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        TableInfo t = table(entityType);
        if (t.key == null) {
            throw new DbException("no primary key in " + entityType.getName());
        }
        return findFirst(Selector.from(entityType).where(t.key.getName(), "=", idValue));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findFirst(Selector.from(entityType).where(whereBuilder));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        TableInfo t = table(selector.getEntityType());
        createTableIfNotExist(selector.getEntityType());
        List<T> result = new ArrayList<T>();
        // The table is created first, so a type with no table yet gives an empty list here,
        // whereas xUtils returns null from findAll when the table does not exist.
        Cursor c = execQuery(selector.toSql(t.name), selector.getWhereBuilder().getBindArgs().toArray());
        try {
            while (c.moveToNext()) {
                result.add((T) t.read(c));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            c.close();
        }
        return result;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public long count(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        return count(Selector.from(entityType).where(whereBuilder));
    }

    public long count(Selector selector) throws DbException {
        TableInfo t = table(selector.getEntityType());
        createTableIfNotExist(selector.getEntityType());
        WhereBuilder where = selector.getWhereBuilder();
        String sql = "SELECT COUNT(*) FROM \"" + t.name + "\""
                + (where.getWhereItemSize() > 0 ? " WHERE " + where : "");
        Cursor c = execQuery(sql, where.getBindArgs().toArray());
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- raw SQL

    /** Runs a statement; each '?' takes the next value. */
    public void execSQL(String sql, Object... bindArgs) throws DbException {
        try {
            if (bindArgs == null || bindArgs.length == 0) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, bindArgs);
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    /** Runs a query; each '?' takes the next value, bound with its own type. */
    public Cursor execQuery(String sql, final Object... bindArgs) throws DbException {
        try {
            return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                    if (bindArgs != null) {
                        for (int i = 0; i < bindArgs.length; i++) {
                            DatabaseUtils.bindObjectToProgram(query, i + 1, toDbValue(bindArgs[i]));
                        }
                    }
                    return new SQLiteCursor(driver, editTable, query);
                }
            }, sql, null, null);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- internals

    private void begin() throws DbException {
        try {
            database.beginTransaction();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void insert(Object entity) throws DbException {
        TableInfo t = table(entity.getClass());
        boolean autoKey = t.isAutoKey(entity);
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        for (Field f : t.columns.values()) {
            if (autoKey && f == t.key) {
                continue;
            }
            names.add('"' + f.getName() + '"');
            values.add(t.value(entity, f));
        }
        StringBuilder sql = new StringBuilder("INSERT INTO \"").append(t.name).append('"');
        if (names.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            sql.append(" (").append(join(names)).append(") VALUES (");
            for (int i = 0; i < names.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            sql.append(')');
        }
        try {
            SQLiteStatement st = database.compileStatement(sql.toString());
            try {
                for (int i = 0; i < values.size(); i++) {
                    DatabaseUtils.bindObjectToProgram(st, i + 1, values.get(i));
                }
                long rowId = st.executeInsert();
                if (rowId == -1) {
                    throw new DbException("insert failed: " + t.name);
                }
                // Every insert with a generated key writes that key back into the entity here,
                // including plain save, saveAll and saveOrUpdate; in xUtils plain save leaves the
                // field unset, and saveBindingId is the call that sets it.
                if (autoKey) {
                    if (t.key.getType() == int.class || t.key.getType() == Integer.class) {
                        t.key.set(entity, (int) rowId);
                    } else {
                        t.key.set(entity, rowId);
                    }
                }
            } finally {
                st.close();
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void saveOrUpdateOne(Object entity) throws DbException {
        TableInfo t = table(entity.getClass());
        if (t.key != null && !t.isAutoKey(entity) && t.keyValue(entity) != null) {
            Cursor c = execQuery("SELECT COUNT(*) FROM \"" + t.name + "\" WHERE \"" + t.key.getName() + "\" = ?",
                    t.keyValue(entity));
            boolean exists;
            try {
                exists = c.moveToFirst() && c.getLong(0) > 0;
            } finally {
                c.close();
            }
            if (exists) {
                updateOne(entity);
                return;
            }
        }
        insert(entity);
    }

    private void updateOne(Object entity, String... updateColumnNames) throws DbException {
        TableInfo t = table(entity.getClass());
        Object keyValue = t.keyValue(entity);
        if (t.key == null || keyValue == null) {
            throw new DbException("update needs the primary key of " + entity.getClass().getName());
        }
        List<Field> fields = new ArrayList<Field>();
        if (updateColumnNames == null || updateColumnNames.length == 0) {
            for (Field f : t.columns.values()) {
                if (f != t.key) {
                    fields.add(f);
                }
            }
        } else {
            for (String name : updateColumnNames) {
                Field f = t.columns.get(name);
                if (f == null) {
                    throw new DbException("no column " + name + " in " + t.name);
                }
                fields.add(f);
            }
        }
        if (fields.isEmpty()) {
            return;
        }
        List<String> sets = new ArrayList<String>();
        Object[] args = new Object[fields.size() + 1];
        for (int i = 0; i < fields.size(); i++) {
            sets.add('"' + fields.get(i).getName() + "\" = ?");
            args[i] = t.value(entity, fields.get(i));
        }
        args[fields.size()] = keyValue;
        execSQL("UPDATE \"" + t.name + "\" SET " + join(sets) + " WHERE \"" + t.key.getName() + "\" = ?", args);
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(p);
        }
        return sb.toString();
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

    private static TableInfo table(Class<?> entityType) throws DbException {
        synchronized (TABLES) {
            TableInfo t = TABLES.get(entityType);
            if (t == null) {
                t = new TableInfo(entityType);
                TABLES.put(entityType, t);
            }
            return t;
        }
    }

    /** The table, key and columns of one entity class, found by reflection. */
    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final Map<String, Field> columns = new LinkedHashMap<String, Field>();
        Field key;
        final String createSql;

        TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table table = type.getAnnotation(Table.class);
            name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    // Only the Java transient modifier excludes a field here, not xUtils's own
                    // @Transient annotation, and a field of any other type, such as byte[], is
                    // dropped without error; xUtils stores such types through its column
                    // converters.
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || !isStored(f.getType()) || columns.containsKey(f.getName())) {
                        continue;
                    }
                    f.setAccessible(true);
                    columns.put(f.getName(), f);
                    if (f.isAnnotationPresent(Id.class)) {
                        key = f;
                    }
                }
            }
            if (key == null) {
                key = columns.containsKey("id") ? columns.get("id") : columns.get("_id");
            }
            if (columns.isEmpty()) {
                throw new DbException("no columns in " + type.getName());
            }
            List<String> defs = new ArrayList<String>();
            for (Field f : columns.values()) {
                String def = '"' + f.getName() + "\" " + sqlType(f.getType());
                if (f == key) {
                    def += isIntKey() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
                }
                defs.add(def);
            }
            createSql = "CREATE TABLE IF NOT EXISTS \"" + name + "\" (" + join(defs) + ")";
        }

        boolean isIntKey() {
            Class<?> k = key.getType();
            return k == int.class || k == long.class || k == Integer.class || k == Long.class;
        }

        /** True when the key is an int/long that is 0 (or null) and so is made by the database. */
        boolean isAutoKey(Object entity) throws DbException {
            if (key == null || !isIntKey()) {
                return false;
            }
            Object v = keyValue(entity);
            return v == null || ((Number) v).longValue() == 0;
        }

        Object keyValue(Object entity) throws DbException {
            return key == null ? null : value(entity, key);
        }

        Object value(Object entity, Field f) throws DbException {
            try {
                return toDbValue(f.get(entity));
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        Object read(Cursor c) throws Exception {
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            for (int i = 0; i < c.getColumnCount(); i++) {
                Field f = columns.get(c.getColumnName(i));
                if (f == null || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                Object v;
                if (t == String.class) {
                    v = c.getString(i);
                } else if (t == int.class || t == Integer.class) {
                    v = c.getInt(i);
                } else if (t == long.class || t == Long.class) {
                    v = c.getLong(i);
                } else if (t == boolean.class || t == Boolean.class) {
                    v = c.getInt(i) != 0;
                } else if (t == double.class || t == Double.class) {
                    v = c.getDouble(i);
                } else if (t == float.class || t == Float.class) {
                    v = c.getFloat(i);
                } else if (t == short.class || t == Short.class) {
                    v = c.getShort(i);
                } else if (t == byte.class || t == Byte.class) {
                    v = (byte) c.getInt(i);
                } else if (t == char.class || t == Character.class) {
                    String s = c.getString(i);
                    if (s.isEmpty()) {
                        continue;
                    }
                    v = s.charAt(0);
                } else {
                    v = t.getConstructor(long.class).newInstance(c.getLong(i));
                }
                f.set(entity, v);
            }
            return entity;
        }

        static boolean isStored(Class<?> t) {
            return t.isPrimitive() || t == String.class || Date.class.isAssignableFrom(t)
                    || Arrays.<Class<?>>asList(Integer.class, Long.class, Short.class, Byte.class, Boolean.class,
                    Float.class, Double.class, Character.class).contains(t);
        }

        static String sqlType(Class<?> t) {
            if (t == String.class || t == char.class || t == Character.class) {
                return "TEXT";
            }
            if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
                return "REAL";
            }
            return "INTEGER";
        }
    }
}
