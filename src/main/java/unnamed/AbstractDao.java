package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * greenDAO's AbstractDao (moved here by the renamer), over plain SQLite. Its members keep the
 * obfuscated names the DAOs override and the code calls:
 * <ul>
 * <li>overridden: a() isEntityUpdateable, a(stmt, entity) bindValues, c(cursor, offset) readKey,
 * d(cursor, offset) readEntity, a(entity, rowId) updateKeyAfterInsert, a(entity) getKey;</li>
 * <li>called: i() queryBuilder, c(entity) insert, d(entity) insertOrReplace, f(entity) update,
 * a(list or array) insertInTx, b(list or array) insertOrReplaceInTx, d(list) updateInTx,
 * c(list) deleteInTx, e(key) deleteByKey, h() deleteAll.</li>
 * </ul>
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
        this.db = config.db;
        this.session = daoSession;
    }

    /** As the favorite DAOs take their session: every DaoSession is an {@link AbstractDaoSession}. */
    public AbstractDao(DaoConfig config, DaoSession daoSession) {
        this(config, (AbstractDaoSession) daoSession);
    }

    /** isEntityUpdateable */
    protected abstract boolean a();

    /** bindValues: binds every column, ordinal i at index i + 1. */
    protected abstract void a(SQLiteStatement stmt, T entity);

    /** readKey */
    public abstract K c(Cursor cursor, int offset);

    /** readEntity */
    public abstract T d(Cursor cursor, int offset);

    /** updateKeyAfterInsert */
    protected abstract K a(T entity, long rowId);

    /** getKey */
    public abstract K a(T entity);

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

    /** queryBuilder */
    public QueryBuilder<T> i() {
        return new QueryBuilder<T>(this);
    }

    /** insert: returns the new row id. */
    public long c(T entity) {
        return insert(entity, "INSERT INTO ");
    }

    /** insertOrReplace */
    public long d(T entity) {
        return insert(entity, "INSERT OR REPLACE INTO ");
    }

    /** insertInTx */
    public void a(Iterable<T> entities) {
        insertInTx(entities, "INSERT INTO ");
    }

    /** insertInTx */
    public void a(T[] entities) {
        a(Arrays.asList(entities));
    }

    /** insertOrReplaceInTx */
    public void b(Iterable<T> entities) {
        insertInTx(entities, "INSERT OR REPLACE INTO ");
    }

    /** insertOrReplaceInTx */
    public void b(T[] entities) {
        b(Arrays.asList(entities));
    }

    /** update: rewrites every column of the row with the entity's key. */
    public void f(T entity) {
        SQLiteStatement stmt = db.compileStatement(updateSql());
        try {
            update(stmt, entity);
        } finally {
            stmt.close();
        }
    }

    /** updateInTx */
    public void d(Iterable<T> entities) {
        SQLiteStatement stmt = db.compileStatement(updateSql());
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

    /** deleteInTx: entities without a key are skipped. */
    public void c(Iterable<T> entities) {
        db.beginTransaction();
        try {
            for (T entity : entities) {
                K key = a(entity);
                if (key != null) {
                    e(key);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** deleteByKey */
    public void e(K key) {
        assertHasKey();
        db.execSQL("DELETE FROM \"" + config.tablename + "\" WHERE \"" + config.pkProperty.e + "\"=?",
                new Object[]{key});
    }

    /** deleteAll */
    public void h() {
        db.execSQL("DELETE FROM \"" + config.tablename + "\"");
    }

    public List<T> loadAll() {
        return i().c();
    }

    /** Reads every row of the cursor into a new entity, then closes it. */
    protected List<T> loadAllAndCloseCursor(Cursor cursor) {
        List<T> list = new ArrayList<T>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                list.add(d(cursor, 0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private long insert(T entity, String verb) {
        SQLiteStatement stmt = db.compileStatement(insertSql(verb));
        try {
            a(stmt, entity);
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
                a(stmt, entity);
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
            a(entity, rowId);
        }
    }

    private void update(SQLiteStatement stmt, T entity) {
        K key = a(entity);
        if (key == null) {
            throw new IllegalStateException("Cannot update entity without key - was it inserted before?");
        }
        a(stmt, entity);
        int index = config.allColumns.length + 1;
        if (key instanceof Long || key instanceof Integer) {
            stmt.bindLong(index, ((Number) key).longValue());
        } else {
            stmt.bindString(index, key.toString());
        }
        stmt.executeUpdateDelete();
    }

    private String insertSql(String verb) {
        StringBuilder sql = new StringBuilder(verb).append('"').append(config.tablename).append("\" (");
        appendColumns(sql, ",");
        sql.append(") VALUES (");
        for (int i = 0; i < config.allColumns.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
        }
        return sql.append(')').toString();
    }

    private String updateSql() {
        assertHasKey();
        StringBuilder sql = new StringBuilder("UPDATE \"").append(config.tablename).append("\" SET ");
        for (int i = 0; i < config.allColumns.length; i++) {
            sql.append(i == 0 ? "" : ",").append('"').append(config.allColumns[i]).append("\"=?");
        }
        return sql.append(" WHERE \"").append(config.pkProperty.e).append("\"=?").toString();
    }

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
