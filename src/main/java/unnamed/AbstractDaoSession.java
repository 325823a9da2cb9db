/*
 * Maps each entity class to the DAO registered for it, and keeps the database that the session
 * works on.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * greenDAO's AbstractDaoSession (moved here by the renamer): the DAOs of one database by entity
 * class.
 */
public abstract class AbstractDaoSession extends DaoSession {
    private final SQLiteDatabase db;
    private final Map<Class<?>, AbstractDao<?, ?>> entityToDao = new HashMap<Class<?>, AbstractDao<?, ?>>();

    public AbstractDaoSession(SQLiteDatabase db) {
        this.db = db;
    }

    protected void registerDao(Class<?> entityClass, AbstractDao<?, ?> dao) {
        // Keys match by exact Class, so a subclass of an entity finds nothing; a second
        // registration for a class replaces the first.
        entityToDao.put(entityClass, dao);
    }

    /** The DAO of the entity class, or null when none is registered for it. */
    public AbstractDao<?, ?> getDao(Class<?> entityClass) {
        return entityToDao.get(entityClass);
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }
}
