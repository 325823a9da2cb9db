/*
 * Defines the ad database schema version and creates or drops all nine ad tables through their DAO
 * classes. AdOpenHelper creates the tables when the database file is first made, and
 * AdDevOpenHelper answers every version change by dropping and recreating them, which discards
 * stored rows. The constructor registers the same nine DAO classes, and newSession hands their
 * configs to an AdDaoSession.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.wellatro.ad.data.AdDownloadFileDao;
import com.wellatro.ad.data.AdvertisementCardDao;
import com.wellatro.ad.data.BlosoomConfigDao;
import com.wellatro.ad.data.ChannelFloatingAdExposeRecordDao;
import com.wellatro.ad.data.FloatingAdExposeRecordDao;
import com.wellatro.ad.data.PTRConfigDao;
import com.wellatro.ad.data.PTRImageConfigDao;
import com.wellatro.ad.data.SplashLocalImageDao;
import com.wellatro.ad.data.SplashScreenConfigDao;

public class AdDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to the base master; raising it makes SQLiteOpenHelper
     * call onUpgrade on existing databases, which with AdDevOpenHelper wipes all ad data.
     */
    public static final int SCHEMA_VERSION = 11;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // onCreate passes false here, since SQLiteOpenHelper runs it only for a newly created
        // database file.
        AdvertisementCardDao.createTable(db, ifNotExists);
        AdDownloadFileDao.createTable(db, ifNotExists);
        SplashScreenConfigDao.createTable(db, ifNotExists);
        SplashLocalImageDao.createTable(db, ifNotExists);
        FloatingAdExposeRecordDao.createTable(db, ifNotExists);
        ChannelFloatingAdExposeRecordDao.createTable(db, ifNotExists);
        PTRConfigDao.createTable(db, ifNotExists);
        BlosoomConfigDao.createTable(db, ifNotExists);
        PTRImageConfigDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // This list, the one in createAllTables and the registrations in the constructor must stay
        // in step; a DAO left out of one is never created, never dropped or never registered.
        AdvertisementCardDao.dropTable(db, ifExists);
        AdDownloadFileDao.dropTable(db, ifExists);
        SplashScreenConfigDao.dropTable(db, ifExists);
        SplashLocalImageDao.dropTable(db, ifExists);
        FloatingAdExposeRecordDao.dropTable(db, ifExists);
        ChannelFloatingAdExposeRecordDao.dropTable(db, ifExists);
        PTRConfigDao.dropTable(db, ifExists);
        BlosoomConfigDao.dropTable(db, ifExists);
        PTRImageConfigDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because it supplies only onCreate and leaves onUpgrade to subclasses.
     */
    public static abstract class AdOpenHelper extends SQLiteOpenHelper {

        public AdOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class AdDevOpenHelper extends AdOpenHelper {
        public AdDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passes true so tables absent from the old schema do not make the drop fail, then
            // rebuilds everything through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registered class gets an entry in daoConfigMap, which newSession passes on; the order
     * matches createAllTables.
     */
    public AdDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AdvertisementCardDao.class);
        registerDaoClass(AdDownloadFileDao.class);
        registerDaoClass(SplashScreenConfigDao.class);
        registerDaoClass(SplashLocalImageDao.class);
        registerDaoClass(FloatingAdExposeRecordDao.class);
        registerDaoClass(ChannelFloatingAdExposeRecordDao.class);
        registerDaoClass(PTRConfigDao.class);
        registerDaoClass(BlosoomConfigDao.class);
        registerDaoClass(PTRImageConfigDao.class);
    }

    /**
     * Each call builds a new session with its own identity scopes of the given type, all on the
     * same database.
     */
    public AdDaoSession newSession(IdentityScopeType type) {
        return new AdDaoSession(db, type, daoConfigMap);
    }

}
