/*
 * Maps ChannelFloatingAdExposeRecord objects to rows of a four-column SQLite table keyed by an
 * autoincrement ID. createTable and dropTable manage the schema. bindValues writes an entity into
 * a prepared statement by bind index, while readEntity and readKey rebuild it from a cursor by
 * column offset. updateKeyAfterInsert copies the new row id back into the entity. All of them
 * depend on one column order (ID, CHANNEL_ID, GROUP_ID, EXPOSE_TIME), so a column change must
 * touch the Properties, the CREATE statement, the bind indexes and the read offsets together.
 */
package com.wellatro.ad.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.AdDaoSession;
import unnamed.DaoConfig;
import unnamed.ChannelFloatingAdExposeRecord;
import unnamed.Property;

/**
 * DAO for table CHANNEL_FLOATING_AD_EXPOSE_RECORD: the last time a floating ad was shown in a
 * channel. Column ordinals in Properties match the cursor offsets read in readEntity() and the
 * statement bind indexes (ordinal + 1) used in bindValues(stmt, entity). GroupId is the entity's
 * adId field.
 */
public class ChannelFloatingAdExposeRecordDao extends AbstractDao<ChannelFloatingAdExposeRecord, Long> {

    public static final String TABLENAME = "CHANNEL_FLOATING_AD_EXPOSE_RECORD";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property ChannelId = new Property(1, String.class, "channelId", false, "CHANNEL_ID");
        public final static Property GroupId = new Property(2, String.class, "groupId", false, "GROUP_ID");
        /**
         * Typed as primitive long because EXPOSE_TIME is NOT NULL; it is bound and read without a
         * null check.
         */
        public final static Property ExposeTime = new Property(3, long.class, "exposeTime", false, "EXPOSE_TIME");
    }

    public ChannelFloatingAdExposeRecordDao(DaoConfig config, AdDaoSession daoSession) {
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
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so a repeat call on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHANNEL_FLOATING_AD_EXPOSE_RECORD\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+ // 0: id
                "\"CHANNEL_ID\" TEXT ,"+ // 1: channelId
                "\"GROUP_ID\" TEXT ,"+ // 2: groupId
                "\"EXPOSE_TIME\" INTEGER NOT NULL );"); // 3: exposeTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHANNEL_FLOATING_AD_EXPOSE_RECORD\"");
    }

    /**
     * Binds the entity's columns to the statement; a null value binds as SQL NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChannelFloatingAdExposeRecord entity) {
        // Resets all indexes to NULL, so a null field skipped below cannot keep a value bound for
        // a previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves index 1 NULL, so SQLite assigns the next AUTOINCREMENT id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String channelId = entity.getChannelId();
        if (channelId != null) {
            stmt.bindString(2, channelId);
        }
        String groupId = entity.getAdId();
        if (groupId != null) {
            stmt.bindString(3, groupId);
        }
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
    public ChannelFloatingAdExposeRecord readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so that SQL NULL becomes a Java null. With offset 2,
        // the id is read from cursor column 2 and exposeTime from column 5.
        return new ChannelFloatingAdExposeRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // channelId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupId
                cursor.getLong(offset + 3) // exposeTime
        );
    }

    /**
     * Stores the row id of an inserted entity as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(ChannelFloatingAdExposeRecord entity, long rowId) {
        // ID is an INTEGER PRIMARY KEY, the alias of SQLite's rowid, so rowId equals the new row's
        // ID.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the key of the entity, or null.
     */
    @Override
    public Long getKey(ChannelFloatingAdExposeRecord entity) {
        // Null for a null entity and also for an entity not yet inserted, whose id is still null.
        return entity != null ? entity.getId() : null;
    }
}
