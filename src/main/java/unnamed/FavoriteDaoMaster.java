/*
 * Defines the favorites database schema at version 1 with three DAO tables (favorites, tags and
 * the links between them) and builds sessions over it. The static create and drop methods run each
 * DAO's table statement in turn. The open helpers call them when SQLite creates or upgrades the
 * file. The constructor registers the same three DAO classes, so newSession can hand their configs
 * to a FavoriteDaoSession.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.wellatro.news.favorite.data.dao.FavoriteDao;
import com.wellatro.news.favorite.data.dao.FavoriteTagDao;
import com.wellatro.news.favorite.data.dao.TagDao;

public class FavoriteDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes an existing database file go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        FavoriteDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        FavoriteTagDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        FavoriteDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        FavoriteTagDao.dropTable(db, ifExists);
    }

    public static abstract class DatabaseOpenHelper extends SQLiteOpenHelper {
        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // The file is new at this point, so tables are created without an IF NOT EXISTS guard.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every stored favorite and tag is lost on upgrade; the IF EXISTS form lets the drop
            // go through even when a table is absent.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public FavoriteDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(FavoriteTagDao.class);
    }

    public FavoriteDaoSession newSession(IdentityScopeType type) {
        // The new session shares this master's database and config map and copies the configs it
        // needs.
        return new FavoriteDaoSession(db, type, daoConfigMap);
    }

}
