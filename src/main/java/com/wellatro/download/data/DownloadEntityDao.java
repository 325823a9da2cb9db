/*
 * Maps download records to and from the DOWNLOAD_ENTITY SQLite table, keyed by the url text column
 * instead of a row id. createTable and dropTable manage the schema, and bindValues writes an
 * entity's eight fields into a statement in column order. readEntity and readKey rebuild an entity
 * or its key from a cursor row. Every field is an object type and every column except URL accepts
 * NULL, so a missing value comes back as null instead of 0.
 */
package com.wellatro.download.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.DownloadDaoSession;
import unnamed.DownloadEntity;
import unnamed.Property;

/**
 * DAO for table DOWNLOAD_ENTITY: the download records of DownloadManager2 (entity DownloadEntity),
 * keyed by url. Column ordinals in Properties match the cursor offsets read in readEntity() and the
 * statement bind indexes (ordinal + 1) used in bindValues(stmt, entity).
 */
public class DownloadEntityDao extends AbstractDao<DownloadEntity, String> {

    public static final String TABLENAME = "DOWNLOAD_ENTITY";

    public static class Properties {
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Dir = new Property(1, String.class, "dir", false, "DIR");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * The sizes and the modification time are boxed Longs and progress is a boxed Float,
         * matching the nullable INTEGER and REAL columns.
         */
        public final static Property TotalSize = new Property(3, Long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property DownloadedSize = new Property(4, Long.class, "downloadedSize", false, "DOWNLOADED_SIZE");
        public final static Property Progress = new Property(5, Float.class, "progress", false, "PROGRESS");
        public final static Property LastModified = new Property(6, Long.class, "lastModified", false, "LAST_MODIFIED");
        public final static Property Tag = new Property(7, String.class, "tag", false, "TAG");
    }

    public DownloadEntityDao(DaoConfig config, DownloadDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // URL is TEXT PRIMARY KEY NOT NULL, so an insert fails the constraint when the url is null
        // or already stored.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_ENTITY\" (" +
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"DIR\" TEXT ," + // 1: dir
                "\"NAME\" TEXT ," + // 2: name
                "\"TOTAL_SIZE\" INTEGER ," + // 3: totalSize
                "\"DOWNLOADED_SIZE\" INTEGER ," + // 4: downloadedSize
                "\"PROGRESS\" REAL ," + // 5: progress
                "\"LAST_MODIFIED\" INTEGER ," + // 6: lastModified
                "\"TAG\" TEXT );"); // 7: tag
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_ENTITY\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadEntity entity) {
        // Clearing first makes each field skipped for null go in as SQL NULL, and it keeps a value
        // from an earlier binding of the same statement out of this row.
        stmt.clearBindings();
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        String dir = entity.getDir();
        if (dir != null) {
            stmt.bindString(2, dir);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        Long totalSize = entity.getTotalSize();
        if (totalSize != null) {
            stmt.bindLong(4, totalSize);
        }
        Long downloadedSize = entity.getDownloadedSize();
        if (downloadedSize != null) {
            stmt.bindLong(5, downloadedSize);
        }
        Float progress = entity.getProgress();
        if (progress != null) {
            // The Float is widened to double for binding and narrowed back by getFloat in
            // readEntity; 0.5f, for example, stays exact both ways.
            stmt.bindDouble(6, progress);
        }
        Long lastModified = entity.getLastModified();
        if (lastModified != null) {
            stmt.bindLong(7, lastModified);
        }
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(8, tag);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DownloadEntity readEntity(Cursor cursor, int offset) {
        return new DownloadEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dir
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // totalSize
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // downloadedSize
                cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // progress
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // lastModified
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // tag
        );
    }

    @Override
    protected String updateKeyAfterInsert(DownloadEntity entity, long rowId) {
        // The key is the url that the entity already carries, so the SQLite row id is ignored and
        // the entity is left unchanged.
        return entity.getUrl();
    }

    @Override
    public String getKey(DownloadEntity entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getUrl() : null;
    }
}
