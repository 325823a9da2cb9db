/*
 * Maps YdDownloadEntity rows for the generic AbstractDao. createTable and dropTable manage the
 * schema. bindValues writes one entity into a compiled statement, readEntity and readKey rebuild
 * from a cursor, and getKey hands back the url, which AbstractDao uses as the key for updates and
 * deletes. load is a direct lookup by url that bypasses the query builder. Because AbstractDao
 * builds its SQL from config.allColumns and binds by position, the column order must agree in the
 * schema, Properties, bindValues and readEntity.
 */
package com.wellatro.yddownload.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.AbstractDaoSession;
import unnamed.DaoConfig;
import unnamed.YdDownloadEntity;
import unnamed.Property;

/**
 * DAO for table YD_DOWNLOAD_ENTITY: the tasks of YdDownloadManager (entity YdDownloadEntity), keyed
 * by url. Column ordinals in Properties match the cursor offsets read in readEntity() and the
 * statement bind indexes (ordinal + 1) used in bindValues(stmt, entity).
 */
public class DownloadEntityDao extends AbstractDao<YdDownloadEntity, String> {

    public static final String TABLENAME = "YD_DOWNLOAD_ENTITY";

    public static class Properties {
        /**
         * The fourth argument marks the primary key. Url is the only property with true, matching
         * the PRIMARY KEY column in createTable.
         */
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Timeout = new Property(3, long.class, "timeout", false, "TIMEOUT");
        public final static Property FilePath = new Property(4, String.class, "filePath", false, "FILE_PATH");
        public final static Property UpdateTime = new Property(5, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public DownloadEntityDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running createTable on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"YD_DOWNLOAD_ENTITY\" (" +
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"FILE_NAME\" TEXT ," + // 1: fileName
                "\"TITLE\" TEXT ," + // 2: title
                "\"TIMEOUT\" INTEGER NOT NULL ," + // 3: timeout
                "\"FILE_PATH\" TEXT ," + // 4: filePath
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 5: updateTime
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"YD_DOWNLOAD_ENTITY\"");
    }

    /**
     * The stored task of the url, or null.
     */
    public YdDownloadEntity load(String url) {
        // readEntity at offset 0 expects the columns in ordinal order, which is the order
        // config.allColumns lists them in.
        Cursor cursor = db.query(TABLENAME, config.allColumns, "URL=?", new String[]{url}, null, null, null);
        try {
            // URL is the primary key, so at most one row matches. The finally block closes the
            // cursor even if readEntity throws.
            return cursor.moveToFirst() ? readEntity(cursor, 0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, YdDownloadEntity entity) {
        // Bindings are cleared first because insertInTx reuses one statement for many entities. A
        // null field is then left unbound and stored as NULL, not as the previous entity's value.
        stmt.clearBindings();
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        // timeout and updateTime are primitive longs in NOT NULL columns, so they are always bound
        // with no null check.
        stmt.bindLong(4, entity.getTimeout());
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }
        stmt.bindLong(6, entity.getUpdateTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits in the first column of whatever offset the caller passes.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public YdDownloadEntity readEntity(Cursor cursor, int offset) {
        return new YdDownloadEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
                cursor.getLong(offset + 3), // timeout
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filePath
                cursor.getLong(offset + 5) // updateTime
        );
    }

    @Override
    protected String updateKeyAfterInsert(YdDownloadEntity entity, long rowId) {
        // The url key already exists before insert, so the SQLite row id is not used.
        return entity.getUrl();
    }

    @Override
    public String getKey(YdDownloadEntity entity) {
        // A null entity yields a null key, which deleteInTx skips and update rejects.
        return entity != null ? entity.getUrl() : null;
    }
}
