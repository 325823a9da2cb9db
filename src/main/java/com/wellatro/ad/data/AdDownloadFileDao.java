/*
 * Maps CacheRecord objects to rows of a three-column SQLite table that pairs a url with a path
 * under an autoincrement ID. createTable and dropTable manage the table, and bindValues fills an
 * insert or update statement from an entity. readEntity and readKey rebuild values from a cursor,
 * and updateKeyAfterInsert writes the new row id back into the entity. All of them depend on the
 * same column order, ID then URL then PATH, so a column change must be made in every one of them.
 */
package com.wellatro.ad.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.AdDaoSession;
import unnamed.DaoConfig;
import unnamed.CacheRecord;
import unnamed.Property;

/**
 * DAO for table AD_DOWNLOAD_FILE: the local files downloaded for ad urls (entity CacheRecord).
 * Column ordinals in Properties match the cursor offsets read in readEntity() and the statement
 * bind indexes (ordinal + 1) used in bindValues(stmt, entity).
 */
public class AdDownloadFileDao extends AbstractDao<CacheRecord, Long> {

    public static final String TABLENAME = "AD_DOWNLOAD_FILE";

    public static class Properties {
        /**
         * Id alone passes true, matching the PRIMARY KEY column; it is a boxed Long so that an
         * entity can exist before it has an id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
    }

    public AdDownloadFileDao(DaoConfig config, AdDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Entities of this table may be updated.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AD_DOWNLOAD_FILE\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+ // 0: id
                "\"URL\" TEXT ,"+ // 1: url
                "\"PATH\" TEXT );"); // 2: path
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; the stored rows are
        // lost either way.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AD_DOWNLOAD_FILE\"");
    }

    /**
     * Binds the entity's columns to the statement; a null value binds as SQL NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, CacheRecord entity) {
        // Clearing first means a null field leaves its slot NULL rather than the value bound for
        // the previous entity on a reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves ID as NULL, so SQLite assigns the next AUTOINCREMENT value, which never
        // reuses the id of a deleted row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
    }

    /**
     * Reads the key column at the given offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL ID gives null rather than 0, so a row without a key is not mistaken for id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads an entity starting at the given offset.
     */
    @Override
    public CacheRecord readEntity(Cursor cursor, int offset) {
        // offset shifts every column: readEntity(cursor, 4) takes id from column 4, url from
        // column 5 and path from column 6.
        return new CacheRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // path
        );
    }

    /**
     * Stores the row id of an inserted entity as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(CacheRecord entity, long rowId) {
        // Changes the given entity, so after an insert that returned row 42 the caller's
        // CacheRecord reports id 42 without being reloaded.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the key of the entity, or null.
     */
    @Override
    public Long getKey(CacheRecord entity) {
        // A null entity, or one whose id is unset, yields null rather than an exception.
        return entity != null ? entity.getId() : null;
    }
}
