/*
 * Maps splash ad records to and from the 40-column SPLASH_SCREEN_CONFIG SQLite table. createTable
 * and dropTable manage the schema. bindValues writes one entity into a prepared statement column
 * by column, while readEntity and readKey rebuild an entity or its key from a cursor row.
 * updateKeyAfterInsert and getKey tie the entity to its autoincrement ID. Four places share one
 * column order and must change together: the Properties ordinals, the CREATE TABLE column list,
 * the bind indexes and the constructor argument order in readEntity.
 */
package com.wellatro.ad.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.AdDaoSession;
import unnamed.DaoConfig;
import unnamed.SplashScreenConfig;
import unnamed.Property;

/**
 * DAO for table SPLASH_SCREEN_CONFIG: the splash ads (entity SplashScreenConfig). Column ordinals
 * in Properties match the cursor offsets read in readEntity() and the statement bind indexes
 * (ordinal + 1) used in bindValues(stmt, entity).
 */
public class SplashScreenConfigDao extends AbstractDao<SplashScreenConfig, Long> {

    /**
     * createTable and dropTable repeat this name as a quoted literal instead of reading the
     * constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "SPLASH_SCREEN_CONFIG";

    /**
     * Each Property is built as (ordinal, Java type, property name, primary-key flag, column
     * name), and the flag is true only for Id. The Java type is a primitive exactly for the NOT
     * NULL columns and a boxed type or String for the nullable ones.
     */
    public static class Properties {
        /**
         * Id is a boxed Long so that an entity can carry null until it is inserted; SQLite then
         * assigns the row id, and updateKeyAfterInsert copies it back.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Aid = new Property(1, long.class, "aid", false, "AID");
        public final static Property Eid = new Property(2, String.class, "eid", false, "EID");
        public final static Property Tid = new Property(3, String.class, "tid", false, "TID");
        public final static Property AdsFrom = new Property(4, String.class, "adsFrom", false, "ADS_FROM");
        public final static Property Extra = new Property(5, String.class, "extra", false, "EXTRA");
        public final static Property ClickMonitorUrls = new Property(6, String.class, "clickMonitorUrls", false, "CLICK_MONITOR_URLS");
        public final static Property ViewMonitorUrls = new Property(7, String.class, "viewMonitorUrls", false, "VIEW_MONITOR_URLS");
        public final static Property DspName = new Property(8, String.class, "dspName", false, "DSP_NAME");
        public final static Property AdMessage = new Property(9, String.class, "adMessage", false, "AD_MESSAGE");
        public final static Property Template = new Property(10, int.class, "template", false, "TEMPLATE");
        public final static Property ExternalApp = new Property(11, int.class, "externalApp", false, "EXTERNAL_APP");
        public final static Property ShowShare = new Property(12, int.class, "showShare", false, "SHOW_SHARE");
        public final static Property PlaySound = new Property(13, int.class, "playSound", false, "PLAY_SOUND");
        public final static Property Report = new Property(14, int.class, "report", false, "REPORT");
        public final static Property Duration = new Property(15, int.class, "duration", false, "DURATION");
        public final static Property ImageUrl = new Property(16, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property LocalImagePath = new Property(17, String.class, "localImagePath", false, "LOCAL_IMAGE_PATH");
        public final static Property Type = new Property(18, int.class, "type", false, "TYPE");
        public final static Property ClickUrl = new Property(19, String.class, "clickUrl", false, "CLICK_URL");
        public final static Property ChannelId = new Property(20, String.class, "channelId", false, "CHANNEL_ID");
        public final static Property ChannelName = new Property(21, String.class, "channelName", false, "CHANNEL_NAME");
        public final static Property ChannelType = new Property(22, String.class, "channelType", false, "CHANNEL_TYPE");
        public final static Property ChannelImage = new Property(23, String.class, "channelImage", false, "CHANNEL_IMAGE");
        public final static Property DocId = new Property(24, String.class, "docId", false, "DOC_ID");
        public final static Property StartTime = new Property(25, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(26, long.class, "endTime", false, "END_TIME");
        public final static Property Max = new Property(27, int.class, "max", false, "MAX");
        public final static Property MaxClicks = new Property(28, int.class, "maxClicks", false, "MAX_CLICKS");
        public final static Property MinInterval = new Property(29, int.class, "minInterval", false, "MIN_INTERVAL");
        public final static Property DisplayLimit = new Property(30, int.class, "displayLimit", false, "DISPLAY_LIMIT");
        public final static Property SplashDuration = new Property(31, int.class, "splashDuration", false, "SPLASH_DURATION");
        public final static Property DisplayType = new Property(32, int.class, "displayType", false, "DISPLAY_TYPE");
        /**
         * This is the only floating-point column: it is stored as REAL, bound with bindDouble and
         * read back with getDouble, so the value keeps double precision both ways.
         */
        public final static Property DisplayProbability = new Property(33, double.class, "displayProbability", false, "DISPLAY_PROBABILITY");
        public final static Property VideoUrl = new Property(34, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property ArticleUrl = new Property(35, String.class, "articleUrl", false, "ARTICLE_URL");
        public final static Property NoFlag = new Property(36, int.class, "noFlag", false, "NO_FLAG");
        public final static Property ScreenType = new Property(37, int.class, "screenType", false, "SCREEN_TYPE");
        public final static Property PanoramaUrl = new Property(38, String.class, "panoramaUrl", false, "PANORAMA_URL");
        public final static Property DeepLinkUrl = new Property(39, String.class, "deepLinkUrl", false, "DEEP_LINK_URL");
    }

    /**
     * Both arguments go straight to AbstractDao; this class keeps no state of its own.
     */
    public SplashScreenConfigDao(DaoConfig config, AdDaoSession daoSession) {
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
        // The trailing space in "IF NOT EXISTS " separates it from the quoted table name. With
        // ifNotExists false, the statement fails when the table already exists, and execSQL throws
        // an SQLException for it.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is INTEGER PRIMARY KEY, so in SQLite it is the row id, and AUTOINCREMENT keeps the
        // ids of deleted rows from being handed out again. NOT NULL sits on every column whose
        // field is a primitive, and bindValues always binds those columns.
        db.execSQL("CREATE TABLE " + constraint + "\"SPLASH_SCREEN_CONFIG\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+ // 0: id
                "\"AID\" INTEGER NOT NULL ,"+ // 1: aid
                "\"EID\" TEXT ,"+ // 2: eid
                "\"TID\" TEXT ,"+ // 3: tid
                "\"ADS_FROM\" TEXT ,"+ // 4: adsFrom
                "\"EXTRA\" TEXT ,"+ // 5: extra
                "\"CLICK_MONITOR_URLS\" TEXT ,"+ // 6: clickMonitorUrls
                "\"VIEW_MONITOR_URLS\" TEXT ,"+ // 7: viewMonitorUrls
                "\"DSP_NAME\" TEXT ,"+ // 8: dspName
                "\"AD_MESSAGE\" TEXT ,"+ // 9: adMessage
                "\"TEMPLATE\" INTEGER NOT NULL ,"+ // 10: template
                "\"EXTERNAL_APP\" INTEGER NOT NULL ,"+ // 11: externalApp
                "\"SHOW_SHARE\" INTEGER NOT NULL ,"+ // 12: showShare
                "\"PLAY_SOUND\" INTEGER NOT NULL ,"+ // 13: playSound
                "\"REPORT\" INTEGER NOT NULL ,"+ // 14: report
                "\"DURATION\" INTEGER NOT NULL ,"+ // 15: duration
                "\"IMAGE_URL\" TEXT ,"+ // 16: imageUrl
                "\"LOCAL_IMAGE_PATH\" TEXT ,"+ // 17: localImagePath
                "\"TYPE\" INTEGER NOT NULL ,"+ // 18: type
                "\"CLICK_URL\" TEXT ,"+ // 19: clickUrl
                "\"CHANNEL_ID\" TEXT ,"+ // 20: channelId
                "\"CHANNEL_NAME\" TEXT ,"+ // 21: channelName
                "\"CHANNEL_TYPE\" TEXT ,"+ // 22: channelType
                "\"CHANNEL_IMAGE\" TEXT ,"+ // 23: channelImage
                "\"DOC_ID\" TEXT ,"+ // 24: docId
                "\"START_TIME\" INTEGER NOT NULL ,"+ // 25: startTime
                "\"END_TIME\" INTEGER NOT NULL ,"+ // 26: endTime
                "\"MAX\" INTEGER NOT NULL ,"+ // 27: max
                "\"MAX_CLICKS\" INTEGER NOT NULL ,"+ // 28: maxClicks
                "\"MIN_INTERVAL\" INTEGER NOT NULL ,"+ // 29: minInterval
                "\"DISPLAY_LIMIT\" INTEGER NOT NULL ,"+ // 30: displayLimit
                "\"SPLASH_DURATION\" INTEGER NOT NULL ,"+ // 31: splashDuration
                "\"DISPLAY_TYPE\" INTEGER NOT NULL ,"+ // 32: displayType
                "\"DISPLAY_PROBABILITY\" REAL NOT NULL ,"+ // 33: displayProbability
                "\"VIDEO_URL\" TEXT ,"+ // 34: videoUrl
                "\"ARTICLE_URL\" TEXT ,"+ // 35: articleUrl
                "\"NO_FLAG\" INTEGER NOT NULL ,"+ // 36: noFlag
                "\"SCREEN_TYPE\" INTEGER NOT NULL ,"+ // 37: screenType
                "\"PANORAMA_URL\" TEXT ,"+ // 38: panoramaUrl
                "\"DEEP_LINK_URL\" TEXT );"); // 39: deepLinkUrl
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw; in both
        // cases every stored splash ad row is gone afterwards.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPLASH_SCREEN_CONFIG\"");
    }

    /**
     * Binds the entity's columns to the statement; a null value binds as SQL NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, SplashScreenConfig entity) {
        // Clearing first turns every index that the null checks below skip into SQL NULL. If the
        // same statement is bound again without this step, a value left from an earlier entity
        // would stay at that index.
        stmt.clearBindings();
        // A null id leaves index 1 as NULL, and inserting NULL into an INTEGER PRIMARY KEY column
        // makes SQLite pick the next row id; a non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound without a null check, and that is what keeps every NOT NULL
        // column filled.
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
        // Several getters are named differently from their columns: getEx() fills EXTRA, the
        // getClickMonitorUrlsJson() and getViewMonitorUrlsJson() values fill the two monitor URL
        // columns, and getAdsCampaignId() fills AD_MESSAGE. The pairing rests only on the bind
        // index here and the argument position in readEntity.
        String extra = entity.getEx();
        if (extra != null) {
            stmt.bindString(6, extra);
        }
        String clickMonitorUrls = entity.getClickMonitorUrlsJson();
        if (clickMonitorUrls != null) {
            stmt.bindString(7, clickMonitorUrls);
        }
        String viewMonitorUrls = entity.getViewMonitorUrlsJson();
        if (viewMonitorUrls != null) {
            stmt.bindString(8, viewMonitorUrls);
        }
        String dspName = entity.getDspName();
        if (dspName != null) {
            stmt.bindString(9, dspName);
        }
        String adMessage = entity.getAdsCampaignId();
        if (adMessage != null) {
            stmt.bindString(10, adMessage);
        }
        stmt.bindLong(11, entity.getTemplate());
        stmt.bindLong(12, entity.getExternalApp());
        stmt.bindLong(13, entity.getShowShare());
        stmt.bindLong(14, entity.getPlaySound());
        // REPORT is filled from getAdsStyle() and DURATION from getRank(); readEntity reads both
        // back with getInt at offsets 14 and 15.
        stmt.bindLong(15, entity.getAdsStyle());
        stmt.bindLong(16, entity.getRank());
        // IMAGE_URL comes from getImage() and LOCAL_IMAGE_PATH from getAvatarUrl(), at bind
        // indexes 17 and 18 for ordinals 16 and 17.
        String imageUrl = entity.getImage();
        if (imageUrl != null) {
            stmt.bindString(17, imageUrl);
        }
        String localImagePath = entity.getAvatarUrl();
        if (localImagePath != null) {
            stmt.bindString(18, localImagePath);
        }
        // TYPE is filled from getClickType() and CLICK_URL from getUrl().
        stmt.bindLong(19, entity.getClickType());
        String clickUrl = entity.getUrl();
        if (clickUrl != null) {
            stmt.bindString(20, clickUrl);
        }
        // The CHANNEL_* and DOC_ID columns take the getAdsChannel* and getAdsDocId() values, at
        // bind indexes 21 to 25 for ordinals 20 to 24.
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
        // START_TIME and END_TIME are longs bound whole. The int columns that follow are widened
        // to long for binding, and getInt narrows them back in readEntity.
        stmt.bindLong(26, entity.getStartTime());
        stmt.bindLong(27, entity.getEndTime());
        stmt.bindLong(28, entity.getMax());
        stmt.bindLong(29, entity.getMaxClicks());
        stmt.bindLong(30, entity.getMinInterval());
        stmt.bindLong(31, entity.getDisplayLimit());
        stmt.bindLong(32, entity.getSplashDuration());
        stmt.bindLong(33, entity.getDisplayType());
        stmt.bindDouble(34, entity.getDisplayProbability());
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(35, videoUrl);
        }
        String articleUrl = entity.getArticleUrl();
        if (articleUrl != null) {
            stmt.bindString(36, articleUrl);
        }
        stmt.bindLong(37, entity.getNoFlag());
        stmt.bindLong(38, entity.getScreenType());
        String panoramaUrl = entity.getPanoramaUrl();
        if (panoramaUrl != null) {
            stmt.bindString(39, panoramaUrl);
        }
        String deepLinkUrl = entity.getDeepLinkUrl();
        if (deepLinkUrl != null) {
            // Index 40 is the last placeholder: with 40 columns, ordinal 39 (DeepLinkUrl) binds at
            // 40 and is read at offset + 39.
            stmt.bindString(40, deepLinkUrl);
        }
    }

    /**
     * Reads the key column at the given offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the ID column is read. A NULL there yields null, not whatever getLong returns for a
        // NULL value.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads an entity starting at the given offset.
     */
    @Override
    public SplashScreenConfig readEntity(Cursor cursor, int offset) {
        // The constructor takes all 40 values in column order, so adding a column means adding a
        // Property, a CREATE TABLE entry, a bind index and a constructor argument, all at the same
        // position. Nullable columns go through isNull to give null, and NOT NULL columns are read
        // directly. With offset 5, for example, aid is read from cursor column 6 and deepLinkUrl
        // from column 44.
        return new SplashScreenConfig( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // aid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adsFrom
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // extra
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // clickMonitorUrls
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // viewMonitorUrls
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // dspName
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // adMessage
                cursor.getInt(offset + 10), // template
                cursor.getInt(offset + 11), // externalApp
                cursor.getInt(offset + 12), // showShare
                cursor.getInt(offset + 13), // playSound
                cursor.getInt(offset + 14), // report
                cursor.getInt(offset + 15), // duration
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // imageUrl
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // localImagePath
                cursor.getInt(offset + 18), // type
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // clickUrl
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // channelId
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // channelName
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // channelType
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // channelImage
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // docId
                cursor.getLong(offset + 25), // startTime
                cursor.getLong(offset + 26), // endTime
                cursor.getInt(offset + 27), // max
                cursor.getInt(offset + 28), // maxClicks
                cursor.getInt(offset + 29), // minInterval
                cursor.getInt(offset + 30), // displayLimit
                cursor.getInt(offset + 31), // splashDuration
                cursor.getInt(offset + 32), // displayType
                cursor.getDouble(offset + 33), // displayProbability
                cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // videoUrl
                cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // articleUrl
                cursor.getInt(offset + 36), // noFlag
                cursor.getInt(offset + 37), // screenType
                cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // panoramaUrl
                cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39) // deepLinkUrl
        );
    }

    /**
     * Stores the row id of an inserted entity as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(SplashScreenConfig entity, long rowId) {
        // The row id returned for an insert is the ID value, because an INTEGER PRIMARY KEY column
        // is the row id. Writing it into the entity makes getKey report the key the row was stored
        // under.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the key of the entity, or null.
     */
    @Override
    public Long getKey(SplashScreenConfig entity) {
        // A null entity yields null instead of throwing, and so does an entity that has no id yet.
        return entity != null ? entity.getId() : null;
    }
}
