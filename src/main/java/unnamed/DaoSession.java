package unnamed;

/**
 * greenDAO's session type as the favorite DAOs take it. Every instance is an
 * {@link AbstractDaoSession}.
 */
public abstract class DaoSession {
}
