/*
 * Defines version 1 of the download database schema. createAllTables and dropAllTables delegate to
 * DownloadEntityDao. The open helpers build the tables when the database is first opened. The
 * master registers the DAO class so that newSession can pass its config map to a
 * DownloadDaoSession.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.wellatro.download.data.DownloadEntityDao;

public class DownloadDaoMaster extends AbstractDaoMaster {

    /**
     * Passes SCHEMA_VERSION to SQLiteOpenHelper, which calls onCreate for a new file and onUpgrade
     * when the stored version is lower; onUpgrade is left to subclasses.
     */
    public static abstract class DownloadOpenHelper extends SQLiteOpenHelper {
        public DownloadOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only on a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }

    /**
     * Drops all tables on upgrade.
     */
    public static class DownloadDevOpenHelper extends DownloadOpenHelper {
        public DownloadDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping every table and rebuilding it discards all stored download rows; for
            // example, going from 1 to 2 starts with an empty table.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DownloadEntityDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DownloadEntityDao.dropTable(db, ifExists);
    }

    public DownloadDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // DownloadDaoSession looks this entry up by DownloadEntityDao.class, so it must be
        // registered before newSession is called.
        registerDaoClass(DownloadEntityDao.class);
    }

    public DownloadDaoSession newSession(IdentityScopeType type) {
        return new DownloadDaoSession(db, type, daoConfigMap);
    }

}
