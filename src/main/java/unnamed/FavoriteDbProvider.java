/*
 * Keeps a single process-wide favorites database session, opened lazily on first use from the
 * application context and dropped by closeDatabase. Each DAO getter goes through getSession, so
 * any of them may open the database.
 */
package unnamed;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.favorite.data.dao.FavoriteDao;
import com.wellatro.news.favorite.data.dao.FavoriteTagDao;
import com.wellatro.news.favorite.data.dao.TagDao;

public class FavoriteDbProvider {
    private static FavoriteDaoMaster.DevOpenHelper openHelper = null;
    private static FavoriteDaoMaster daoMaster = null;
    private static FavoriteDaoSession daoSession = null;

    public static void openDatabase() {
        // Any exception is printed and swallowed; if it happens before daoSession is assigned, the
        // session stays null and the DAO getters return null.
        try {
            openHelper =
                    new FavoriteDaoMaster.DevOpenHelper(
                            HipuApplication.getInstanceApplication().getApplicationContext(),
                            "favorites.db", null);
            // getWritableDatabase makes the helper run onCreate for a new file or onUpgrade for an
            // older schema version.
            daoMaster = new FavoriteDaoMaster(openHelper.getWritableDatabase());
            // A Session identity scope caches each loaded entity within this session.
            daoSession = daoMaster.newSession(IdentityScopeType.Session);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FavoriteDaoSession getSession() {
        // A null session makes the call try to open again, whether it was never opened, was closed
        // or failed to open.
        if (daoSession == null) {
            FavoriteDbProvider.openDatabase();
        }

        return daoSession;
    }

    public static FavoriteDao getFavoriteDao() {
        return FavoriteDbProvider.getSession() != null ?
                FavoriteDbProvider.getSession().getFavoriteDao() : null;
    }

    public static FavoriteTagDao getFavoriteTagDao() {
        return FavoriteDbProvider.getSession() != null ?
                FavoriteDbProvider.getSession().getFavoriteTagDao() : null;
    }

    public static TagDao getTagDao() {
        return FavoriteDbProvider.getSession() != null ?
                FavoriteDbProvider.getSession().getTagDao() : null;
    }

    /**
     * The helper is closed and the references are cleared, so getSession reopens the database on
     * next use.
     */
    public static void closeDatabase() {
        if (FavoriteDbProvider.openHelper != null) {
            FavoriteDbProvider.openHelper.close();
        }
        FavoriteDbProvider.openHelper = null;
        FavoriteDbProvider.daoMaster = null;
        FavoriteDbProvider.daoSession = null;
    }
}
