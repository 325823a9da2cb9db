/*
 * Maps FavoriteEntity objects to and from rows of the FAVORITE table for the DAO base class. The
 * Properties ordinals, the column order in createTable, the 1-based slots in bindValues and the
 * cursor offsets in readEntity all follow one column order, so a column that is added or moved
 * must be changed in all four places. The text ID column is the key: readKey, getKey and
 * updateKeyAfterInsert take it from the entity or from the first cursor column, never from the
 * SQLite row id. The untyped overrides at the end cast their argument and forward to the typed
 * methods.
 */
package com.wellatro.news.favorite.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.DaoSession;
import unnamed.FavoriteEntity;
import unnamed.Property;

/** 
 * DAO for table FAVORITE.
*/
@NBSInstrumented
public class FavoriteDao extends AbstractDao {

    public static final String TABLENAME = "FAVORITE";

    /**
     * Properties of entity FavoriteEntity.<br/>
     */
    public static class Properties {
        
        /**
         * The only property flagged as primary key; its ordinal 0 is the cursor offset that
         * readKey reads.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        
        public final static Property docId = new Property(1, String.class, "docId", false, "DOC_ID");
        public final static Property userId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property createTs = new Property(3, String.class, "createTs", false, "CREATE_TS");
        public final static Property updateTs = new Property(4, String.class, "updateTs", false, "UPDATE_TS");
        public final static Property displayTemplate = new Property(5, int.class, "displayTemplate", false, "DISPLAY_TEMPLATE");
        public final static Property displayImage = new Property(6, String.class, "displayImage", false, "DISPLAY_IMAGE");
        public final static Property displayTitle = new Property(7, String.class, "displayTitle", false, "DISPLAY_TITLE");
        public final static Property extraInfo = new Property(8, String.class, "extraInfo", false, "EXTRA_INFO");
        public final static Property imageCount = new Property(9, Integer.class, "imageCount", false, "IMAGE_COUNT");
    };


    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "FAVORITE", so
        // running it against a database that already has the table does nothing; with false the
        // statement fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        String sql = "CREATE TABLE " + constraint + "\"FAVORITE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"DOC_ID\" TEXT," + // 1: docId
                "\"USER_ID\" INTEGER NOT NULL ," + // 2: userId
                "\"CREATE_TS\" TEXT NOT NULL ," + // 3: createTs
                "\"UPDATE_TS\" TEXT NOT NULL ," + // 4: updateTs
                "\"DISPLAY_TEMPLATE\" INTEGER NOT NULL ," + // 5: displayTemplate
                "\"DISPLAY_IMAGE\" TEXT," + // 6: displayImage
                "\"DISPLAY_TITLE\" TEXT," + // 7: displayTitle
                "\"EXTRA_INFO\" TEXT," + // 8: extraInfo
                "\"IMAGE_COUNT\" INTEGER);"; // 9: imageCount
        // For any non-null db the statement goes through NBSSQLiteInstrumentation.execSQL rather
        // than plain db.execSQL.
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE\"";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
    }

    protected void bindValues(SQLiteStatement stmt, FavoriteEntity entity) {
        // The statement is reused across entities, and a nullable column whose getter returns null
        // is simply not bound, so without clearing it would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();
 
        // Slot numbers are the property ordinal plus one. The key and the NOT NULL text columns
        // are bound with no null check, so getFavoriteId, getCreateTime and getUpdateTime must not
        // return null, because bindString throws on null.
        stmt.bindString(1, entity.getFavoriteId());
 
        String docId = entity.getDocId();
        if (docId != null) {
            stmt.bindString(2, docId);
        }
        // getTimestamp fills USER_ID and getType fills DISPLAY_TEMPLATE; the getter names do not
        // match the column names, so follow the slot number.
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindString(4, entity.getCreateTime());
        stmt.bindString(5, entity.getUpdateTime());
        stmt.bindLong(6, entity.getType());
 
        String displayImage = entity.getImage();
        if (displayImage != null) {
            stmt.bindString(7, displayImage);
        }
 
        String displayTitle = entity.getTitle();
        if (displayTitle != null) {
            stmt.bindString(8, displayTitle);
        }
 
        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(9, extraInfo);
        }
 
        // getStatus supplies IMAGE_COUNT; a null value leaves slot 10 as NULL.
        Integer imageCount = entity.getStatus();
        if (imageCount != null) {
            stmt.bindLong(10, imageCount);
        }
    }

    /**
     * The key is the ID text column at offset + 0, so with offset 3 in a joined cursor it reads
     * column 3.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    
 
    public FavoriteEntity readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order. Nullable columns are tested with isNull first, so
        // a NULL docId or imageCount comes back as null rather than as whatever the cursor getter
        // returns for NULL.
        FavoriteEntity entity = new FavoriteEntity( //
                cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // docId
                cursor.getLong(offset + 2), // userId
                cursor.getString(offset + 3), // createTs
                cursor.getString(offset + 4), // updateTs
                cursor.getInt(offset + 5), // displayTemplate
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // displayImage
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // displayTitle
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // extraInfo
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // imageCount
        );
        return entity;
    }
    
    /**
     * The row id is ignored because the key is the text ID the entity already holds, not the
     * SQLite rowid.
     */
    protected String updateKeyAfterInsert(FavoriteEntity entity, long rowId) {
        return entity.getFavoriteId();
    }
    
    /**
     * A null entity yields a null key instead of throwing.
     */
    public String getKey(FavoriteEntity entity) {
        if(entity != null) {
            return entity.getFavoriteId();
        } else {
            return null;
        }
    }

    /** Entities of this table can be updated. */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    // Untyped overrides of the base DAO, delegating to the typed methods above.
    @Override
    public Object getKey(Object entity) {
        // Passing anything other than a FavoriteEntity throws ClassCastException; the same holds
        // for the two overrides below.
        return getKey((FavoriteEntity) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((FavoriteEntity) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (FavoriteEntity) entity);
    }
    
}
