/*
 * Holds one SQLite database and its schema version, and builds one DaoConfig for each DAO class a
 * subclass registers, keyed by that class, so later lookups by DAO class find a config bound to
 * this same database.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * greenDAO's AbstractDaoMaster (moved here by the renamer): the database and one DaoConfig per
 * registered DAO class.
 */
public abstract class AbstractDaoMaster {
    protected final SQLiteDatabase db;
    protected final int schemaVersion;
    protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap;

    public AbstractDaoMaster(SQLiteDatabase db, int schemaVersion) {
        this.db = db;
        this.schemaVersion = schemaVersion;
        this.daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void registerDaoClass(Class<? extends AbstractDao> daoClass) {
        // The cast through raw Class is needed to store a raw DAO class under the wildcard key
        // type; registering the same class again replaces its config with a new one.
        daoConfigMap.put((Class<? extends AbstractDao<?, ?>>) (Class) daoClass, new DaoConfig(db, daoClass));
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }
}
