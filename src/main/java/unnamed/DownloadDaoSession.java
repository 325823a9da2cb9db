/*
 * Binds one database to a DownloadEntityDao whose config is cloned from the master and given this
 * session's identity scope type.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.wellatro.download.data.DownloadEntityDao;

import java.util.Map;

public class DownloadDaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;
    private final DownloadEntityDao downloadEntityDao;

    public DownloadDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning lets this session set its own identity scope without changing the master's
        // shared config entry.
        daoConfig = daoConfigMap.get(DownloadEntityDao.class).clone();
        daoConfig.initIdentityScope(type);

        downloadEntityDao = new DownloadEntityDao(daoConfig, this);

        registerDao(DownloadEntity.class, downloadEntityDao);
    }

    public void clear() {
        // Empties only the cached entity identity scope; database rows stay untouched.
        daoConfig.getIdentityScope().clear();
    }

    public DownloadEntityDao getDownloadEntityDao() {
        return downloadEntityDao;
    }


}
