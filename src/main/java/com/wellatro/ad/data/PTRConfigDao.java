/*
 * Maps PullRefreshAd objects to a thirty-column SQLite table keyed by an autoincrement ID.
 * createTable and dropTable manage the schema. bindValues copies entity getters into statement
 * indexes 1 to 30, and readEntity reads the same thirty columns by offset and passes them
 * positionally to the PullRefreshAd constructor. updateKeyAfterInsert stores the generated id.
 * Column names come from the Properties, but several getters that fill them carry different names,
 * so the bind index, not the name, ties a value to its column. The CREATE statement, Properties
 * ordinals, bind indexes and constructor argument order must therefore change together.
 */
package com.wellatro.ad.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.AdDaoSession;
import unnamed.DaoConfig;
import unnamed.PullRefreshAd;
import unnamed.Property;

/**
 * DAO for table PTRCONFIG: the pull-to-refresh ads (entity PullRefreshAd), one row per from id.
 * Column ordinals in Properties match the cursor offsets read in readEntity() and the statement
 * bind indexes (ordinal + 1) used in bindValues(stmt, entity). Image holds the image url the row
 * was saved under (getImage), AvatarUrl its local path.
 */
public class PTRConfigDao extends AbstractDao<PullRefreshAd, Long> {

    public static final String TABLENAME = "PTRCONFIG";

    /**
     * Ordinals run 0 to 29 with no gaps. Primitive types (long, int) mark the NOT NULL columns,
     * and boxed or String types the nullable ones.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Aid = new Property(1, long.class, "aid", false, "AID");
        public final static Property Eid = new Property(2, String.class, "eid", false, "EID");
        public final static Property Tid = new Property(3, String.class, "tid", false, "TID");
        public final static Property AdsFrom = new Property(4, String.class, "adsFrom", false, "ADS_FROM");
        public final static Property Ex = new Property(5, String.class, "ex", false, "EX");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property ViewMonitorUrls = new Property(7, String.class, "viewMonitorUrls", false, "VIEW_MONITOR_URLS");
        public final static Property Description = new Property(8, String.class, "description", false, "DESCRIPTION");
        public final static Property Subtitle = new Property(9, String.class, "subtitle", false, "SUBTITLE");
        public final static Property TemplateId = new Property(10, int.class, "templateId", false, "TEMPLATE_ID");
        public final static Property SourceType = new Property(11, int.class, "sourceType", false, "SOURCE_TYPE");
        public final static Property Priority = new Property(12, int.class, "priority", false, "PRIORITY");
        public final static Property ShowMode = new Property(13, int.class, "showMode", false, "SHOW_MODE");
        public final static Property Style = new Property(14, int.class, "style", false, "STYLE");
        public final static Property ShowTime = new Property(15, int.class, "showTime", false, "SHOW_TIME");
        public final static Property Image = new Property(16, String.class, "image", false, "IMAGE");
        public final static Property AvatarUrl = new Property(17, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property Type = new Property(18, int.class, "type", false, "TYPE");
        public final static Property ChannelId = new Property(19, String.class, "channelId", false, "CHANNEL_ID");
        public final static Property ChannelName = new Property(20, String.class, "channelName", false, "CHANNEL_NAME");
        public final static Property ChannelType = new Property(21, String.class, "channelType", false, "CHANNEL_TYPE");
        public final static Property ChannelImage = new Property(22, String.class, "channelImage", false, "CHANNEL_IMAGE");
        public final static Property DocId = new Property(23, String.class, "docId", false, "DOC_ID");
        public final static Property ImageUrl = new Property(24, String.class, "imageUrl", false, "IMAGE_URL");
        /**
         * StartTime, EndTime and DisplayTime are long.class; bindValues fills them from
         * getStartTime, getExpireTime and getDisplayTime, and readEntity reads them with getLong.
         */
        public final static Property StartTime = new Property(25, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(26, long.class, "endTime", false, "END_TIME");
        public final static Property DisplayTime = new Property(27, long.class, "displayTime", false, "DISPLAY_TIME");
        public final static Property ExtraInfo = new Property(28, String.class, "extraInfo", false, "EXTRA_INFO");
        public final static Property AdType = new Property(29, int.class, "adType", false, "AD_TYPE");
    }

    public PTRConfigDao(DaoConfig config, AdDaoSession daoSession) {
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
        // With ifNotExists false the CREATE fails if PTRCONFIG already exists; true turns a repeat
        // call into a no-op.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every int or long property except ID is declared INTEGER NOT NULL here, so bindValues
        // must always bind them; the TEXT columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PTRCONFIG\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+ // 0: id
                "\"AID\" INTEGER NOT NULL ,"+ // 1: aid
                "\"EID\" TEXT ,"+ // 2: eid
                "\"TID\" TEXT ,"+ // 3: tid
                "\"ADS_FROM\" TEXT ,"+ // 4: adsFrom
                "\"EX\" TEXT ,"+ // 5: ex
                "\"TITLE\" TEXT ,"+ // 6: title
                "\"VIEW_MONITOR_URLS\" TEXT ,"+ // 7: viewMonitorUrls
                "\"DESCRIPTION\" TEXT ,"+ // 8: description
                "\"SUBTITLE\" TEXT ,"+ // 9: subtitle
                "\"TEMPLATE_ID\" INTEGER NOT NULL ,"+ // 10: templateId
                "\"SOURCE_TYPE\" INTEGER NOT NULL ,"+ // 11: sourceType
                "\"PRIORITY\" INTEGER NOT NULL ,"+ // 12: priority
                "\"SHOW_MODE\" INTEGER NOT NULL ,"+ // 13: showMode
                "\"STYLE\" INTEGER NOT NULL ,"+ // 14: style
                "\"SHOW_TIME\" INTEGER NOT NULL ,"+ // 15: showTime
                "\"IMAGE\" TEXT ,"+ // 16: image
                "\"AVATAR_URL\" TEXT ,"+ // 17: avatarUrl
                "\"TYPE\" INTEGER NOT NULL ,"+ // 18: type
                "\"CHANNEL_ID\" TEXT ,"+ // 19: channelId
                "\"CHANNEL_NAME\" TEXT ,"+ // 20: channelName
                "\"CHANNEL_TYPE\" TEXT ,"+ // 21: channelType
                "\"CHANNEL_IMAGE\" TEXT ,"+ // 22: channelImage
                "\"DOC_ID\" TEXT ,"+ // 23: docId
                "\"IMAGE_URL\" TEXT ,"+ // 24: imageUrl
                "\"START_TIME\" INTEGER NOT NULL ,"+ // 25: startTime
                "\"END_TIME\" INTEGER NOT NULL ,"+ // 26: endTime
                "\"DISPLAY_TIME\" INTEGER NOT NULL ,"+ // 27: displayTime
                "\"EXTRA_INFO\" TEXT ,"+ // 28: extraInfo
                "\"AD_TYPE\" INTEGER NOT NULL );"); // 29: adType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping removes every stored pull-to-refresh ad row; createTable must run again before
        // this DAO can read or write.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PTRCONFIG\"");
    }

    /**
     * Binds the entity's columns to the statement; a null value binds as SQL NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, PullRefreshAd entity) {
        // Resets all thirty indexes to NULL, so each nullable string skipped below is written as
        // NULL rather than a value left from an earlier bind.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id binds as NULL at index 1, so SQLite generates the next AUTOINCREMENT value
            // on insert.
            stmt.bindLong(1, id);
        }
        // AID is NOT NULL, so it is bound with no null check.
        stmt.bindLong(2, entity.getAid());
        String eid = entity.getEid();
        if (eid != null) {
            stmt.bindString(3, eid);
        }
        String tid = entity.getTid();
        if (tid != null) {
            stmt.bindString(4, tid);
        }
        String adsFrom = entity.getAdsFrom();
        if (adsFrom != null) {
            stmt.bindString(5, adsFrom);
        }
        String ex = entity.getEx();
        if (ex != null) {
            stmt.bindString(6, ex);
        }
        // TITLE (index 7) is filled from getClickMonitorUrlsJson and VIEW_MONITOR_URLS from
        // getViewMonitorUrlsJson; readEntity reads them back at offsets 6 and 7.
        String title = entity.getClickMonitorUrlsJson();
        if (title != null) {
            stmt.bindString(7, title);
        }
        String viewMonitorUrls = entity.getViewMonitorUrlsJson();
        if (viewMonitorUrls != null) {
            stmt.bindString(8, viewMonitorUrls);
        }
        // DESCRIPTION and SUBTITLE (indexes 9 and 10) take getDspName and getAdsCampaignId.
        String description = entity.getDspName();
        if (description != null) {
            stmt.bindString(9, description);
        }
        String subtitle = entity.getAdsCampaignId();
        if (subtitle != null) {
            stmt.bindString(10, subtitle);
        }
        // Indexes 11 to 16 are the int columns TEMPLATE_ID, SOURCE_TYPE, PRIORITY, SHOW_MODE,
        // STYLE and SHOW_TIME, filled in that order from getTemplate, getExternalApp,
        // getShowShare, getPlaySound, getAdsStyle and getRank. They are written with bindLong and
        // read back with getInt.
        stmt.bindLong(11, entity.getTemplate());
        stmt.bindLong(12, entity.getExternalApp());
        stmt.bindLong(13, entity.getShowShare());
        stmt.bindLong(14, entity.getPlaySound());
        stmt.bindLong(15, entity.getAdsStyle());
        stmt.bindLong(16, entity.getRank());
        // IMAGE and AVATAR_URL, indexes 17 and 18, are nullable and read back at offsets 16 and
        // 17.
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(17, image);
        }
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(18, avatarUrl);
        }
        // TYPE, index 19, takes getClickType.
        stmt.bindLong(19, entity.getClickType());
        // Indexes 20 to 25 are filled as follows: CHANNEL_ID gets getUrl, CHANNEL_NAME gets
        // getAdsChannelId, CHANNEL_TYPE gets getAdsChannelName, CHANNEL_IMAGE gets
        // getAdsChannelType, DOC_ID gets getAdsChannelImage and IMAGE_URL gets getAdsDocId.
        String channelId = entity.getUrl();
        if (channelId != null) {
            stmt.bindString(20, channelId);
        }
        String channelName = entity.getAdsChannelId();
        if (channelName != null) {
            stmt.bindString(21, channelName);
        }
        String channelType = entity.getAdsChannelName();
        if (channelType != null) {
            stmt.bindString(22, channelType);
        }
        String channelImage = entity.getAdsChannelType();
        if (channelImage != null) {
            stmt.bindString(23, channelImage);
        }
        String docId = entity.getAdsChannelImage();
        if (docId != null) {
            stmt.bindString(24, docId);
        }
        String imageUrl = entity.getAdsDocId();
        if (imageUrl != null) {
            stmt.bindString(25, imageUrl);
        }
        // The three time columns are NOT NULL and always bound; END_TIME, index 27, takes
        // getExpireTime.
        stmt.bindLong(26, entity.getStartTime());
        stmt.bindLong(27, entity.getExpireTime());
        stmt.bindLong(28, entity.getDisplayTime());
        // EXTRA_INFO, index 29, is the last nullable string; skipping it leaves the NULL set by
        // clearBindings.
        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(29, extraInfo);
        }
        // The last index, 30, matches the last column AD_TYPE and the last constructor argument in
        // readEntity.
        stmt.bindLong(30, entity.getAdType());
    }

    /**
     * Reads the key column at the given offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column, so a cursor holding this table's columns from offset onward is
        // enough to get the key without building a whole PullRefreshAd.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads an entity starting at the given offset.
     */
    @Override
    public PullRefreshAd readEntity(Cursor cursor, int offset) {
        // Arguments follow column order, so the constructor receives the value bound from
        // getClickMonitorUrlsJson seventh and the one from getExpireTime twenty-seventh. With
        // offset 0 the last argument comes from cursor column 29; with offset 5 it comes from
        // column 34. String columns are null-checked, while numeric ones are read directly because
        // they are NOT NULL.
        return new PullRefreshAd( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // aid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adsFrom
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ex
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // viewMonitorUrls
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // description
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // subtitle
                cursor.getInt(offset + 10), // templateId
                cursor.getInt(offset + 11), // sourceType
                cursor.getInt(offset + 12), // priority
                cursor.getInt(offset + 13), // showMode
                cursor.getInt(offset + 14), // style
                cursor.getInt(offset + 15), // showTime
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // image
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // avatarUrl
                cursor.getInt(offset + 18), // type
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // channelId
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // channelName
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // channelType
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // channelImage
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // docId
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // imageUrl
                cursor.getLong(offset + 25), // startTime
                cursor.getLong(offset + 26), // endTime
                cursor.getLong(offset + 27), // displayTime
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // extraInfo
                cursor.getInt(offset + 29) // adType
        );
    }

    /**
     * Stores the row id of an inserted entity as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(PullRefreshAd entity, long rowId) {
        // Since ID is an INTEGER PRIMARY KEY it equals the SQLite rowid, so the returned rowId is
        // the row's key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the key of the entity, or null.
     */
    @Override
    public Long getKey(PullRefreshAd entity) {
        // Returns null both for a null entity and for one whose id was never set by an insert or a
        // read.
        return entity != null ? entity.getId() : null;
    }
}
