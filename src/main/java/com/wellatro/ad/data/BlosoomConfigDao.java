/*
 * Maps AdCard objects to rows of a 32-column SQLite table. Its first six columns, ID through EX,
 * have the same names and types as those of ADVERTISEMENT_CARD, and link, template, channel,
 * rotation, image and time columns follow. Properties, createTable, bindValues and readEntity all
 * use ordinals 0 to 31 for the same columns, so a column change must be made at the same position
 * in all four. Number properties are primitive and map to NOT NULL columns, while ID and the text
 * columns are nullable.
 */
package com.wellatro.ad.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.AdDaoSession;
import unnamed.DaoConfig;
import unnamed.AdCard;
import unnamed.Property;

/**
 * DAO for table BLOSOOM_CONFIG: the blossom ads (entity AdCard). Column ordinals in Properties
 * match the cursor offsets read in readEntity() and the statement bind indexes (ordinal + 1) used
 * in bindValues(stmt, entity).
 */
public class BlosoomConfigDao extends AbstractDao<AdCard, Long> {

    public static final String TABLENAME = "BLOSOOM_CONFIG";

    public static class Properties {
        /**
         * Id alone passes true and is boxed, so an AdCard may be inserted with no id and receive
         * one from SQLite.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Aid is a primitive long matching its NOT NULL column, as is every later int.class or
         * long.class property.
         */
        public final static Property Aid = new Property(1, long.class, "aid", false, "AID");
        public final static Property Eid = new Property(2, String.class, "eid", false, "EID");
        public final static Property Tid = new Property(3, String.class, "tid", false, "TID");
        public final static Property AdsFrom = new Property(4, String.class, "adsFrom", false, "ADS_FROM");
        public final static Property Ex = new Property(5, String.class, "ex", false, "EX");
        public final static Property ClickMonitorUrls = new Property(6, String.class, "clickMonitorUrls", false, "CLICK_MONITOR_URLS");
        public final static Property ViewMonitorUrls = new Property(7, String.class, "viewMonitorUrls", false, "VIEW_MONITOR_URLS");
        public final static Property AppUrl = new Property(8, String.class, "appUrl", false, "APP_URL");
        public final static Property Deeplink = new Property(9, String.class, "deeplink", false, "DEEPLINK");
        /**
         * TemplateId through Duration, ordinals 10 to 15, form a run of six NOT NULL int columns.
         */
        public final static Property TemplateId = new Property(10, int.class, "templateId", false, "TEMPLATE_ID");
        public final static Property SourceType = new Property(11, int.class, "sourceType", false, "SOURCE_TYPE");
        public final static Property Priority = new Property(12, int.class, "priority", false, "PRIORITY");
        public final static Property ShowMode = new Property(13, int.class, "showMode", false, "SHOW_MODE");
        public final static Property Style = new Property(14, int.class, "style", false, "STYLE");
        public final static Property Duration = new Property(15, int.class, "duration", false, "DURATION");
        public final static Property ChannelFormat = new Property(16, String.class, "channelFormat", false, "CHANNEL_FORMAT");
        public final static Property OpenUrl = new Property(17, String.class, "openUrl", false, "OPEN_URL");
        /**
         * Type at ordinal 18 is the only number between the text runs ChannelFormat-OpenUrl and
         * ClickUrl-DocId.
         */
        public final static Property Type = new Property(18, int.class, "type", false, "TYPE");
        public final static Property ClickUrl = new Property(19, String.class, "clickUrl", false, "CLICK_URL");
        public final static Property ChannelId = new Property(20, String.class, "channelId", false, "CHANNEL_ID");
        public final static Property ChannelName = new Property(21, String.class, "channelName", false, "CHANNEL_NAME");
        public final static Property ChannelType = new Property(22, String.class, "channelType", false, "CHANNEL_TYPE");
        public final static Property ChannelImage = new Property(23, String.class, "channelImage", false, "CHANNEL_IMAGE");
        public final static Property DocId = new Property(24, String.class, "docId", false, "DOC_ID");
        /**
         * IsRotation and IsEnlarge are stored as int columns, not booleans, so any int the entity
         * holds is kept as it is.
         */
        public final static Property IsRotation = new Property(25, int.class, "isRotation", false, "IS_ROTATION");
        public final static Property FromId = new Property(26, String.class, "fromId", false, "FROM_ID");
        public final static Property ImageUrlsRaw = new Property(27, String.class, "imageUrlsRaw", false, "IMAGE_URLS_RAW");
        public final static Property IsEnlarge = new Property(28, int.class, "isEnlarge", false, "IS_ENLARGE");
        /**
         * StartTime, EndTime and DisplayTime close the table as NOT NULL long columns at ordinals
         * 29 to 31.
         */
        public final static Property StartTime = new Property(29, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(30, long.class, "endTime", false, "END_TIME");
        public final static Property DisplayTime = new Property(31, long.class, "displayTime", false, "DISPLAY_TIME");
    }

    public BlosoomConfigDao(DaoConfig config, AdDaoSession daoSession) {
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
        // With ifNotExists false, execSQL throws if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out increasing ids and never reuse the id of a deleted
        // row.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOSOOM_CONFIG\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+ // 0: id
                "\"AID\" INTEGER NOT NULL ,"+ // 1: aid
                "\"EID\" TEXT ,"+ // 2: eid
                "\"TID\" TEXT ,"+ // 3: tid
                "\"ADS_FROM\" TEXT ,"+ // 4: adsFrom
                "\"EX\" TEXT ,"+ // 5: ex
                "\"CLICK_MONITOR_URLS\" TEXT ,"+ // 6: clickMonitorUrls
                "\"VIEW_MONITOR_URLS\" TEXT ,"+ // 7: viewMonitorUrls
                "\"APP_URL\" TEXT ,"+ // 8: appUrl
                "\"DEEPLINK\" TEXT ,"+ // 9: deeplink
                "\"TEMPLATE_ID\" INTEGER NOT NULL ,"+ // 10: templateId
                "\"SOURCE_TYPE\" INTEGER NOT NULL ,"+ // 11: sourceType
                "\"PRIORITY\" INTEGER NOT NULL ,"+ // 12: priority
                "\"SHOW_MODE\" INTEGER NOT NULL ,"+ // 13: showMode
                "\"STYLE\" INTEGER NOT NULL ,"+ // 14: style
                "\"DURATION\" INTEGER NOT NULL ,"+ // 15: duration
                "\"CHANNEL_FORMAT\" TEXT ,"+ // 16: channelFormat
                "\"OPEN_URL\" TEXT ,"+ // 17: openUrl
                "\"TYPE\" INTEGER NOT NULL ,"+ // 18: type
                "\"CLICK_URL\" TEXT ,"+ // 19: clickUrl
                "\"CHANNEL_ID\" TEXT ,"+ // 20: channelId
                "\"CHANNEL_NAME\" TEXT ,"+ // 21: channelName
                "\"CHANNEL_TYPE\" TEXT ,"+ // 22: channelType
                "\"CHANNEL_IMAGE\" TEXT ,"+ // 23: channelImage
                "\"DOC_ID\" TEXT ,"+ // 24: docId
                "\"IS_ROTATION\" INTEGER NOT NULL ,"+ // 25: isRotation
                "\"FROM_ID\" TEXT ,"+ // 26: fromId
                "\"IMAGE_URLS_RAW\" TEXT ,"+ // 27: imageUrlsRaw
                "\"IS_ENLARGE\" INTEGER NOT NULL ,"+ // 28: isEnlarge
                "\"START_TIME\" INTEGER NOT NULL ,"+ // 29: startTime
                "\"END_TIME\" INTEGER NOT NULL ,"+ // 30: endTime
                "\"DISPLAY_TIME\" INTEGER NOT NULL );"); // 31: displayTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; the stored rows are
        // lost either way.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOSOOM_CONFIG\"");
    }

    /**
     * Binds the entity's columns to the statement; a null value binds as SQL NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, AdCard entity) {
        // Clearing first is what lets a null text field end up NULL: its slot is skipped and would
        // otherwise keep the value bound for the previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so SQLite assigns the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slot 2 is AID at ordinal 1, a NOT NULL long bound without a check.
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
        // Slots 7 to 10 are the nullable text columns CLICK_MONITOR_URLS, VIEW_MONITOR_URLS,
        // APP_URL and DEEPLINK, at ordinals 6 to 9.
        String clickMonitorUrls = entity.getClickMonitorUrlsJson();
        if (clickMonitorUrls != null) {
            stmt.bindString(7, clickMonitorUrls);
        }
        String viewMonitorUrls = entity.getViewMonitorUrlsJson();
        if (viewMonitorUrls != null) {
            stmt.bindString(8, viewMonitorUrls);
        }
        String appUrl = entity.getDspName();
        if (appUrl != null) {
            stmt.bindString(9, appUrl);
        }
        String deeplink = entity.getAdsCampaignId();
        if (deeplink != null) {
            stmt.bindString(10, deeplink);
        }
        // Slots 11 to 16 receive the six NOT NULL int columns TEMPLATE_ID through DURATION in
        // ordinal order.
        stmt.bindLong(11, entity.getTemplate());
        stmt.bindLong(12, entity.getExternalApp());
        stmt.bindLong(13, entity.getShowShare());
        stmt.bindLong(14, entity.getPlaySound());
        stmt.bindLong(15, entity.getAdsStyle());
        stmt.bindLong(16, entity.getRank());
        // Slots 17 and 18 are the text columns CHANNEL_FORMAT and OPEN_URL at ordinals 16 and 17.
        String channelFormat = entity.getImage();
        if (channelFormat != null) {
            stmt.bindString(17, channelFormat);
        }
        String openUrl = entity.getAvatarUrl();
        if (openUrl != null) {
            stmt.bindString(18, openUrl);
        }
        // Slot 19 is TYPE at ordinal 18, between text slots 17-18 and 20-25.
        stmt.bindLong(19, entity.getClickType());
        String clickUrl = entity.getUrl();
        if (clickUrl != null) {
            stmt.bindString(20, clickUrl);
        }
        // Slots 21 to 25 are the nullable channel and document text columns, CHANNEL_ID through
        // DOC_ID.
        String channelId = entity.getAdsChannelId();
        if (channelId != null) {
            stmt.bindString(21, channelId);
        }
        String channelName = entity.getAdsChannelName();
        if (channelName != null) {
            stmt.bindString(22, channelName);
        }
        String channelType = entity.getAdsChannelType();
        if (channelType != null) {
            stmt.bindString(23, channelType);
        }
        String channelImage = entity.getAdsChannelImage();
        if (channelImage != null) {
            stmt.bindString(24, channelImage);
        }
        String docId = entity.getAdsDocId();
        if (docId != null) {
            stmt.bindString(25, docId);
        }
        // Slot 26 is IS_ROTATION at ordinal 25, followed by the text slots 27 and 28.
        stmt.bindLong(26, entity.getIsRotation());
        String fromId = entity.getFromId();
        if (fromId != null) {
            stmt.bindString(27, fromId);
        }
        String imageUrlsRaw = entity.getImageUrlsRaw();
        if (imageUrlsRaw != null) {
            stmt.bindString(28, imageUrlsRaw);
        }
        // Slots 29 to 32 carry IS_ENLARGE and the three time columns; slot 32 is the last, ordinal
        // 31 plus one.
        stmt.bindLong(29, entity.getIsEnlarge());
        stmt.bindLong(30, entity.getStartTime());
        stmt.bindLong(31, entity.getEndTime());
        stmt.bindLong(32, entity.getDisplayTime());
    }

    /**
     * Reads the key column at the given offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Gives null for a NULL ID, so a row without a key is not read as id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads an entity starting at the given offset.
     */
    @Override
    public AdCard readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order and offset shifts each index: readEntity(cursor, 3)
        // reads id from column 3, templateId from column 13 and displayTime from column 34. Only
        // ID and the text columns are null-checked, since every number column is NOT NULL.
        return new AdCard( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // aid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adsFrom
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ex
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // clickMonitorUrls
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // viewMonitorUrls
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // appUrl
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // deeplink
                cursor.getInt(offset + 10), // templateId
                cursor.getInt(offset + 11), // sourceType
                cursor.getInt(offset + 12), // priority
                cursor.getInt(offset + 13), // showMode
                cursor.getInt(offset + 14), // style
                cursor.getInt(offset + 15), // duration
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // channelFormat
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // openUrl
                cursor.getInt(offset + 18), // type
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // clickUrl
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // channelId
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // channelName
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // channelType
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // channelImage
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // docId
                cursor.getInt(offset + 25), // isRotation
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // fromId
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // imageUrlsRaw
                cursor.getInt(offset + 28), // isEnlarge
                cursor.getLong(offset + 29), // startTime
                cursor.getLong(offset + 30), // endTime
                cursor.getLong(offset + 31) // displayTime
        );
    }

    /**
     * Stores the row id of an inserted entity as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(AdCard entity, long rowId) {
        // Writes the row id into the given AdCard, so after an insert that returned 15 the same
        // object reports id 15.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the key of the entity, or null.
     */
    @Override
    public Long getKey(AdCard entity) {
        // A null entity, or one whose id is unset, yields null rather than an exception.
        return entity != null ? entity.getId() : null;
    }
}
