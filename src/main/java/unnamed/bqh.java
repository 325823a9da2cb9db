package unnamed;

/**
 * greenDAO's AbstractDao under its obfuscated name, as the favorite DAOs extend it.
 */
public abstract class bqh<T, K> extends AbstractDao<T, K> {
    public bqh(DaoConfig config, DaoSession daoSession) {
        super(config, (AbstractDaoSession) daoSession);
    }
}
