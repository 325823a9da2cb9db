/*
 * Builds one DAO for each of the nine ad tables from the configs AdDaoMaster registered, and maps
 * each entity class to its DAO. Each DAO gets a copy of the master's config with its own identity
 * scope, so cached entities belong to this session alone, and clear empties them all at once. The
 * constructor expects every DAO class to be present in daoConfigMap; the getters then hand out the
 * DAOs built here.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.wellatro.ad.data.AdDownloadFileDao;
import com.wellatro.ad.data.AdvertisementCardDao;
import com.wellatro.ad.data.BlosoomConfigDao;
import com.wellatro.ad.data.ChannelFloatingAdExposeRecordDao;
import com.wellatro.ad.data.FloatingAdExposeRecordDao;
import com.wellatro.ad.data.PTRConfigDao;
import com.wellatro.ad.data.PTRImageConfigDao;
import com.wellatro.ad.data.SplashLocalImageDao;
import com.wellatro.ad.data.SplashScreenConfigDao;

import java.util.Map;

public class AdDaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configs; each carries the identity scope its DAO uses, and
     * clear resets all of them.
     */
    private final DaoConfig advertisementCardIdentityScope;
    private final DaoConfig adDownloadFileIdentityScope;
    private final DaoConfig splashScreenConfigIdentityScope;
    private final DaoConfig splashLocalImageIdentityScope;
    private final DaoConfig floatingAdExposeRecordIdentityScope;
    private final DaoConfig channelFloatingAdExposeRecordIdentityScope;
    private final DaoConfig ptrConfigIdentityScope;
    private final DaoConfig blosoomConfigIdentityScope;
    private final DaoConfig ptrImageConfigIdentityScope;

    /**
     * Created once in the constructor and returned unchanged by the getters, so every caller of
     * this session shares the same DAO instances.
     */
    private final AdvertisementCardDao advertisementCardDao;
    private final AdDownloadFileDao adDownloadFileDao;
    private final SplashScreenConfigDao splashScreenConfigDao;
    private final SplashLocalImageDao splashLocalImageDao;
    private final FloatingAdExposeRecordDao floatingAdExposeRecordDao;
    private final ChannelFloatingAdExposeRecordDao channelFloatingAdExposeRecordDao;
    private final PTRConfigDao ptrConfigDao;
    private final BlosoomConfigDao blosoomConfigDao;
    private final PTRImageConfigDao ptrImageConfigDao;

    public AdDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // copy leaves the master's config untouched, so two sessions never share an identity
        // scope. Map.get gives null for a DAO class the master did not register, and the copy call
        // then throws NullPointerException.
        advertisementCardIdentityScope = daoConfigMap.get(AdvertisementCardDao.class).copy();
        // The same scope type from newSession is applied to all nine configs.
        advertisementCardIdentityScope.initIdentityScope(type);

        adDownloadFileIdentityScope = daoConfigMap.get(AdDownloadFileDao.class).copy();
        adDownloadFileIdentityScope.initIdentityScope(type);

        splashScreenConfigIdentityScope = daoConfigMap.get(SplashScreenConfigDao.class).copy();
        splashScreenConfigIdentityScope.initIdentityScope(type);

        splashLocalImageIdentityScope = daoConfigMap.get(SplashLocalImageDao.class).copy();
        splashLocalImageIdentityScope.initIdentityScope(type);

        floatingAdExposeRecordIdentityScope = daoConfigMap.get(FloatingAdExposeRecordDao.class).copy();
        floatingAdExposeRecordIdentityScope.initIdentityScope(type);

        channelFloatingAdExposeRecordIdentityScope = daoConfigMap.get(ChannelFloatingAdExposeRecordDao.class).copy();
        channelFloatingAdExposeRecordIdentityScope.initIdentityScope(type);

        ptrConfigIdentityScope = daoConfigMap.get(PTRConfigDao.class).copy();
        ptrConfigIdentityScope.initIdentityScope(type);

        blosoomConfigIdentityScope = daoConfigMap.get(BlosoomConfigDao.class).copy();
        blosoomConfigIdentityScope.initIdentityScope(type);

        ptrImageConfigIdentityScope = daoConfigMap.get(PTRImageConfigDao.class).copy();
        ptrImageConfigIdentityScope.initIdentityScope(type);

        // The DAOs are built only after every scope is set up, and each one receives this session.
        advertisementCardDao = new AdvertisementCardDao(advertisementCardIdentityScope, this);
        adDownloadFileDao = new AdDownloadFileDao(adDownloadFileIdentityScope, this);
        splashScreenConfigDao = new SplashScreenConfigDao(splashScreenConfigIdentityScope, this);
        splashLocalImageDao = new SplashLocalImageDao(splashLocalImageIdentityScope, this);
        floatingAdExposeRecordDao = new FloatingAdExposeRecordDao(floatingAdExposeRecordIdentityScope, this);
        channelFloatingAdExposeRecordDao = new ChannelFloatingAdExposeRecordDao(channelFloatingAdExposeRecordIdentityScope, this);
        ptrConfigDao = new PTRConfigDao(ptrConfigIdentityScope, this);
        blosoomConfigDao = new BlosoomConfigDao(blosoomConfigIdentityScope, this);
        ptrImageConfigDao = new PTRImageConfigDao(ptrImageConfigIdentityScope, this);

        // Keys are entity classes, and several do not share a name with their DAO: AdView goes to
        // AdvertisementCardDao, CacheRecord to AdDownloadFileDao, DownloadFileRecord to
        // SplashLocalImageDao, PullRefreshAd to PTRConfigDao, AdCard to BlosoomConfigDao and
        // DownloadFileInfo to PTRImageConfigDao. Generic session calls look up the DAO by the
        // entity's class, so a wrong pairing sends rows to another table.
        registerDao(AdView.class, advertisementCardDao);
        registerDao(CacheRecord.class, adDownloadFileDao);
        registerDao(SplashScreenConfig.class, splashScreenConfigDao);
        registerDao(DownloadFileRecord.class, splashLocalImageDao);
        registerDao(FloatingAdExposeRecord.class, floatingAdExposeRecordDao);
        registerDao(ChannelFloatingAdExposeRecord.class, channelFloatingAdExposeRecordDao);
        registerDao(PullRefreshAd.class, ptrConfigDao);
        registerDao(AdCard.class, blosoomConfigDao);
        registerDao(DownloadFileInfo.class, ptrImageConfigDao);
    }

    /**
     * Empties the cached entities of all nine scopes without touching the database, so later loads
     * read rows afresh.
     */
    public void clear() {
        advertisementCardIdentityScope.getIdentityScope().clear();
        adDownloadFileIdentityScope.getIdentityScope().clear();
        splashScreenConfigIdentityScope.getIdentityScope().clear();
        splashLocalImageIdentityScope.getIdentityScope().clear();
        floatingAdExposeRecordIdentityScope.getIdentityScope().clear();
        channelFloatingAdExposeRecordIdentityScope.getIdentityScope().clear();
        ptrConfigIdentityScope.getIdentityScope().clear();
        blosoomConfigIdentityScope.getIdentityScope().clear();
        ptrImageConfigIdentityScope.getIdentityScope().clear();
    }

    public AdvertisementCardDao getAdvertisementCardDao() {
        return advertisementCardDao;
    }

    public AdDownloadFileDao getAdDownloadFileDao() {
        return adDownloadFileDao;
    }

    public SplashScreenConfigDao getSplashScreenConfigDao() {
        return splashScreenConfigDao;
    }

    public SplashLocalImageDao getSplashLocalImageDao() {
        return splashLocalImageDao;
    }

    public FloatingAdExposeRecordDao getFloatingAdExposeRecordDao() {
        return floatingAdExposeRecordDao;
    }

    public ChannelFloatingAdExposeRecordDao getChannelFloatingAdExposeRecordDao() {
        return channelFloatingAdExposeRecordDao;
    }

    public PTRConfigDao getPtrConfigDao() {
        return ptrConfigDao;
    }

    public BlosoomConfigDao getBlosoomConfigDao() {
        return blosoomConfigDao;
    }

    public PTRImageConfigDao getPtrImageConfigDao() {
        return ptrImageConfigDao;
    }

}
