/*
 * Generic base for table DAOs. A subclass maps one entity type T with key type K to columns
 * through bindValues, readEntity, readKey and getKey. This class builds the INSERT, UPDATE and
 * DELETE SQL from the DaoConfig's table name, column list and primary key. Single writes compile
 * and close one statement per call. The InTx variants reuse one compiled statement inside a single
 * transaction, so either every entity is written or, if one throws, none are. loadAll delegates to
 * QueryBuilder, while loadAllAndCloseCursor turns any cursor into entities through readEntity.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * greenDAO's AbstractDao (moved here by the renamer), over plain SQLite, with the members the DAOs
 * override and the code calls.
 */
public abstract class AbstractDao<T, K> {
    protected final DaoConfig config;
    protected final SQLiteDatabase db;
    protected final AbstractDaoSession session;

    public AbstractDao(DaoConfig config) {
        this(config, null);
    }

    public AbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
        this.config = config;
        // The database is taken from the config, so every DAO built from the same config writes
        // through the same connection.
        this.db = config.db;
        this.session = daoSession;
    }

    /** As the favorite DAOs take their session: every DaoSession is an {@link AbstractDaoSession}. */
    public AbstractDao(DaoConfig config, DaoSession daoSession) {
        // The cast is needed to reach the AbstractDaoSession overload. Passing the DaoSession
        // unchanged would select this same constructor and call itself.
        this(config, (AbstractDaoSession) daoSession);
    }

    protected abstract boolean isEntityUpdateable();

    /** Binds every column, ordinal i at index i + 1. */
    protected abstract void bindValues(SQLiteStatement stmt, T entity);

    public abstract K readKey(Cursor cursor, int offset);

    public abstract T readEntity(Cursor cursor, int offset);

    protected abstract K updateKeyAfterInsert(T entity, long rowId);

    public abstract K getKey(T entity);

    public String getTablename() {
        return config.tablename;
    }

    public Property[] getProperties() {
        return config.properties;
    }

    public DaoConfig getConfig() {
        return config;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<T>(this);
    }

    /** Returns the new row id. */
    public long insert(T entity) {
        // The verb is a prefix of the SQL. "INSERT INTO " fails on a duplicate key, while the
        // replace variant below overwrites the row.
        return insert(entity, "INSERT INTO ");
    }

    public long insertOrReplace(T entity) {
        // SQLite's OR REPLACE deletes the row with the same key and inserts the new one, so saving
        // a task with an existing url replaces it.
        return insert(entity, "INSERT OR REPLACE INTO ");
    }

    public void insertInTx(Iterable<T> entities) {
        insertInTx(entities, "INSERT INTO ");
    }

    public void insertInTx(T[] entities) {
        // Arrays.asList wraps the array without copying it, so the array is iterated in place.
        insertInTx(Arrays.asList(entities));
    }

    public void insertOrReplaceInTx(Iterable<T> entities) {
        insertInTx(entities, "INSERT OR REPLACE INTO ");
    }

    public void insertOrReplaceInTx(T[] entities) {
        insertOrReplaceInTx(Arrays.asList(entities));
    }

    /** Rewrites every column of the row with the entity's key. */
    public void update(T entity) {
        // One statement is compiled for this single update and closed in finally, even when update
        // throws for a missing key.
        SQLiteStatement stmt = db.compileStatement(updateSql());
        try {
            update(stmt, entity);
        } finally {
            stmt.close();
        }
    }

    public void updateInTx(Iterable<T> entities) {
        SQLiteStatement stmt = db.compileStatement(updateSql());
        // If any entity throws, setTransactionSuccessful is never reached and endTransaction rolls
        // back the updates already made in the loop. The transaction is ended before the statement
        // is closed.
        db.beginTransaction();
        try {
            for (T entity : entities) {
                update(stmt, entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }

    /** Entities without a key are skipped. */
    public void deleteInTx(Iterable<T> entities) {
        db.beginTransaction();
        try {
            for (T entity : entities) {
                K key = getKey(entity);
                // Entities with a null key are skipped silently rather than throwing as update
                // does.
                if (key != null) {
                    deleteByKey(key);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteByKey(K key) {
        // This fails before any SQL runs if the config has no single-column primary key.
        assertHasKey();
        // The key is passed as a bind argument and not spliced into the SQL text. Each call
        // compiles its own statement.
        db.execSQL("DELETE FROM \"" + config.tablename + "\" WHERE \"" + config.pkProperty.columnName + "\"=?",
                new Object[]{key});
    }

    public void deleteAll() {
        db.execSQL("DELETE FROM \"" + config.tablename + "\"");
    }

    public List<T> loadAll() {
        return queryBuilder().list();
    }

    /** Reads every row of the cursor into a new entity, then closes it. */
    protected List<T> loadAllAndCloseCursor(Cursor cursor) {
        // The list is sized from getCount up front, so it does not need to grow while rows are
        // read.
        List<T> list = new ArrayList<T>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                // Offset 0 is used because the cursor's columns are expected to start with the
                // entity's first column.
                list.add(readEntity(cursor, 0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private long insert(T entity, String verb) {
        SQLiteStatement stmt = db.compileStatement(insertSql(verb));
        try {
            bindValues(stmt, entity);
            // executeInsert returns -1 when no row was inserted, and afterInsert then skips the
            // key callback.
            long rowId = stmt.executeInsert();
            afterInsert(entity, rowId);
            return rowId;
        } finally {
            stmt.close();
        }
    }

    private void insertInTx(Iterable<T> entities, String verb) {
        SQLiteStatement stmt = db.compileStatement(insertSql(verb));
        db.beginTransaction();
        try {
            for (T entity : entities) {
                bindValues(stmt, entity);
                // The same compiled statement is rebound for each entity, which is why bindValues
                // must clear or overwrite every index.
                afterInsert(entity, stmt.executeInsert());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            stmt.close();
        }
    }

    private void afterInsert(T entity, long rowId) {
        if (rowId != -1) {
            updateKeyAfterInsert(entity, rowId);
        }
    }

    private void update(SQLiteStatement stmt, T entity) {
        K key = getKey(entity);
        if (key == null) {
            throw new IllegalStateException("Cannot update entity without key - was it inserted before?");
        }
        bindValues(stmt, entity);
        // The key is bound after the SET parameters. With 6 columns, the SET uses indexes 1 to 6
        // and the WHERE key goes at 7.
        int index = config.allColumns.length + 1;
        // Long and Integer keys are bound as numbers, and any other key as its toString. A String
        // url key therefore goes through bindString.
        if (key instanceof Long || key instanceof Integer) {
            stmt.bindLong(index, ((Number) key).longValue());
        } else {
            stmt.bindString(index, key.toString());
        }
        stmt.executeUpdateDelete();
    }

    private String insertSql(String verb) {
        // For table T with columns A and B this builds INSERT INTO "T" ("A","B") VALUES (?,?),
        // with one placeholder per column in allColumns order.
        StringBuilder sql = new StringBuilder(verb).append('"').append(config.tablename).append("\" (");
        appendColumns(sql, ",");
        sql.append(") VALUES (");
        for (int i = 0; i < config.allColumns.length; i++) {
            // Only the first placeholder is written without a leading comma.
            sql.append(i == 0 ? "?" : ",?");
        }
        return sql.append(')').toString();
    }

    private String updateSql() {
        // This is checked first because the WHERE clause needs pkProperty.
        assertHasKey();
        StringBuilder sql = new StringBuilder("UPDATE \"").append(config.tablename).append("\" SET ");
        for (int i = 0; i < config.allColumns.length; i++) {
            // For columns A and B with key A this gives UPDATE "T" SET "A"=?,"B"=? WHERE "A"=?, so
            // the key column is also rewritten with the entity's own value.
            sql.append(i == 0 ? "" : ",").append('"').append(config.allColumns[i]).append("\"=?");
        }
        return sql.append(" WHERE \"").append(config.pkProperty.columnName).append("\"=?").toString();
    }

    /**
     * Each column name is quoted, and the separator goes only between names, never before the
     * first.
     */
    void appendColumns(StringBuilder sql, String separator) {
        for (int i = 0; i < config.allColumns.length; i++) {
            sql.append(i == 0 ? "" : separator).append('"').append(config.allColumns[i]).append('"');
        }
    }

    private void assertHasKey() {
        if (config.pkProperty == null) {
            throw new IllegalStateException(this + " (" + config.tablename + ") does not have a single-column primary key");
        }
    }
}
