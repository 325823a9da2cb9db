/*
 * Keeps a record of cached GIF files in a gif table (url, local path, last hit time) so that old
 * or missing files can be purged. findLocalCache answers lookups from the file system and
 * refreshes the row's hit time on a background task, and updateLastHitTime inserts or updates that
 * row. deleteOutdatedFiles, started on a background task by startDeleteOutdatedFiles, removes rows
 * and their files when they are over the count limit, unused for more than a day, or gone from
 * disk. The database is opened lazily and shared, and the three methods that read or write rows
 * each hold the write lock of one shared lock.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@NBSInstrumented
public class GifCache {
    private static final String TAG = GifCache.class.getSimpleName();
    /**
     * Opened on first use by getDatabase and reused afterwards; stays null while opening fails.
     */
    static SQLiteDatabase database = null;
    static SQLiteDatabase readDatabase = null;
    /**
     * Only the write lock is used, so it acts as a plain mutex that serializes cleanup, hit-time
     * updates and clearAll; each holder releases it on the early null-database return as well as
     * in finally.
     */
    static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Row count above which deleteOutdatedFiles marks the least recently hit entry for removal.
     */
    static int maxFileCount = 10;

    /**
     * Not synchronized itself; the callers in this class invoke it while holding the write lock,
     * which keeps two threads from opening the database at once. On SQLiteException the field
     * stays null and the next call tries again.
     */
    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            GifDatabaseHelper databaseHelper = new GifDatabaseHelper(ImageLoader.getContext());
            try {
                database = databaseHelper.getWritableDatabase();
            } catch (SQLiteException exp) {
                // database stays null
            }
        }
        return database;
    }

    /**
     * Projection for both queries; deleteOutdatedFiles looks columns up by name, so their order
     * here does not matter.
     */
    private static String[] columns = new String[] { "url",
            "local_path", "last_hit_time" };


    /**
     * The GIF and its cover share the name from ImageCache.buildFileName, and only the GIF gets
     * the .gif suffix, so both can live in the same directory.
     */
    public static String getGifFilePath(String url) {
        String filename = ImageCache.buildFileName(url, 0);
        return getCacheDir() + "/" + filename + ".gif";
    }
    public static String getCoverFilePath(String url) {
        String filename = ImageCache.buildFileName(url, 0);
        return getCacheDir() + "/" + filename;
    }

    public static String getCacheDir(){
        return ImageCache.getGifDir();
    }

    /**
     * Returns at once; the scan runs on an AsyncTask worker thread.
     */
    public static void startDeleteOutdatedFiles(){
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                deleteOutdatedFiles();
                return null;
            }
        };
        Void[] params = new Void[0];
        if(!(task instanceof AsyncTask)){
            task.execute(params);
        }else{
            NBSAsyncTaskInstrumentation.execute(task, params);
        }
    }

    static void deleteOutdatedFiles() {
        lock.writeLock().lock();
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            lock.writeLock().unlock();
            return;
        }

        Cursor cursor = null;
        try {
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("gif", columns, null, null, null,
                        null, "last_hit_time" + " ASC", null);
            }else{
                cursor = NBSSQLiteInstrumentation.query(db, "gif", columns, null, null, null,
                        null, "last_hit_time" + " ASC", null);
            }

            List<String> outDatedUrls = new ArrayList<>();

            // Rows come oldest hit first, so the first row is the least recently used entry.
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();

                // Only one row is taken here, whatever the excess: with 12 rows and a limit of 10,
                // the oldest row is marked and the other 11 are then judged only by age and file
                // presence.
                if (count > maxFileCount) {
                    LogUtils.d2(
                            TAG,
                            "Need delete local file since exceed MAX_FILE_COUNT "
                                    + maxFileCount);
                    final int columnIndex = cursor
                            .getColumnIndex("url");
                    String url = cursor.getString(columnIndex);
                    outDatedUrls.add(url);
                    // Moving past the marked row keeps the loop below from adding the same url a
                    // second time.
                    cursor.moveToNext();
                }

                // Rows last hit before this cut-off, one day back, are removed even when their
                // file still exists.
                long expireTime = getExpireTime();
                final int lastHitTimeColumn = cursor
                        .getColumnIndex("last_hit_time");
                final int urlColumn = cursor.getColumnIndex("url");
                final int localPathColumn = cursor
                        .getColumnIndex("local_path");
                while (!cursor.isAfterLast()) {

                    long lastHitTime = cursor.getLong(lastHitTimeColumn);
                    String url = cursor.getString(urlColumn);

                    if (lastHitTime < expireTime) {
                        LogUtils.d2(TAG, "Need delete " + url
                                + " since it's too old");
                        outDatedUrls.add(url);
                    } else {
                        // A row that is recent enough is still dropped when its file no longer
                        // exists on disk.
                        String localPath = cursor.getString(localPathColumn);
                        File f = new File(localPath);
                        if (!f.exists()) {
                            LogUtils.d2(TAG, "Need delete " + url
                                    + " since local file can't find");
                            outDatedUrls.add(url);
                        }
                    }

                    cursor.moveToNext();
                }
            }

            String whereClause = "url=?";

            for (String url : outDatedUrls) {
                if (!TextUtils.isEmpty(url)) {
                    int deleted = 0;
                    if(!(db instanceof SQLiteDatabase)){
                        deleted = db.delete("gif",
                                whereClause, new String[] { url });
                    }else{
                        deleted = NBSSQLiteInstrumentation.delete(db,"gif",
                                whereClause, new String[]{url});
                    }

                    // Files are deleted only when a row was actually removed, so a url whose row
                    // is already gone keeps its files.
                    if (deleted > 0) {
                        File file = new File(GifCache.getGifFilePath(url));
                        if (file.exists()){
                            file.delete();
                        }
                        File fileCover = new File(GifCache.getCoverFilePath(url));
                        if (fileCover.exists()){
                            fileCover.delete();
                        }
                    }
                    LogUtils.d2(TAG, "delete gif url : " + url + ", local gif file : " + GifCache.getGifFilePath(url)
                           + " local cover file : " + GifCache.findLocalCache(url));
                }
            }
        } catch (Exception e) {
            LogUtils.e2(TAG, "deleteOutdatedFile meet exception : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lock.writeLock().unlock();
        }
    }

    /**
     * Answers from the file system alone: the path is returned when the .gif file exists, and null
     * for an empty url or a missing file. A hit also schedules a background hit-time update, which
     * creates the row if none exists yet.
     */
    public static String findLocalCache(String url) {
        String localPath = null;

        if (!TextUtils.isEmpty(url)) {
            localPath = GifCache.getGifFilePath(url);
            if (new File(localPath).exists()) {
                updateLastHitTimeAsync(url, localPath);
                LogUtils.d2(TAG, "Find local cache file " + localPath
                        + " for url " + url);
            }else{
                localPath = null;
            }
        }

        return localPath;
    }

    /**
     * The two values are passed as task parameters and read back as params[0] and params[1] on the
     * worker thread.
     */
    public static void updateLastHitTimeAsync(final String url,
                                               final String localPath) {
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void , Void>(){
            @Override
            protected Void doInBackground(String ... params) {
                updateLastHitTime(params[0], params[1]);
                return null;
            }
        };
        String[] params = new String[] { url, localPath };
        if(!(task instanceof AsyncTask)){
            task.execute(params);
        }else{
            NBSAsyncTaskInstrumentation.execute(task, params);
        }
    }

    /**
     * Looks the url up first, then inserts a new row or updates the existing one, writing url,
     * path and the current time; the unique index on url keeps this at one row per url.
     */
    static void updateLastHitTime(String url, String localPath) {
        lock.writeLock().lock();
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            lock.writeLock().unlock();
            return;
        }

        Cursor cursor = null;
        try {
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.query("gif", columns, "url=?", new String[] { url },
                        null, null, null, null);
            }else{
                cursor = NBSSQLiteInstrumentation.query(db, "gif", columns, "url=?", new String[]{url},
                        null, null,  null, null);
            }

            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("local_path", localPath);
            values.put("last_hit_time", System.currentTimeMillis());
            String whereClause = "url=?";
            // An absent cursor, or one with no rows, means the url has no record yet.
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() <= 0) {
                LogUtils.d2(TAG, "insert DB record for url " +url);
                if(!(db instanceof SQLiteDatabase)){
                    db.insert("gif", null, values);
                }else{
                    NBSSQLiteInstrumentation.insert(db, "gif", null, values);
                }
            } else {
                LogUtils.d2(TAG,
                        "update last hit time " + System.currentTimeMillis()
                                + " for url " + url);
                if(!(db instanceof SQLiteDatabase)){
                    db.update("gif", values, whereClause, new String[] { url });
                }else{
                    NBSSQLiteInstrumentation.update(db, "gif", values, whereClause, new String[] { url } );
                }
            }
        } catch (Exception e) {
            LogUtils.e2(TAG, "updateLastHitTime meet exception : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns now minus one calendar day in milliseconds; the zero adds leave hour, minute and
     * second as they are, so a call at 15:30 gives 15:30 on the previous day.
     */
    public static long getExpireTime() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.add(Calendar.HOUR_OF_DAY, 0);
        calendar.add(Calendar.MINUTE, 0);
        calendar.add(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 删除所有记录
     */
    public static void clearAll() {
        lock.writeLock().lock();
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            lock.writeLock().unlock();
            return;
        }

        // Only rows are removed, and GIF and cover files on disk remain; holding the lock keeps
        // this from interleaving with a cleanup or hit-time update.
        try {
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("delete from gif");
            }else{
                NBSSQLiteInstrumentation.execSQL(db, "delete from gif");
            }
            LogUtils.d2(TAG, "clear all gif db");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }finally{
            lock.writeLock().unlock();
        }
    }
}
