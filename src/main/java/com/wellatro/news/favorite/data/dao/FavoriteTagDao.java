/*
 * Maps FavoriteTagLink objects, each pairing a favorite ID with a tag ID for a user, to rows of
 * the FAVORITE_TAG table. The table declares no primary key, so readKey, getKey and
 * updateKeyAfterInsert all return null, and rows are only written and read as plain values. As in
 * the other DAOs, the Properties ordinals, createTable columns, bindValues slots and readEntity
 * offsets share one order. The untyped overrides cast to FavoriteTagLink and forward to the typed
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
import unnamed.FavoriteTagLink;
import unnamed.Property;

/** 
 * DAO for table FAVORITE_TAG.
*/
@NBSInstrumented
public class FavoriteTagDao extends AbstractDao {

    public static final String TABLENAME = "FAVORITE_TAG";

    /**
     * Properties of entity FavoriteTagLink.<br/>
     */
    public static class Properties {
        
        public final static Property userId = new Property(0, long.class, "userId", false, "USER_ID");
        public final static Property favoriteId = new Property(1, String.class, "favoriteId", false, "FAVORITE_ID");
        public final static Property tagId = new Property(2, String.class, "tagId", false, "TAG_ID");
    };


    public FavoriteTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // There is no PRIMARY KEY or UNIQUE constraint, so the same user, favorite and tag triple
        // can be inserted more than once.
        String sql = "CREATE TABLE " + constraint + "\"FAVORITE_TAG\" (" + //
                "\"USER_ID\" INTEGER NOT NULL ," + // 0: userId
                "\"FAVORITE_ID\" TEXT NOT NULL ," + // 1: favoriteId
                "\"TAG_ID\" TEXT NOT NULL );"; // 2: tagId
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
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITE_TAG\"";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
    }

    protected void bindValues(SQLiteStatement stmt, FavoriteTagLink entity) {
        // All three columns are NOT NULL and are bound with no null check, so getItemUid and
        // getTagUid must not return null. getItemUid fills FAVORITE_ID and getTagUid fills TAG_ID.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getUserId());
 
        stmt.bindString(2, entity.getItemUid());
 
        stmt.bindString(3, entity.getTagUid());
    }

    /**
     * There is no key column, so nothing is read from the cursor.
     */
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    
 
    public FavoriteTagLink readEntity(Cursor cursor, int offset) {
        FavoriteTagLink entity = new FavoriteTagLink( //
                cursor.getLong(offset + 0), // userId
                cursor.getString(offset + 1), // favoriteId
                cursor.getString(offset + 2) // tagId
        );
        return entity;
    }
    
    protected Void updateKeyAfterInsert(FavoriteTagLink entity, long rowId) {
        // rowId is dropped because this table has no key to update.
        return null;
    }
    
    public Void getKey(FavoriteTagLink entity) {
        return null;
    }

    /** Entities of this table can be updated. */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    // Untyped overrides of the base DAO, delegating to the typed methods above.
    @Override
    public Object getKey(Object entity) {
        // Passing anything other than a FavoriteTagLink throws ClassCastException; the same holds
        // for the two overrides below.
        return getKey((FavoriteTagLink) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((FavoriteTagLink) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (FavoriteTagLink) entity);
    }
    
}
