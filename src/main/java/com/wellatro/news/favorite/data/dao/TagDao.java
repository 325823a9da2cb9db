/*
 * Maps TagEntity objects to rows of the TAG table, which has a text ID key plus user ID, creation
 * time and name columns. The Properties ordinals, createTable columns, bindValues slots and
 * readEntity offsets share one column order, so any column change must touch all four. The key
 * comes from the ID text column, either through getUid on the entity or from offset 0 of the
 * cursor. The untyped overrides cast to TagEntity and forward to the typed methods.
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
import unnamed.Property;
import unnamed.TagEntity;

/** 
 * DAO for table TAG.
*/
@NBSInstrumented
public class TagDao extends AbstractDao {

    public static final String TABLENAME = "TAG";

    /**
     * Properties of entity TagEntity.<br/>
     */
    public static class Properties {
        
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property userId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property createTs = new Property(2, String.class, "createTs", false, "CREATE_TS");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
    };


    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is NOT NULL, so an insert fails if any value is missing.
        String sql = "CREATE TABLE " + constraint + "\"TAG\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"CREATE_TS\" TEXT NOT NULL ," + // 2: createTs
                "\"NAME\" TEXT NOT NULL );"; // 3: name
        if (db instanceof SQLiteDatabase) {
            // For any non-null db the statement goes through NBSSQLiteInstrumentation.execSQL
            // rather than plain db.execSQL.
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG\"";
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } else {
            db.execSQL(sql);
        }
    }

    protected void bindValues(SQLiteStatement stmt, TagEntity entity) {
        // All four slots are bound with no null check, so getUid, getExtraData and getTagName must
        // not return null, because bindString throws on null. getExtraData is the value stored in
        // CREATE_TS.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getUid());
        stmt.bindLong(2, entity.getUserId());
 
        stmt.bindString(3, entity.getExtraData());
 
        stmt.bindString(4, entity.getTagName());
    }

    /**
     * The key is the ID text column at offset + 0.
     */
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    
 
    public TagEntity readEntity(Cursor cursor, int offset) {
        TagEntity entity = new TagEntity( //
                cursor.getString(offset + 0), // id
                cursor.getLong(offset + 1), // userId
                cursor.getString(offset + 2), // createTs
                cursor.getString(offset + 3) // name
        );
        return entity;
    }
    
    protected String updateKeyAfterInsert(TagEntity entity, long rowId) {
        // The key is the text ID already on the entity; the SQLite rowId is not used.
        return entity.getUid();
    }
    
    public String getKey(TagEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUid();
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
        // Passing anything other than a TagEntity throws ClassCastException; the same holds for
        // the two overrides below.
        return getKey((TagEntity) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKeyAfterInsert((TagEntity) entity, rowId);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (TagEntity) entity);
    }
    
}
