/*
 * Maps FloatingAdExposeRecord objects to rows of a four-column SQLite table keyed by an
 * autoincrement ID, with a nullable integer ad id, a text position and a required expose time. The
 * static schema methods create or drop the table. bindValues fills a prepared statement by bind
 * index, readEntity and readKey read a cursor by column offset, and updateKeyAfterInsert writes
 * the generated id back. These methods share the column order ID, AD_ID, POSITION, EXPOSE_TIME,
 * which must stay identical in all of them.
 */
package com.wellatro.ad.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.AdDaoSession;
import unnamed.DaoConfig;
import unnamed.FloatingAdExposeRecord;
import unnamed.Property;

/**
 * DAO for table FLOATING_AD_EXPOSE_RECORD: the last time a floating ad was shown on a post. Column
 * ordinals in Properties match the cursor offsets read in readEntity() and the statement bind
 * indexes (ordinal + 1) used in bindValues(stmt, entity).
 */
public class FloatingAdExposeRecordDao extends AbstractDao<FloatingAdExposeRecord, Long> {

    public static final String TABLENAME = "FLOATING_AD_EXPOSE_RECORD";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Long.class, not long: AD_ID has no NOT NULL constraint, so a missing ad id is stored as
         * SQL NULL rather than 0.
         */
        public final static Property AdId = new Property(1, Long.class, "adId", false, "AD_ID");
        public final static Property Position = new Property(2, String.class, "position", false, "POSITION");
        public final static Property ExposeTime = new Property(3, long.class, "exposeTime", false, "EXPOSE_TIME");
    }

    public FloatingAdExposeRecordDao(DaoConfig config, AdDaoSession daoSession) {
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
        db.execSQL("CREATE TABLE " + constraint + "\"FLOATING_AD_EXPOSE_RECORD\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+ // 0: id
                "\"AD_ID\" INTEGER ,"+ // 1: adId
                "\"POSITION\" TEXT ,"+ // 2: position
                "\"EXPOSE_TIME\" INTEGER NOT NULL );"); // 3: exposeTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists the DROP fails when the table is absent.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FLOATING_AD_EXPOSE_RECORD\"");
    }

    /**
     * Binds the entity's columns to the statement; a null value binds as SQL NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, FloatingAdExposeRecord entity) {
        // Clearing first means a null adId or position is written as NULL, not as whatever a
        // previous entity bound at that index.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Long adId = entity.getAdId();
        if (adId != null) {
            stmt.bindLong(2, adId);
        }
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(3, position);
        }
        // Bound unconditionally to satisfy the NOT NULL EXPOSE_TIME column.
        stmt.bindLong(4, entity.getExposeTime());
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
    public FloatingAdExposeRecord readEntity(Cursor cursor, int offset) {
        // Reads four consecutive columns starting at offset, in schema order. Offset 0 maps cursor
        // columns 0 to 3, while offset 4 would map columns 4 to 7 of a wider cursor.
        return new FloatingAdExposeRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // adId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // position
                cursor.getLong(offset + 3) // exposeTime
        );
    }

    /**
     * Stores the row id of an inserted entity as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(FloatingAdExposeRecord entity, long rowId) {
        // Because ID aliases the rowid, the entity now carries the same key the table holds.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the key of the entity, or null.
     */
    @Override
    public Long getKey(FloatingAdExposeRecord entity) {
        // A not-yet-inserted entity with a null id also yields null.
        return entity != null ? entity.getId() : null;
    }
}
