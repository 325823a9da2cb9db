package com.wellatro.ad.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import unnamed.AbstractDao;
import unnamed.AdDaoSession;
import unnamed.DaoConfig;
import unnamed.DownloadFileRecord;
import unnamed.Property;

/**
 * Column ordinals in Properties match both the cursor offsets read in readEntity() and the
 * statement bind indexes (ordinal + 1) used in bindValues(stmt, entity).
 */
@NBSInstrumented
public class SplashLocalImageDao extends AbstractDao<DownloadFileRecord, Long> {

    public static final String TABLENAME = "SPLASH_LOCAL_IMAGE";

    public static class Properties {
        public final static Property colId = new Property(0, Long.class, "colId", true, "COL_ID");
        public final static Property imageUrl = new Property(1, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property localFilePath = new Property(2, String.class, "localFilePath", false, "LOCAL_FILE_PATH");
        public final static Property endTime = new Property(3, long.class, "endTime", false, "END_TIME");
    }

    ;


    public SplashLocalImageDao(DaoConfig config, AdDaoSession daoSession) {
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
    public static void createTable(android.database.sqlite.SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, creating the table again on an existing database is a no-op instead of
        // an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        String sql = "CREATE TABLE " + constraint + "\"SPLASH_LOCAL_IMAGE\" (" +
                "\"COL_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: colId
                "\"IMAGE_URL\" TEXT," + // 1: imageUrl
                "\"LOCAL_FILE_PATH\" TEXT," + // 2: localFilePath
                "\"END_TIME\" INTEGER NOT NULL );"; // 3: endTime
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(android.database.sqlite.SQLiteDatabase db, boolean ifExists) {
        // With ifExists, dropping a table that is not there does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPLASH_LOCAL_IMAGE\"";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Binds the entity's columns to the statement.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadFileRecord entity) {
        // Clearing first makes any field skipped below bind as SQL NULL, not a value left from the
        // previous entity. A null id then lets AUTOINCREMENT assign COL_ID.
        stmt.clearBindings();

        Long colId = entity.getId();
        if (colId != null) {
            stmt.bindLong(1, colId);
        }

        String imageUrl = entity.getUrl();
        if (imageUrl != null) {
            stmt.bindString(2, imageUrl);
        }

        String localFilePath = entity.getLocalPath();
        if (localFilePath != null) {
            stmt.bindString(3, localFilePath);
        }
        // END_TIME is NOT NULL, so it is always bound. Its value comes from getSize(), not from a
        // time field.
        stmt.bindLong(4, entity.getSize());
    }

    /**
     * Reads the key column at the given offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column maps to a null Long, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads an entity starting at the given offset.
     */
    @Override
    public DownloadFileRecord readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the column order 0..3. END_TIME needs no null check
        // because the schema forbids NULL there.
        DownloadFileRecord entity = new DownloadFileRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // colId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imageUrl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // localFilePath
                cursor.getLong(offset + 3) // endTime
        );
        return entity;
    }

    /**
     * Stores the row id of an inserted entity as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(DownloadFileRecord entity, long rowId) {
        // After an insert, the SQLite row id becomes the entity's id, so the next save updates
        // this row instead of inserting a new one.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the key of the entity, or null.
     */
    @Override
    public Long getKey(DownloadFileRecord entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

}
