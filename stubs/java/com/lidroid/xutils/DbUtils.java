// Replacement for xUtils 2's DbUtils (not served by any registry): written from this app's callers.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small reflective mapper over one SQLite file. An entity class maps to the table named by
 * {@link Table} (or its simple name); each non-static field that is not {@link Transient}, its
 * superclasses' fields included, maps to the column named by {@link Column} (or the field name).
 * The {@link Id} field (or, without one, a field named "id") is the primary key; an int or long key
 * is numbered by SQLite and written back to the entity after an insert. Fields of other types than
 * numbers, booleans, String and byte[] are not stored. Every value goes to SQLite as a bound
 * parameter.
 */
public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (or creates) dbDir/dbName. When the stored version is lower than dbVersion, the
     * listener runs before the new version is stored.
     */
    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
                                 DbUpgradeListener listener) {
        File file = new File(dbDir, dbName);
        file.getParentFile().mkdirs();
        DbUtils dbUtils = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
        int oldVersion = dbUtils.database.getVersion();
        if (oldVersion != dbVersion) {
            // A null listener leaves the existing tables as they are. xUtils 2 behaves
            // differently: when the stored version differs and no listener is set, it drops every
            // table.
            if (oldVersion != 0 && oldVersion < dbVersion && listener != null) {
                listener.onUpgrade(dbUtils, oldVersion, dbVersion);
            }
            dbUtils.database.setVersion(dbVersion);
        }
        return dbUtils;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        boolean first = true;
        for (Map.Entry<String, Field> entry : table.columns.entrySet()) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            Field field = entry.getValue();
            sql.append(quote(entry.getKey())).append(' ').append(sqlType(field.getType()));
            if (field == table.id) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        execute(sql.append(')').toString(), new ArrayList<Object>());
    }

    public void execNonQuery(String sql) throws DbException {
        execute(sql, new ArrayList<Object>());
    }

    public long count(Selector selector) throws DbException {
        List<Object> args = new ArrayList<Object>();
        // In this stub, a table that does not exist makes the query fail with DbException. xUtils
        // 2's count gives 0 in that case.
        String sql = "SELECT COUNT(*) FROM " + quote(tableOf(selector.getEntityType()).name)
                + where(selector.getWhereBuilder(), args);
        Cursor cursor = query(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the entity. A numbered key of 0 is left to SQLite and the new key is set on the
     * entity; any other key is inserted as given.
     */
    public void save(Object entity) throws DbException {
        // This stub does not create the table here, so saving before createTableIfNotExist throws
        // DbException. xUtils 2 creates the entity's table itself before save and its other write
        // methods.
        insert(entity, "INSERT");
    }

    public void saveAll(List<?> entities) throws DbException {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts an entity whose numbered key is 0; otherwise writes it over the row with its key
     * (inserting it when there is none).
     */
    public void saveOrUpdate(Object entity) throws DbException {
        insert(entity, "INSERT OR REPLACE");
    }

    /**
     * Writes the named columns (all but the key when none are named) to the row with the entity's
     * key.
     */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        if (table.id == null) {
            throw new DbException("no id column in " + table.name);
        }
        List<Object> args = new ArrayList<Object>();
        String set = set(table, entity, updateColumnNames, args);
        args.add(read(table.id, entity));
        execute("UPDATE " + quote(table.name) + set + " WHERE " + quote(table.idColumn) + " = ?", args);
    }

    /**
     * Writes the named columns (all but the key when none are named) to every row the clause
     * matches.
     */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        List<Object> args = new ArrayList<Object>();
        String set = set(table, entity, updateColumnNames, args);
        execute("UPDATE " + quote(table.name) + set + where(whereBuilder, args), args);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        List<Object> args = new ArrayList<Object>();
        // In this stub, deleting from a table that does not exist throws DbException. xUtils 2
        // returns without doing anything when the table is missing.
        execute("DELETE FROM " + quote(tableOf(entityType).name) + where(whereBuilder, args), args);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return find(selector, null);
    }

    /**
     * The first row the selector finds, or null.
     */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = find(selector, " LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        List<Object> args = new ArrayList<Object>();
        StringBuilder columns = new StringBuilder();
        if (selector.getColumnNames() == null) {
            columns.append('*');
        } else {
            for (String name : selector.getColumnNames()) {
                columns.append(columns.length() > 0 ? ", " : "").append(quote(name));
            }
        }
        String sql = "SELECT " + columns + " FROM " + quote(tableOf(selector.getEntityType()).name)
                + where(selector.getWhereBuilder(), args);
        List<DbModel> models = new ArrayList<DbModel>();
        Cursor cursor = query(sql, args);
        try {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    boolean text = cursor.getType(i) != Cursor.FIELD_TYPE_BLOB;
                    model.add(cursor.getColumnName(i), text ? cursor.getString(i) : null);
                }
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    // ------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private <T> List<T> find(Selector selector, String limit) throws DbException {
        // In this stub, a table that does not exist makes findAll and findFirst throw DbException.
        // xUtils 2 gives null from both in that case.
        TableInfo table = tableOf(selector.getEntityType());
        List<Object> args = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(table.name))
                .append(where(selector.getWhereBuilder(), args));
        if (selector.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        if (limit != null) {
            sql.append(limit);
        }
        List<T> list = new ArrayList<T>();
        Cursor cursor = query(sql.toString(), args);
        try {
            while (cursor.moveToNext()) {
                Object entity = table.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = table.columns.get(cursor.getColumnName(i));
                    if (field != null && !cursor.isNull(i)) {
                        write(field, entity, cursor, i);
                    }
                }
                list.add((T) entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private void insert(Object entity, String verb) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        Object key = table.id == null ? null : read(table.id, entity);
        boolean newKey = table.autoIncrement && (key == null || ((Number) key).longValue() == 0);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<Object>();
        for (Map.Entry<String, Field> entry : table.columns.entrySet()) {
            if (newKey && entry.getValue() == table.id) {
                continue;
            }
            names.append(names.length() > 0 ? ", " : "").append(quote(entry.getKey()));
            marks.append(marks.length() > 0 ? ", ?" : "?");
            args.add(read(entry.getValue(), entity));
        }
        String sql = verb + " INTO " + quote(table.name) + " (" + names + ") VALUES (" + marks + ")";
        long rowId = executeInsert(sql, args);
        try {
            if (newKey) {
                Field id = table.id;
                if (id.getType() == int.class || id.getType() == Integer.class) {
                    id.set(entity, (int) rowId);
                } else {
                    id.set(entity, rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private long executeInsert(String sql, List<Object> args) throws DbException {
        try {
            SQLiteStatement statement = database.compileStatement(sql);
            try {
                bind(statement, args);
                long rowId = statement.executeInsert();
                if (rowId == -1) {
                    throw new DbException("insert failed: " + sql);
                }
                return rowId;
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private String set(TableInfo table, Object entity, String[] columnNames, List<Object> args) throws DbException {
        StringBuilder set = new StringBuilder(" SET ");
        List<String> names = new ArrayList<String>();
        if (columnNames == null || columnNames.length == 0) {
            for (String name : table.columns.keySet()) {
                if (table.columns.get(name) != table.id) {
                    names.add(name);
                }
            }
        } else {
            for (String name : columnNames) {
                names.add(name);
            }
        }
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            Field field = table.columns.get(name);
            if (field == null) {
                throw new DbException("no column " + name + " in " + table.name);
            }
            set.append(i == 0 ? "" : ", ").append(quote(name)).append(" = ?");
            args.add(read(field, entity));
        }
        return set.toString();
    }

    private static String where(WhereBuilder whereBuilder, List<Object> args) {
        if (whereBuilder == null || whereBuilder.getSql().length() == 0) {
            return "";
        }
        for (Object arg : whereBuilder.getArgs()) {
            args.add(toSql(arg));
        }
        return " WHERE " + whereBuilder.getSql();
    }

    private void execute(String sql, List<Object> args) throws DbException {
        try {
            database.execSQL(sql, args.toArray());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private Cursor query(String sql, List<Object> args) throws DbException {
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(toSql(args.get(i)));
        }
        try {
            return database.rawQuery(sql, selectionArgs);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static void bind(SQLiteStatement statement, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            if (value == null) {
                statement.bindNull(i + 1);
            } else if (value instanceof byte[]) {
                statement.bindBlob(i + 1, (byte[]) value);
            } else if (value instanceof Double) {
                statement.bindDouble(i + 1, (Double) value);
            } else if (value instanceof Long) {
                statement.bindLong(i + 1, (Long) value);
            } else {
                statement.bindString(i + 1, value.toString());
            }
        }
    }

    /**
     * The SQLite form of a field or clause value: whole numbers and booleans as Long, fractions as
     * Double, char as String; String, byte[] and null as they are.
     */
    private static Object toSql(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static Object read(Field field, Object entity) throws DbException {
        try {
            return toSql(field.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void write(Field field, Object entity, Cursor cursor, int index) throws DbException {
        Class<?> type = field.getType();
        Object value;
        if (type == int.class || type == Integer.class) {
            value = cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            value = cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            value = cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            value = cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            value = cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            value = cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            value = cursor.getString(index).charAt(0);
        } else if (type == byte[].class) {
            value = cursor.getBlob(index);
        } else {
            value = cursor.getString(index);
        }
        try {
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    private static boolean storable(Class<?> type) {
        // Fields of any other type are not stored in this stub, java.util.Date and java.sql.Date
        // included. xUtils 2 stores those date types through its column converters.
        return type.isPrimitive() || type == String.class || type == byte[].class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class
                || type == Boolean.class || type == Float.class || type == Double.class || type == Character.class;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static synchronized TableInfo tableOf(Class<?> entityType) throws DbException {
        TableInfo table = TABLES.get(entityType);
        if (table == null) {
            table = new TableInfo(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    /**
     * The table name, the columns (the subclass's fields first) and the key of an entity class.
     */
    private static final class TableInfo {
        final Class<?> type;
        final String name;
        final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();
        Field id;
        String idColumn;
        boolean autoIncrement;

        TableInfo(Class<?> type) throws DbException {
            this.type = type;
            Table tableAnnotation = type.getAnnotation(Table.class);
            // Without @Table, this stub names the table after the simple class name. xUtils 2 uses
            // the full class name with each dot replaced by an underscore, so the two look for
            // different tables.
            this.name = tableAnnotation != null ? tableAnnotation.name() : type.getSimpleName();
            Field namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Transient.class) || !storable(field.getType())) {
                        continue;
                    }
                    Column column = field.getAnnotation(Column.class);
                    String columnName = column != null ? column.column() : field.getName();
                    if (columns.containsKey(columnName)) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.put(columnName, field);
                    if (id == null && field.isAnnotationPresent(Id.class)) {
                        id = field;
                    }
                    if (namedId == null && "id".equals(columnName)) {
                        namedId = field;
                    }
                }
            }
            if (id == null) {
                id = namedId;
            }
            if (id != null) {
                for (Map.Entry<String, Field> entry : columns.entrySet()) {
                    if (entry.getValue() == id) {
                        idColumn = entry.getKey();
                    }
                }
                Class<?> idType = id.getType();
                autoIncrement = idType == int.class || idType == Integer.class
                        || idType == long.class || idType == Long.class;
            }
            if (columns.isEmpty()) {
                throw new DbException("no columns in " + type.getName());
            }
        }

        Object newInstance() throws DbException {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception e) {
                throw new DbException(e);
            }
        }
    }
}
