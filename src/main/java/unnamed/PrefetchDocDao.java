/*
 * Stores prefetched news items in the prefetch_docs table and moves each row through content,
 * image and read stages using the has_content, has_image and is_read flags. saveAll inserts rows
 * with has_content 0, and queryWithoutContent finds them until markContentReady sets it. Rows
 * still at has_image 0 then appear in queryWithoutImage until markImageReady runs. Rows with both
 * flags at 1 and is_read 0 come from queryReadyUnread, and markRead moves them to queryRead. Each
 * method gets its database from DocStore and does nothing, or returns null, empty or true, when
 * that is null. SQL errors are printed and swallowed, never rethrown.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NBSInstrumented
public class PrefetchDocDao {

    private static final String TAG = PrefetchDocDao.class.getSimpleName();

    /**
     * Column order fixes the indexes readDoc reads by, from 0 for docid to 11 for image_urls, so
     * reordering here means changing readDoc too; the last four columns are selected but not read
     * back.
     */
    private static String[] columns = new String[]{
            "docid", "comment_count", "title", "date", "source",
            "like_count", "is_like", "image", "mediaType", "url",
            "dtype", "image_urls", "has_content", "has_image",
            "is_read", "_id"
    };

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private PrefetchDocDao() {
    }

    /**
     * Removes every row whatever its stage; a SQLiteException is printed and ignored.
     */
    public static void clearAll() {
        SQLiteDatabase db = DocStore.getWritableDb();
        if (db != null) {
            try {
                String sql = "delete from prefetch_docs";

                NBSSQLiteInstrumentation.execSQL(db, sql);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveAll(List<NewsItem2> docs) {
        // Null or empty lists return before any database access.
        if (docs == null || docs.isEmpty()) {
            return;
        }

        SQLiteDatabase db = DocStore.getWritableDb();
        if (db != null) {
            try {
                db.beginTransaction();
                try {
                db.setTransactionSuccessful();
                for (NewsItem2 item : docs) {
                    // Only items with status 0 are stored; all others are skipped without notice.
                    if (item.status == 0) {
                        ContentValues values = new ContentValues();
                        values.put("docid", item.docId);
                        values.put("title", item.title);
                        values.put("comment_count", item.commentCount);
                        values.put("date", item.date);
                        values.put("source", item.source);
                        values.put("image", item.image);
                        values.put("like_count", item.likeCount);
                        values.put("is_like", item.isLike);
                        values.put("mediaType", item.mediaType);
                        values.put("url", item.url);
                        values.put("dtype", item.dtype);
                        // New rows start without content, so queryWithoutContent will return them.
                        values.put("has_content", 0);
                        // A doc with an image starts at has_image 0 and waits in
                        // queryWithoutImage; a doc without one is set to 1 at once, so it reaches
                        // queryReadyUnread after its content alone.
                        if (!TextUtils.isEmpty(item.image)) {
                            values.put("has_image", 0);

                            if (item.imageUrls != null) {
                                // URLs are joined with a trailing comma, so [a, b] becomes "a,b,";
                                // readDoc drops the empty pieces when it splits the string.
                                StringBuilder sb = new StringBuilder();
                                for (String url : item.imageUrls) {
                                    sb.append(url).append(",");
                                }
                                String imageUrls = sb.toString();
                                values.put("image_urls", imageUrls);
                            }
                        } else {
                            values.put("has_image", 1);
                        }
                        values.put("is_read", 0);

                        // Where the insert would break a unique constraint, SQLite replaces the
                        // old row, which resets its progress flags to the values set above.
                        NBSSQLiteInstrumentation.replace(db, "prefetch_docs", null, values);
                    }
                }
                } finally {
                    // Runs even when the loop throws, so the transaction is always ended; the
                    // outer catch then prints the exception.
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the row under the cursor without moving it; returns null when the cursor is null,
     * closed, before the first row or after the last.
     */
    public static NewsItem2 readDoc(Cursor cursor) {
        NewsItem2 item = null;
        if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst() && !cursor.isClosed()) {
            item = new NewsItem2();

            item.docId = cursor.getString(0);
            item.commentCount = cursor.getInt(1);
            item.title = cursor.getString(2);
            item.date = cursor.getString(3);
            item.source = cursor.getString(4);
            item.likeCount = cursor.getInt(5);
            // is_like counts as true only for the integer 1; any other value reads as false.
            item.isLike = cursor.getInt(6) == 1;
            item.image = cursor.getString(7);
            item.mediaType = cursor.getInt(8);
            item.url = cursor.getString(9);
            item.dtype = cursor.getInt(10);

            String imageUrls = cursor.getString(11);
            // Empty pieces are filtered out, so "a,,b," gives a and b; imageUrls stays unset when
            // nothing remains.
            if (!TextUtils.isEmpty(imageUrls)) {
                String[] url = imageUrls.split(",");
                ArrayList<String> imageList = new ArrayList<>();
                for (String u : url) {
                    if (!TextUtils.isEmpty(u)) {
                        imageList.add(u);
                    }
                }
                if (!imageList.isEmpty()) {
                    item.imageUrls = imageList;
                }
            }

            // dtype is kept only when it is 1 or 3; any other value, such as 2, becomes 0.
            if (item.dtype != 1 && item.dtype != 3) {
                item.dtype = 0;
            }
        }
        return item;
    }

    /**
     * Reads from the first row up to max rows, then closes the cursor unless it was null or
     * already closed. It returns an immutable empty list when the cursor is null, closed or has no
     * rows. With rows present and max at 0 or below, it returns an empty ArrayList. For example,
     * five rows with max 3 yield three items.
     */
    public static List<NewsItem2> readDocs(Cursor cursor, int max) {
        List<NewsItem2> items = Collections.emptyList();
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                items = new ArrayList<>();
                while (max > 0 && !cursor.isAfterLast()) {
                    NewsItem2 item = readDoc(cursor);
                    if (item != null) {
                        items.add(item);
                    }
                    // max counts rows visited, so a row that readDoc turns down still uses up one
                    // slot.
                    max--;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return items;
    }

    /**
     * Returns an open cursor over rows still lacking content, or null when there is no database;
     * the caller must close it, as readDocs does.
     */
    public static Cursor queryWithoutContent() {
        Cursor cursor = null;

        SQLiteDatabase db = DocStore.getReadableDb();
        if (db != null) {
            cursor = NBSSQLiteInstrumentation.query(db,
                    "prefetch_docs",
                    columns,
                    "has_content = 0",
                    null, null, null, null);
        }
        return cursor;
    }

    public static List<NewsItem2> getWithoutContent(int max) {
        Cursor cursor = queryWithoutContent();
        return readDocs(cursor, max);
    }

    /**
     * Only rows whose content is ready are offered for image fetching, so image work follows
     * content work.
     */
    public static Cursor queryWithoutImage() {
        Cursor cursor = null;

        SQLiteDatabase db = DocStore.getReadableDb();
        if (db != null) {
            cursor = NBSSQLiteInstrumentation.query(db,
                    "prefetch_docs",
                    columns,
                    "has_image = 0 AND has_content = 1",
                    null, null, null, null);
        }
        return cursor;
    }

    public static List<NewsItem2> getWithoutImage(int max) {
        Cursor cursor = queryWithoutImage();
        return readDocs(cursor, max);
    }

    public static Cursor queryRead() {
        Cursor cursor = null;

        SQLiteDatabase db = DocStore.getReadableDb();
        if (db != null) {
            cursor = NBSSQLiteInstrumentation.query(db,
                    "prefetch_docs",
                    columns,
                    "is_read = 1",
                    null, null, null, null);
        }
        return cursor;
    }

    /**
     * Integer.MAX_VALUE lets readDocs read every row marked read, with no limit.
     */
    public static List<NewsItem2> getRead() {
        Cursor cursor = queryRead();
        return readDocs(cursor, Integer.MAX_VALUE);
    }

    // true when no doc is still missing its content or image
    public static boolean isAllComplete() {
        // Starts true, so a missing database reports complete.
        boolean empty = true;
        SQLiteDatabase db = DocStore.getReadableDb();
        if (db != null) {
            Cursor cursor = NBSSQLiteInstrumentation.query(db,
                    "prefetch_docs", columns, "has_content = 0 OR has_image = 0",
                    null, null, null, null);
            if (cursor != null && !cursor.isClosed()) {
                // Any matching row makes moveToFirst succeed and the result false.
                empty = !cursor.moveToFirst();
                cursor.close();
            }
        }
        return empty;
    }

    /**
     * Rows here have passed both fetch stages, including docs without images, which saveAll set to
     * has_image 1 from the start.
     */
    public static Cursor queryReadyUnread() {
        Cursor cursor = null;

        SQLiteDatabase db = DocStore.getReadableDb();
        if (db != null) {
            cursor = NBSSQLiteInstrumentation.query(db,
                    "prefetch_docs",
                    columns,
                    "has_content = 1 AND has_image = 1 AND is_read = 0",
                    null, null, null, null);
        }
        return cursor;
    }

    public static List<NewsItem2> getReadyUnread(int max) {
        Cursor c = queryReadyUnread();
        return readDocs(c, max);
    }

    /**
     * Checks for at least one ready unread row without reading it; returns false when there is no
     * database.
     */
    public static boolean hasReadyUnread() {
        boolean result = false;
        Cursor c = queryReadyUnread();
        if (c != null && !c.isClosed()) {
            result = c.moveToFirst();
            c.close();
        }
        return result;
    }

    public static void markRead(String docId) {
        SQLiteDatabase db = DocStore.getWritableDb();
        if (db != null) {
            // docId is bound as an argument; when it matches no row, nothing changes and no error
            // is raised.
            String sql = "UPDATE prefetch_docs SET is_read = 1 WHERE docid = ?";
            try {
                NBSSQLiteInstrumentation.execSQL(db, sql, new Object[]{docId});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves a doc from the content stage to the image stage, or straight to ready when saveAll
     * already set has_image 1.
     */
    public static void markContentReady(String docId) {
        SQLiteDatabase db = DocStore.getWritableDb();
        if (db != null) {
            String sql = "UPDATE prefetch_docs SET has_content = 1 WHERE docid = ?";
            try {
                NBSSQLiteInstrumentation.execSQL(db, sql, new Object[]{docId});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Last fetch step; once has_content is also 1, the doc appears in queryReadyUnread.
     */
    public static void markImageReady(String docId) {
        SQLiteDatabase db = DocStore.getWritableDb();
        if (db != null) {
            String sql = "UPDATE prefetch_docs SET has_image = 1 WHERE docid = ?";
            try {
                NBSSQLiteInstrumentation.execSQL(db, sql, new Object[]{docId});
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one statement per doc with no transaction, so a failure on one doc is printed and the
     * rest still run.
     */
    public static void deleteDocs(List<NewsItem2> docs) {
        if (docs == null || docs.isEmpty()) {
            return;
        }

        SQLiteDatabase db = DocStore.getWritableDb();
        if (db != null) {
            for (NewsItem2 doc : docs) {
                String docId = doc.docId;
                try {
                    String sql = String.format("DELETE FROM %s WHERE %s = ?",
                            "prefetch_docs",
                            "docid");
                    NBSSQLiteInstrumentation.execSQL(db, sql, new Object[]{docId});
                } catch (SQLiteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
