/*
 * Installs the city database by copying a prebuilt city.db and its journal from the app assets
 * into the databases directory. The constructor reads the stored user version. When that version
 * differs from DB_VERSION, it copies the assets and stamps the version before any connection
 * opens, so SQLiteOpenHelper later finds a matching version and skips onCreate and onUpgrade. When
 * those callbacks do run, they and onDowngrade repeat the same copy.
 */
package unnamed;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CityDbHelper extends SQLiteOpenHelper {

    private final static String TAG = CityDbHelper.class.getSimpleName();
    /**
     * Raising this number makes existing installs recopy the assets the next time the helper is
     * constructed.
     */
    private final static int DB_VERSION = 4;
    private Application application;

    public CityDbHelper(Application application) {
        super(application.getApplicationContext(), "city.db", null, DB_VERSION);
        this.application = application;
        // Copy before the helper opens a connection, so no connection holds the replaced file.
        if (storedVersion() != DB_VERSION) {
            // The databases directory may not exist yet on a fresh install, and FileOutputStream
            // cannot create it.
            application.getDatabasePath("city.db").getParentFile().mkdirs();
            // onCreate never reads its argument, so passing null is allowed here.
            onCreate(null);
            stampVersion();
        }
    }

    /**
     * Returns -1 for a missing or unopenable file, which never equals DB_VERSION and so forces a
     * copy; a stored 3 against 4 does the same.
     */
    private int storedVersion() {
        File fileDb = application.getDatabasePath("city.db");
        if (!fileDb.exists()) {
            return -1;
        }
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(fileDb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            return db.getVersion();
        } catch (Exception e) {
            return -1;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private void stampVersion() {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(application.getDatabasePath("city.db").getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            // Without this stamp, a copied file whose own version differs from DB_VERSION would be
            // recopied on every construction.
            db.setVersion(DB_VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        InputStream inDb = null;
        InputStream inJournal = null;
        FileOutputStream fosDb = null;
        FileOutputStream fosJournal = null;
        
        try {
            inDb = application.getAssets().open("city.db");
            inJournal = application.getAssets().open("city.db-journal");
            
            File fileDb = application.getDatabasePath("city.db");
            
            LogUtils.e2(TAG, "******* goning to copy city db");
            
            if (fileDb.exists()) {
                fileDb.delete();
            }
            
            fosDb = new FileOutputStream(fileDb);
            int len = 0;
            byte[] buffer = new byte[1024*4];
            while ((len = inDb.read(buffer)) != -1) {
                fosDb.write(buffer, 0, len);
            }
            fosDb.flush();
            
            // The journal is placed beside the database as city.db-journal, the name SQLite uses
            // for its rollback journal.
            String jouralFilePath = fileDb.getAbsolutePath() + "-" + "journal";
            File fileJournal = new File(jouralFilePath);
            if (fileJournal.exists()) {
                fileJournal.delete();
            }
            
            fosJournal = new FileOutputStream(fileJournal);
            while ((len = inJournal.read(buffer)) != -1) {
                fosJournal.write(buffer, 0, len);
            }
            fosJournal.flush();
            
        } catch (Exception e) {
            // Errors such as a missing asset are printed and not rethrown, so the constructor
            // still goes on to stampVersion.
            e.printStackTrace();
        } finally {
            try {
                if (inDb != null) {
                    inDb.close();
                }
                if (inJournal != null) {
                    inJournal.close();
                }
                if (fosDb != null) {
                    fosDb.close();
                }
                if (fosJournal != null) {
                    fosJournal.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Recopies the whole file instead of migrating it, so any rows written locally are
        // replaced.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
