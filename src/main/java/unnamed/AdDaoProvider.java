/*
 * Lazily opens one "ad.db" database and hands out DAOs from a single session held in static fields
 * shared by every caller. Each DAO getter goes through getDaoSession, which opens the database on
 * first use or after closeDatabase. If opening throws, the exception is swallowed and the session
 * stays null, so every getter returns null and callers must check for that. closeDatabase closes
 * the helper and drops the session, so the next access reopens it.
 */
package unnamed;

import com.wellatro.ad.data.AdDownloadFileDao;
import com.wellatro.ad.data.AdvertisementCardDao;
import com.wellatro.ad.data.BlosoomConfigDao;
import com.wellatro.ad.data.ChannelFloatingAdExposeRecordDao;
import com.wellatro.ad.data.FloatingAdExposeRecordDao;
import com.wellatro.ad.data.PTRConfigDao;
import com.wellatro.ad.data.PTRImageConfigDao;
import com.wellatro.ad.data.SplashLocalImageDao;
import com.wellatro.ad.data.SplashScreenConfigDao;

public class AdDaoProvider {
    /**
     * Shared by all callers; after closeDatabase the helper is still referenced until the next
     * open replaces it.
     */
    private static AdDaoMaster.AdDevOpenHelper dbHelper = null;
    private static AdDaoMaster daoMaster = null;
    private static AdDaoSession daoSession = null;

    public static void openDatabase() {
        try {
            dbHelper = new AdDaoMaster.AdDevOpenHelper(AdModuleContext.getInstance().getApplicationContext(), "ad.db", null);

            daoMaster = new AdDaoMaster(dbHelper.getWritableDatabase());
            // Assigned only after the master is built on a writable database, so a failure in
            // either earlier step leaves the previous session value in place.
            daoSession = daoMaster.newSession(IdentityScopeType.Session);
        } catch (Exception ex) {

        }
    }

    /**
     * Opens whenever the session is null: at start, after closeDatabase, and after a failed open.
     * A database that cannot be opened is therefore retried on every call.
     */
    public static AdDaoSession getDaoSession() {
        if (daoSession == null) {
            openDatabase();
        }

        return daoSession;
    }

    public static AdvertisementCardDao getAdvertisementCardDao() {
        return getDaoSession() != null ? getDaoSession().getAdvertisementCardDao() : null;
    }

    public static AdDownloadFileDao getAdDownloadFileDao() {
        return getDaoSession() != null ? getDaoSession().getAdDownloadFileDao() : null;
    }

    public static SplashScreenConfigDao getSplashScreenConfigDao() {
        return getDaoSession() != null ? getDaoSession().getSplashScreenConfigDao() : null;
    }

    public static SplashLocalImageDao getSplashLocalImageDao() {
        return getDaoSession() != null ? getDaoSession().getSplashLocalImageDao() : null;
    }

    public static FloatingAdExposeRecordDao getFloatingAdExposeRecordDao() {
        return getDaoSession() != null ? getDaoSession().getFloatingAdExposeRecordDao() : null;
    }

    public static ChannelFloatingAdExposeRecordDao getChannelFloatingAdExposeRecordDao() {
        return getDaoSession() != null ? getDaoSession().getChannelFloatingAdExposeRecordDao() : null;
    }

    public static PTRConfigDao getPTRConfigDao(){
        return getDaoSession() != null ? getDaoSession().getPtrConfigDao() : null;
    }

    public static BlosoomConfigDao getBlosoomConfigDao() {
        return getDaoSession() != null ? getDaoSession().getBlosoomConfigDao() : null;
    }

    public static PTRImageConfigDao getPTRImageConfigDao(){
        return getDaoSession() !=null? getDaoSession().getPtrImageConfigDao() : null;
    }

    /**
     * Closes the database; the next getDaoSession opens it again.
     */
    public static void closeDatabase() {
        if (dbHelper != null) {
            dbHelper.close();
        }
        daoSession = null;
    }
}
