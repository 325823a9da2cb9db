/*
 * Holds one DAO for each of the three favorite tables, all bound to the same database and to this
 * session. The constructor copies each DAO config from the master's map and gives the copy its own
 * identity scope of the requested type. It then builds the DAO on that copy and registers it under
 * its entity class. clear empties those scopes.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import com.wellatro.news.favorite.data.dao.FavoriteDao;
import com.wellatro.news.favorite.data.dao.FavoriteTagDao;
import com.wellatro.news.favorite.data.dao.TagDao;

import java.util.Map;

public class FavoriteDaoSession extends AbstractDaoSession {

    private final DaoConfig favoriteDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig favoriteTagDaoConfig;

    private final FavoriteDao favoriteDao;
    private final TagDao tagDao;
    private final FavoriteTagDao favoriteTagDao;

    public FavoriteDaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The map must contain all three DAO classes, which the FavoriteDaoMaster constructor
        // registers; cloning keeps each identity scope private to this session.
        favoriteDaoConfig = daoConfigMap.get(FavoriteDao.class).clone();
        favoriteDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        favoriteTagDaoConfig = daoConfigMap.get(FavoriteTagDao.class).clone();
        favoriteTagDaoConfig.initIdentityScope(type);

        favoriteDao = new FavoriteDao(favoriteDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        favoriteTagDao = new FavoriteTagDao(favoriteTagDaoConfig, this);

        // Lets the base session find the right DAO from an entity's class.
        registerDao(FavoriteEntity.class, favoriteDao);
        registerDao(TagEntity.class, tagDao);
        registerDao(FavoriteTagLink.class, favoriteTagDao);
    }
    
    /**
     * Drops cached entities so that later reads go back to the database.
     */
    public void clear() {
        favoriteDaoConfig.getIdentityScope().clear();
        tagDaoConfig.getIdentityScope().clear();
        favoriteTagDaoConfig.getIdentityScope().clear();
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public FavoriteTagDao getFavoriteTagDao() {
        return favoriteTagDao;
    }

}
