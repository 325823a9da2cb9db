/*
 * Opens the download task database once and hands out one shared DownloadEntityDao built on it.
 * The first open with a context runs onCreate to create the table, and a version change drops the
 * table and recreates it, so the stored tasks are lost. The method is synchronized, so two threads
 * never open the database at the same time.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellatro.yddownload.data.DownloadEntityDao;

/**
 * Lazily opened holder of YdDownloadManager's task table ("yddownload.db"). Returns null while the
 * download engine has no context or the database cannot be opened, so callers check.
 */
public class DaoProvider {
    private static DownloadEntityDao downloadEntityDao;

    public static synchronized DownloadEntityDao getDownloadEntityDao() {
        if (downloadEntityDao == null) {
            Context context = AppContexts.getContext();
            if (context == null) {
                return null;
            }
            try {
                SQLiteDatabase db = new SQLiteOpenHelper(context, "yddownload.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        DownloadEntityDao.createTable(db, false);
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        DownloadEntityDao.dropTable(db, true);
                        onCreate(db);
                    }
                }.getWritableDatabase();
                downloadEntityDao = new DownloadEntityDao(new DaoConfig(db, DownloadEntityDao.class), null);
            } catch (Exception e) {
                // The error is only printed: the field stays null, null is returned, and the next
                // call tries to open the database again.
                e.printStackTrace();
            }
        }
        return downloadEntityDao;
    }
}
