/*
 * Caches image bytes in a SQLite "image" table keyed by hash, and keeps a 500-entry in-memory
 * LruCache of hashes known to be stored there. The database handles are opened lazily and shared
 * statically. Every write method holds the write lock of one shared ReentrantReadWriteLock, and
 * hasImage and loadImage hold its read lock. A disk I/O error during save, lookup or load closes
 * both handles, so the next getter call reopens them. hasImage fills the memory cache, while
 * deleteImage and clearAll remove entries from it before changing the table.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.LruCache;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.concurrent.locks.ReentrantReadWriteLock;

@NBSInstrumented
public class ImageCacheDb {
    private static final String TAG = ImageCacheDb.class.getSimpleName();
    /**
     * Null means the handle will be opened on next use: getWritableDb sets it and closeDatabases
     * resets it.
     */
    static SQLiteDatabase writableDb = null;
    static SQLiteDatabase readableDb = null;
    /**
     * The read lock lets hasImage and loadImage run together; the write lock makes every writer
     * exclusive.
     */
    static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * sizeOf is not overridden, so each entry counts as 1 and at most 500 hashes are kept before
     * the least recently used one is evicted.
     */
    public static LruCache<String, Object> memoryCache = new LruCache<>(500);
    // Shared value stored in memoryCache; only the presence of a key matters
    private static Object cachePlaceholder = new Object();

    public static SQLiteDatabase getWritableDb() {
        // If opening throws SQLiteException the field stays null, so callers must handle a null
        // return and the next call tries again.
        if(writableDb == null) {
            ImageDatabaseHelper dbHelper = new ImageDatabaseHelper(ImageLoader.getContext());
            try {
                writableDb = dbHelper .getWritableDatabase();
            } catch(SQLiteException ex){
            }
        }
        return writableDb;
    }
    public static SQLiteDatabase getReadableDb() {
        if(readableDb == null) {
            ImageDatabaseHelper dbHelper = new ImageDatabaseHelper(ImageLoader.getContext());
            try {
                readableDb = dbHelper .getReadableDatabase();
            } catch(SQLiteException ex){
            }
        }
        return readableDb;
    }
    /**
     * Fields are nulled after closing so the getters reopen fresh handles; this method takes no
     * lock and is called from inside locked sections.
     */
    public static void closeDatabases() {
        if (writableDb != null) {
            writableDb.close();
            writableDb = null;
        }
        if(readableDb != null) {
            readableDb.close();
            readableDb = null;
        }
    }
    public static void clearAll() {
        // The memory index is cleared even when the database cannot be opened below.
        memoryCache.evictAll();
        lock.writeLock().lock();
        SQLiteDatabase db = getWritableDb();
        // The early return must release the write lock too, or every later reader and writer would
        // block.
        if (db == null) {
            lock.writeLock().unlock();
            return;
        } else {
            try {
                // db is declared SQLiteDatabase, so this check is false for any non-null db and
                // the statement always goes through the instrumentation wrapper; the same pattern
                // recurs in every method.
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL("delete from image");
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, "delete from image");
                }
            } catch (SQLiteException ex) {
                ex.printStackTrace();
            }
            lock.writeLock().unlock();
        }
    }
    /**
     * A null array is ignored; saving does not mark the hash in memoryCache, but a later hasImage
     * that finds the row will.
     */
    public static void saveImage(String hash, byte[] imageData) {
        if(imageData == null){
            return;
        }
        lock.writeLock().lock();
        SQLiteDatabase db = getWritableDb();
        if (db == null) {
            lock.writeLock().unlock();
            return;
        } else {
            ContentValues values = new ContentValues();
            values.put("image_hash", hash);
            // size holds the byte count, and date holds the save time in milliseconds, which
            // deleteOlderThan compares against.
            values.put("size", imageData.length);
            values.put("data", imageData);
            values.put("date", System.currentTimeMillis());
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    // replace inserts the row or, on a uniqueness conflict, replaces the
                    // conflicting row.
                    db.replace("image", null, values);
                } else {
                    NBSSQLiteInstrumentation.replace(db, "image", null, values);
                }
            }
            catch (Exception ex) {
                // Only a disk I/O error resets the handles; any other failure is swallowed and the
                // image is simply not stored.
                if(ex instanceof SQLiteDiskIOException){
                    closeDatabases();
                }
            }
            lock.writeLock().unlock();
        }
    }
    /**
     * Checks memory first; on a database check the hash is then recorded in memory only when a
     * row was found.
     */
    public static boolean hasImage(final String hash) {
        if(isCachedInMemory(hash)){
            return true;
        }
        boolean result = false;
        // A null or empty hash returns false without touching the database or the lock.
        if(!TextUtils.isEmpty(hash)) {
            lock.readLock().lock();
            SQLiteDatabase db = getReadableDb();
            Cursor cursor = null;
            if (db != null) {
                try {
                    if (!(db instanceof SQLiteDatabase)) {
                        cursor = db.rawQuery("select count(*) from image where image_hash = ?",
                                new String[]{hash});
                    } else {
                        cursor = NBSSQLiteInstrumentation.rawQuery(db, "select count(*) from image where image_hash = ?",
                                new String[]{hash});
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        // count(*) always yields exactly one row, so the result is true when at
                        // least one stored row has this hash.
                        result = cursor.getInt(0) > 0;
                    } else {
                        result = false;
                    }
                } catch (Exception ex) {
                    if(ex instanceof SQLiteDiskIOException){
                        closeDatabases();
                    }
                    result= false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                result= false;
            }
            // The read lock is released before markCached because LruCache synchronizes its own
            // operations.
            lock .readLock().unlock();
            if (result) {
                markCached(hash);
            }
        }
        return result;
    }
    /**
     * Empty ids are ignored; the stored value is the shared placeholder.
     */
    public static void markCached(String id) {
        if (!TextUtils.isEmpty(id)) {
            memoryCache.put(id, cachePlaceholder);
        }
    }
    public static boolean isCachedInMemory(String id) {
        return !TextUtils.isEmpty(id) && memoryCache.get(id) != null;
    }
    public static void deleteImage(String hash) {
        if (!TextUtils.isEmpty(hash)) {
            // The memory entry goes first so a concurrent hasImage cannot answer true from memory
            // for a row being deleted.
            memoryCache.remove(hash);
            lock.writeLock().lock();
            SQLiteDatabase db = getWritableDb();
            if (db != null) {
                Cursor cursor = null;
                try {
                    if (!(db instanceof SQLiteDatabase)) {
                        cursor = db.rawQuery("delete from image where image_hash = ?", new String[]{hash});
                    } else {
                        cursor = NBSSQLiteInstrumentation.rawQuery(db, "delete from image where image_hash = ?", new String[]{hash});
                    }
                    if (cursor != null) {
                        // A rawQuery statement runs only when the cursor is first stepped, so this
                        // move is what actually executes the delete.
                        cursor.moveToFirst();
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            lock.writeLock().unlock();
        }
    }
    /**
     * Returns the blob of the first matching row, or null when the id is empty, the database is
     * unavailable, no row matches or the query fails.
     */
    public static byte[] loadImage(final String id) {
        byte[] result = null;
        if(!TextUtils.isEmpty(id)) {
            lock.readLock().lock();
            SQLiteDatabase db = getReadableDb();
            Cursor cursor = null;
            if (db != null) {
                try {
                    if (!(db instanceof SQLiteDatabase)) {
                        cursor = db.query("image", new String[]{"data"}, "image_hash= ?",
                                new String[] { id }, null, null, null);
                    } else {
                        cursor = NBSSQLiteInstrumentation.query(db, "image", new String[]{"data"}, "image_hash= ?",
                                new String[]{id}, null, null, null);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getBlob(0);
                    }
                } catch (Exception ex) {
                    if(ex instanceof SQLiteDiskIOException){
                        closeDatabases();
                    }
                    result = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                result = null;
            }
            lock.readLock().unlock();
        }
        return result;
    }
    /**
     * Days below 1 are raised to 1; for days = 7 the cutoff is now minus 604,800,000 ms, and rows
     * with an older date are removed.
     */
    public static void deleteOlderThan(int days) {
        if (days < 1) {
            days = 1;
        }
        long dateInMs = System.currentTimeMillis() - (days * 24 * 3600 * 1000L);
        String query = "delete from image where date < " + dateInMs + ";";
        SQLiteDatabase db = getWritableDb();
        if (db != null) {
            lock.writeLock().lock();
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(query);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, query);
                }
            }catch (Exception e){

            }
            lock.writeLock().unlock();
        }
    }
}
