/*
 * Maps DownloadFileInfo objects to rows of a four-column SQLite table keyed by an autoincrement
 * ID, holding a url, a local path and a required long. createTable and dropTable manage the
 * schema. bindValues writes an entity by bind index, readEntity and readKey read a cursor by
 * column offset, and updateKeyAfterInsert returns the generated id to the entity. All of them
 * share the column order ID, URL, LOCAL_PATH, EXPIRE_TIME, which must not diverge.
 */
package com.wellatro.ad.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.AdDaoSession;
import unnamed.DaoConfig;
import unnamed.DownloadFileInfo;
import unnamed.Property;

/**
 * DAO for table PTRIMAGE_CONFIG: the images of the pull-to-refresh ads. Column ordinals in
 * Properties match the cursor offsets read in readEntity() and the statement bind indexes (ordinal
 * + 1) used in bindValues(stmt, entity). ExpireTime is the entity's size field.
 */
public class PTRImageConfigDao extends AbstractDao<DownloadFileInfo, Long> {

    public static final String TABLENAME = "PTRIMAGE_CONFIG";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property LocalPath = new Property(2, String.class, "localPath", false, "LOCAL_PATH");
        /**
         * Primitive long because EXPIRE_TIME is NOT NULL.
         */
        public final static Property ExpireTime = new Property(3, long.class, "expireTime", false, "EXPIRE_TIME");
    }

    public PTRImageConfigDao(DaoConfig config, AdDaoSession daoSession) {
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
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // URL and LOCAL_PATH accept NULL; only EXPIRE_TIME is constrained, matching the null
        // checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"PTRIMAGE_CONFIG\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+ // 0: id
                "\"URL\" TEXT ,"+ // 1: url
                "\"LOCAL_PATH\" TEXT ,"+ // 2: localPath
                "\"EXPIRE_TIME\" INTEGER NOT NULL );"); // 3: expireTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PTRIMAGE_CONFIG\"");
    }

    /**
     * Binds the entity's columns to the statement; a null value binds as SQL NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadFileInfo entity) {
        // Resets indexes to NULL, so a null url or localPath is stored as NULL instead of a
        // previously bound value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(3, localPath);
        }
        // Always bound, which the NOT NULL EXPIRE_TIME column requires; readEntity returns it as
        // the fourth constructor argument.
        stmt.bindLong(4, entity.getSize());
    }

    /**
     * Reads the key column at the given offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads an entity starting at the given offset.
     */
    @Override
    public DownloadFileInfo readEntity(Cursor cursor, int offset) {
        // With offset 0, the id, url, localPath and stored long come from cursor columns 0 to 3;
        // any other offset shifts all four by the same amount.
        return new DownloadFileInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // localPath
                cursor.getLong(offset + 3) // expireTime
        );
    }

    /**
     * Stores the row id of an inserted entity as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(DownloadFileInfo entity, long rowId) {
        // ID aliases SQLite's rowid, so rowId is exactly the key stored in the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the key of the entity, or null.
     */
    @Override
    public Long getKey(DownloadFileInfo entity) {
        // Null for a null entity or for one never inserted.
        return entity != null ? entity.getId() : null;
    }
}
