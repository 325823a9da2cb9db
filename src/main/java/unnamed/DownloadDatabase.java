/*
 * Opens download.db lazily and keeps the helper, master and session in static fields, so the first
 * getSession or getEntityDao call does the opening.
 */
package unnamed;

import com.wellatro.download.data.DownloadEntityDao;

public class DownloadDatabase {

    private static DownloadDaoMaster.DownloadDevOpenHelper openHelper = null;
    private static DownloadDaoMaster daoMaster = null;
    private static DownloadDaoSession session = null;

    public static void initDatabase() {
        try {
            openHelper = new DownloadDaoMaster.DownloadDevOpenHelper(AppContexts.getContext(), "download.db", null);
            daoMaster = new DownloadDaoMaster(openHelper.getWritableDatabase());
            session = daoMaster.newSession(IdentityScopeType.Session);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DownloadDaoSession getSession() {
        if (session == null) {
            initDatabase();
        }
        return session;
    }

    public static DownloadEntityDao getEntityDao() {
        // The second getSession call only returns the field that the first call already set.
        return getSession() != null ? getSession().getDownloadEntityDao() : null;
    }
}
