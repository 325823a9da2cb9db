/*
 * Maps AdView objects to rows of a 37-column SQLite table of ad text fields, integer flags and
 * long timing values. createTable defines columns 0 to 36 and Properties names them with the same
 * ordinals. bindValues writes an entity into statement slots 1 to 37, and readEntity reads the
 * columns back in order. Adding, removing or moving a column therefore has to be done at the same
 * position in all four. Primitive properties map to NOT NULL columns and are bound and read
 * without null checks, while the text columns and the ID key are nullable.
 */
package com.wellatro.ad.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.AdDaoSession;
import unnamed.DaoConfig;
import unnamed.AdView;
import unnamed.Property;

/**
 * DAO for table ADVERTISEMENT_CARD: the feed, icon and floating ad cards (entity AdView). Column
 * ordinals in Properties match the cursor offsets read in readEntity() and the statement bind
 * indexes (ordinal + 1) used in bindValues(stmt, entity). AvatarUrl holds the local path of the
 * cached image.
 */
public class AdvertisementCardDao extends AbstractDao<AdView, Long> {

    public static final String TABLENAME = "ADVERTISEMENT_CARD";

    public static class Properties {
        /**
         * Id is the only property passing true, matching the PRIMARY KEY column, and the only
         * boxed number, so an AdView can be inserted before it has an id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Aid uses primitive long to match its NOT NULL column; every later int.class or
         * long.class property follows the same rule.
         */
        public final static Property Aid = new Property(1, long.class, "aid", false, "AID");
        public final static Property Eid = new Property(2, String.class, "eid", false, "EID");
        public final static Property Tid = new Property(3, String.class, "tid", false, "TID");
        public final static Property AdsFrom = new Property(4, String.class, "adsFrom", false, "ADS_FROM");
        public final static Property Ex = new Property(5, String.class, "ex", false, "EX");
        public final static Property ClickMonitorUrlsJson = new Property(6, String.class, "clickMonitorUrlsJson", false, "CLICK_MONITOR_URLS_JSON");
        public final static Property ViewMonitorUrlsJson = new Property(7, String.class, "viewMonitorUrlsJson", false, "VIEW_MONITOR_URLS_JSON");
        public final static Property DspName = new Property(8, String.class, "dspName", false, "DSP_NAME");
        public final static Property AdsCampaignId = new Property(9, String.class, "adsCampaignId", false, "ADS_CAMPAIGN_ID");
        /**
         * Template through Rank, ordinals 10 to 15, form a run of six NOT NULL int columns that
         * bindValues writes unconditionally.
         */
        public final static Property Template = new Property(10, int.class, "template", false, "TEMPLATE");
        public final static Property ExternalApp = new Property(11, int.class, "externalApp", false, "EXTERNAL_APP");
        public final static Property ShowShare = new Property(12, int.class, "showShare", false, "SHOW_SHARE");
        public final static Property PlaySound = new Property(13, int.class, "playSound", false, "PLAY_SOUND");
        public final static Property AdsStyle = new Property(14, int.class, "adsStyle", false, "ADS_STYLE");
        public final static Property Rank = new Property(15, int.class, "rank", false, "RANK");
        public final static Property Image = new Property(16, String.class, "image", false, "IMAGE");
        public final static Property AvatarUrl = new Property(17, String.class, "avatarUrl", false, "AVATAR_URL");
        /**
         * ClickType at ordinal 18 is the only number between the text columns AvatarUrl and Url,
         * so its slot and offset are easy to misplace.
         */
        public final static Property ClickType = new Property(18, int.class, "clickType", false, "CLICK_TYPE");
        public final static Property Url = new Property(19, String.class, "url", false, "URL");
        public final static Property AdsChannelId = new Property(20, String.class, "adsChannelId", false, "ADS_CHANNEL_ID");
        public final static Property AdsChannelName = new Property(21, String.class, "adsChannelName", false, "ADS_CHANNEL_NAME");
        public final static Property AdsChannelType = new Property(22, String.class, "adsChannelType", false, "ADS_CHANNEL_TYPE");
        public final static Property AdsChannelImage = new Property(23, String.class, "adsChannelImage", false, "ADS_CHANNEL_IMAGE");
        public final static Property AdsDocId = new Property(24, String.class, "adsDocId", false, "ADS_DOC_ID");
        public final static Property Net = new Property(25, String.class, "net", false, "NET");
        public final static Property Event = new Property(26, String.class, "event", false, "EVENT");
        /**
         * Timestamp at ordinal 27 sits between the text columns Event and PackageName and is a NOT
         * NULL long.
         */
        public final static Property Timestamp = new Property(27, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property PackageName = new Property(28, String.class, "packageName", false, "PACKAGE_NAME");
        /**
         * DownloadId through SortIndex, ordinals 29 to 35, are all NOT NULL numbers; only the
         * final column after them is text again.
         */
        public final static Property DownloadId = new Property(29, long.class, "downloadId", false, "DOWNLOAD_ID");
        public final static Property ExpireTime = new Property(30, long.class, "expireTime", false, "EXPIRE_TIME");
        public final static Property StartTime = new Property(31, long.class, "startTime", false, "START_TIME");
        public final static Property StartAppStore = new Property(32, int.class, "startAppStore", false, "START_APP_STORE");
        public final static Property Position = new Property(33, int.class, "position", false, "POSITION");
        public final static Property Slot = new Property(34, int.class, "slot", false, "SLOT");
        public final static Property SortIndex = new Property(35, int.class, "sortIndex", false, "SORT_INDEX");
        /**
         * DeepLinkUrl is the last column: ordinal 36, bind slot 37 and cursor offset 36.
         */
        public final static Property DeepLinkUrl = new Property(36, String.class, "deepLinkUrl", false, "DEEP_LINK_URL");
        /** The ad managers keep each kind of ad (icon 28, floating 17) apart by its template number. */
        public final static Property AdType = Template;
    }

    public AdvertisementCardDao(DaoConfig config, AdDaoSession daoSession) {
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
        // With ifNotExists false, creating a table that already exists makes execSQL throw.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order written here fixes the ordinals used everywhere else. AUTOINCREMENT
        // makes SQLite hand out increasing ids and never reuse the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"ADVERTISEMENT_CARD\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ,"+ // 0: id
                "\"AID\" INTEGER NOT NULL ,"+ // 1: aid
                "\"EID\" TEXT ,"+ // 2: eid
                "\"TID\" TEXT ,"+ // 3: tid
                "\"ADS_FROM\" TEXT ,"+ // 4: adsFrom
                "\"EX\" TEXT ,"+ // 5: ex
                "\"CLICK_MONITOR_URLS_JSON\" TEXT ,"+ // 6: clickMonitorUrlsJson
                "\"VIEW_MONITOR_URLS_JSON\" TEXT ,"+ // 7: viewMonitorUrlsJson
                "\"DSP_NAME\" TEXT ,"+ // 8: dspName
                "\"ADS_CAMPAIGN_ID\" TEXT ,"+ // 9: adsCampaignId
                "\"TEMPLATE\" INTEGER NOT NULL ,"+ // 10: template
                "\"EXTERNAL_APP\" INTEGER NOT NULL ,"+ // 11: externalApp
                "\"SHOW_SHARE\" INTEGER NOT NULL ,"+ // 12: showShare
                "\"PLAY_SOUND\" INTEGER NOT NULL ,"+ // 13: playSound
                "\"ADS_STYLE\" INTEGER NOT NULL ,"+ // 14: adsStyle
                "\"RANK\" INTEGER NOT NULL ,"+ // 15: rank
                "\"IMAGE\" TEXT ,"+ // 16: image
                "\"AVATAR_URL\" TEXT ,"+ // 17: avatarUrl
                "\"CLICK_TYPE\" INTEGER NOT NULL ,"+ // 18: clickType
                "\"URL\" TEXT ,"+ // 19: url
                "\"ADS_CHANNEL_ID\" TEXT ,"+ // 20: adsChannelId
                "\"ADS_CHANNEL_NAME\" TEXT ,"+ // 21: adsChannelName
                "\"ADS_CHANNEL_TYPE\" TEXT ,"+ // 22: adsChannelType
                "\"ADS_CHANNEL_IMAGE\" TEXT ,"+ // 23: adsChannelImage
                "\"ADS_DOC_ID\" TEXT ,"+ // 24: adsDocId
                "\"NET\" TEXT ,"+ // 25: net
                "\"EVENT\" TEXT ,"+ // 26: event
                "\"TIMESTAMP\" INTEGER NOT NULL ,"+ // 27: timestamp
                "\"PACKAGE_NAME\" TEXT ,"+ // 28: packageName
                "\"DOWNLOAD_ID\" INTEGER NOT NULL ,"+ // 29: downloadId
                "\"EXPIRE_TIME\" INTEGER NOT NULL ,"+ // 30: expireTime
                "\"START_TIME\" INTEGER NOT NULL ,"+ // 31: startTime
                "\"START_APP_STORE\" INTEGER NOT NULL ,"+ // 32: startAppStore
                "\"POSITION\" INTEGER NOT NULL ,"+ // 33: position
                "\"SLOT\" INTEGER NOT NULL ,"+ // 34: slot
                "\"SORT_INDEX\" INTEGER NOT NULL ,"+ // 35: sortIndex
                "\"DEEP_LINK_URL\" TEXT );"); // 36: deepLinkUrl
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; all cached ad rows
        // are lost either way.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ADVERTISEMENT_CARD\"");
    }

    /**
     * Binds the entity's columns to the statement; a null value binds as SQL NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, AdView entity) {
        // Clearing first matters because text fields are bound only when non-null. A null then
        // leaves its slot NULL rather than the value bound for the previous entity on a reused
        // statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, letting SQLite choose the id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive values cannot be null and their columns are NOT NULL, so they are bound
        // without a check.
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
        String clickMonitorUrlsJson = entity.getClickMonitorUrlsJson();
        if (clickMonitorUrlsJson != null) {
            stmt.bindString(7, clickMonitorUrlsJson);
        }
        String viewMonitorUrlsJson = entity.getViewMonitorUrlsJson();
        if (viewMonitorUrlsJson != null) {
            stmt.bindString(8, viewMonitorUrlsJson);
        }
        String dspName = entity.getDspName();
        if (dspName != null) {
            stmt.bindString(9, dspName);
        }
        String adsCampaignId = entity.getAdsCampaignId();
        if (adsCampaignId != null) {
            stmt.bindString(10, adsCampaignId);
        }
        // Slots 11 to 16 hold the six int columns TEMPLATE through RANK in ordinal order; each int
        // widens to long without loss for bindLong.
        stmt.bindLong(11, entity.getTemplate());
        stmt.bindLong(12, entity.getExternalApp());
        stmt.bindLong(13, entity.getShowShare());
        stmt.bindLong(14, entity.getPlaySound());
        stmt.bindLong(15, entity.getAdsStyle());
        stmt.bindLong(16, entity.getRank());
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(17, image);
        }
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(18, avatarUrl);
        }
        // Slot 19 is CLICK_TYPE at ordinal 18, between the text slots 17-18 and 20-27.
        stmt.bindLong(19, entity.getClickType());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(20, url);
        }
        String adsChannelId = entity.getAdsChannelId();
        if (adsChannelId != null) {
            stmt.bindString(21, adsChannelId);
        }
        String adsChannelName = entity.getAdsChannelName();
        if (adsChannelName != null) {
            stmt.bindString(22, adsChannelName);
        }
        String adsChannelType = entity.getAdsChannelType();
        if (adsChannelType != null) {
            stmt.bindString(23, adsChannelType);
        }
        String adsChannelImage = entity.getAdsChannelImage();
        if (adsChannelImage != null) {
            stmt.bindString(24, adsChannelImage);
        }
        String adsDocId = entity.getAdsDocId();
        if (adsDocId != null) {
            stmt.bindString(25, adsDocId);
        }
        String net = entity.getNet();
        if (net != null) {
            stmt.bindString(26, net);
        }
        String event = entity.getEvent();
        if (event != null) {
            stmt.bindString(27, event);
        }
        // Slot 28 is TIMESTAMP at ordinal 27, the only number among the text slots 20 to 29.
        stmt.bindLong(28, entity.getTimestamp());
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(29, packageName);
        }
        // Slots 30 to 36 are the NOT NULL number columns DOWNLOAD_ID through SORT_INDEX at
        // ordinals 29 to 35.
        stmt.bindLong(30, entity.getDownloadId());
        stmt.bindLong(31, entity.getExpireTime());
        stmt.bindLong(32, entity.getStartTime());
        stmt.bindLong(33, entity.getStartAppStore());
        stmt.bindLong(34, entity.getPosition());
        stmt.bindLong(35, entity.getSlot());
        stmt.bindLong(36, entity.getSortIndex());
        String deepLinkUrl = entity.getDeepLinkUrl();
        if (deepLinkUrl != null) {
            // Slot 37, ordinal 36 plus one, is the last column of the table.
            stmt.bindString(37, deepLinkUrl);
        }
    }

    /**
     * Reads the key column at the given offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column at offset and gives null for a NULL ID, so a row without a key
        // is not read as id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads an entity starting at the given offset.
     */
    @Override
    public AdView readEntity(Cursor cursor, int offset) {
        // Arguments follow column order and offset shifts every index: readEntity(cursor, 10)
        // reads id from column 10, template from column 20 and deepLinkUrl from column 46. NOT
        // NULL number columns are read without isNull checks, while ID and the text columns turn
        // SQL NULL into Java null.
        return new AdView( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // aid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // eid
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tid
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // adsFrom
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ex
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // clickMonitorUrlsJson
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // viewMonitorUrlsJson
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // dspName
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // adsCampaignId
                cursor.getInt(offset + 10), // template
                cursor.getInt(offset + 11), // externalApp
                cursor.getInt(offset + 12), // showShare
                cursor.getInt(offset + 13), // playSound
                cursor.getInt(offset + 14), // adsStyle
                cursor.getInt(offset + 15), // rank
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // image
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // avatarUrl
                cursor.getInt(offset + 18), // clickType
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // url
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // adsChannelId
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // adsChannelName
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // adsChannelType
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // adsChannelImage
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // adsDocId
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // net
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // event
                cursor.getLong(offset + 27), // timestamp
                cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // packageName
                cursor.getLong(offset + 29), // downloadId
                cursor.getLong(offset + 30), // expireTime
                cursor.getLong(offset + 31), // startTime
                cursor.getInt(offset + 32), // startAppStore
                cursor.getInt(offset + 33), // position
                cursor.getInt(offset + 34), // slot
                cursor.getInt(offset + 35), // sortIndex
                cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36) // deepLinkUrl
        );
    }

    /**
     * Stores the row id of an inserted entity as its key.
     */
    @Override
    protected Long updateKeyAfterInsert(AdView entity, long rowId) {
        // Changes the passed entity, so after an insert that returned row 7 the caller's AdView
        // reports id 7 without being reloaded.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the key of the entity, or null.
     */
    @Override
    public Long getKey(AdView entity) {
        // A null entity, or one whose id is unset, yields a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }
}
