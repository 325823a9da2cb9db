package unnamed;

/**
 * greenDAO's AbstractDao under its obfuscated name, as the favorite DAOs extend it.
 */
public abstract class bqh<T, K> extends AbstractDao<T, K> {
    public bqh(bqs config, DaoSession daoSession) {
        super((DaoConfig) config, (AbstractDaoSession) daoSession);
    }
}
