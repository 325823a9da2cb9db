package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * greenDAO's AbstractDaoMaster (moved here by the renamer): the database and one DaoConfig per
 * registered DAO class. Subclasses read the fields by the greenDAO names (db, daoConfigMap) or the
 * obfuscated ones (a, c).
 */
public abstract class AbstractDaoMaster {
    protected final SQLiteDatabase db;
    protected final SQLiteDatabase a;
    protected final int schemaVersion;
    protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap;
    protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> c;

    public AbstractDaoMaster(SQLiteDatabase db, int schemaVersion) {
        this.db = db;
        this.a = db;
        this.schemaVersion = schemaVersion;
        this.daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
        this.c = daoConfigMap;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void registerDaoClass(Class<? extends AbstractDao> daoClass) {
        daoConfigMap.put((Class<? extends AbstractDao<?, ?>>) (Class) daoClass, new DaoConfig(db, daoClass));
    }

    @SuppressWarnings("rawtypes")
    protected void a(Class<? extends AbstractDao> daoClass) {
        registerDaoClass(daoClass);
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }
}
