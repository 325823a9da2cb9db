/*
 * Stores news documents and related user state in a local SQLite database through static methods
 * that share one lazily opened writable handle and one readable handle. init must run first,
 * because checkInitialized throws until the context is set. Each public operation fetches its
 * handle through getWritableDb or getReadableDb, returns early when that handle is null, and
 * catches and prints most exceptions so callers see null, false, -1 or an empty result. Article
 * bodies go to doc_content as gzip blobs, and reading history to history_docs. The purge methods
 * cap the size of those tables and doc_meta, and comment and reply likes are cached in memory per
 * document or comment.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * All members are static, so every caller shares the same database handles and the same in-memory
 * like caches.
 */
@NBSInstrumented
public class DocStore {
    private static final String tag = DocStore.class.getSimpleName();
    /**
     * Stays null until init runs, and checkInitialized treats null as "not started".
     */
    private static Context context;

    /**
     * Must be called before any database accessor; otherwise getWritableDb and getReadableDb throw
     * IllegalStateException.
     */
    public static void init() {
        context = CommonBusinessModule.getInstance().getContext();
    }

    /**
     * Guard shared by both database getters, so any method that touches the database fails fast
     * before init.
     */
    private static void checkInitialized() {
        if (context == null)
            throw new IllegalStateException("Application is null, Have to call start first");
    }

    /**
     * Cached writable handle, opened on first use and cleared by closeDatabases so that the next
     * getter call opens a new one.
     */
    static SQLiteDatabase writableDb = null;

    /**
     * Opens the database once through a new helper and reuses that handle afterwards. If opening
     * throws SQLiteException, the error is logged, the field stays null and null is returned, so
     * the next call tries again; callers check for null and skip their work.
     */
    public static SQLiteDatabase getWritableDb() {
        checkInitialized();
        if (writableDb == null) {
            HipuDatabaseHelper helper = new HipuDatabaseHelper(context);
            try {
                writableDb = helper.getWritableDatabase();

            } catch (SQLiteException e) {
                LogUtils.e2(tag, e.getMessage() + "");
            }
        }

        return writableDb;
    }

    /**
     * Cached readable handle, kept apart from writableDb and also reset by closeDatabases.
     */
    static SQLiteDatabase readableDb = null;

    /**
     * Same lazy open-once pattern as getWritableDb, using its own helper and getReadableDatabase;
     * returns null after a logged SQLiteException so the next call retries.
     */
    public static SQLiteDatabase getReadableDb() {
        checkInitialized();
        if (readableDb == null) {
            HipuDatabaseHelper helper = new HipuDatabaseHelper(context);
            try {
                readableDb = helper.getReadableDatabase();

            } catch (SQLiteException e) {
                LogUtils.e2(tag, e.getMessage() + "");
            }
        }
        return readableDb;
    }

    /**
     * Nulling each field after closing it is what lets the getters reopen later instead of handing
     * out a closed handle.
     */
    public static void closeDatabases() {
        if (writableDb != null) {
            writableDb.close();
            writableDb = null;
        }
        if (readableDb != null) {
            readableDb.close();
            readableDb = null;
        }
    }

    /**
     * Runs the three size caps in order: content, meta, history. Each purge fetches the handle
     * again and returns on its own failure, so one failing does not stop the others.
     */
    public static void purgeExpired() {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        purgeDocContent();
        purgeDocMeta();
        purgeHistoryDocs();
    }

    /**
     * Caps doc_content by row count, using the id from the first row returned. Example: 10500 rows
     * with a first id of 200 give toId = 10500 - 10000 + 200 = 700, and the delete removes ids
     * below 700, which is 500 rows when the ids are contiguous.
     */
    private static void purgeDocContent() {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;
        Cursor cursor = null;
        try {
            String[] cols = {"_id"};
            cursor = NBSSQLiteInstrumentation.query(db, "doc_content",cols, null, null, null,
                    null, null);
            if (cursor == null || cursor.isClosed()) {
                return;
            }


            // An empty table has no first row, so nothing is purged.
            if (!cursor.moveToFirst())
                return;

            long recordCount = cursor.getCount();
            long firstRecID = cursor.getInt(0);

            LogUtils.d2(tag, "in purge news: record count:" + recordCount + "   first record Id=" + firstRecID);

            // keep at most the newest 10000 records
            if (recordCount > 10000) {
                long toId = recordCount - 10000 + firstRecID;
                if (toId > 1) {
                    // toId is a long computed here, not a caller's string, so it is appended to
                    // the SQL text instead of bound as an argument.
                    String sql = "delete from doc_content where _id < " + toId;
                    NBSSQLiteInstrumentation.execSQL(db,sql);
                }
            }

        } catch (SQLiteException e) {
            e.printStackTrace();

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Reads the id of the last row returned and uses it to derive a cutoff for doc_meta. Example:
     * 2100 rows with a last id of 2500 give a cutoff of 2470, so rows with ids below 2470 are
     * deleted; with 1500 rows nothing is deleted.
     */
    private static void purgeDocMeta() {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;
        Cursor cursor = null;
        try {
            String[] cols = {"_id"};
            cursor = NBSSQLiteInstrumentation.query(db, "doc_meta",cols, null, null, null,
                    null, null);
            if (cursor == null || cursor.isClosed())
                return;

            if (!cursor.moveToLast())
                return;

            long recordCount = cursor.getCount();
            long lastRecId = cursor.getInt(0);

            // The 30 is subtracted only while the result stays positive. A last id of 20 keeps the
            // cutoff at 20, and a last id of 31 gives 1.
            if (lastRecId - 30 > 0) {
                lastRecId = lastRecId - 30;
            }


            LogUtils.d2(tag, "in purge news: record count:" + recordCount + "   last record Id=" + lastRecId);

            // The delete below runs only when more than 2000 rows exist. It targets doc_meta,
            // using a cutoff taken from doc_meta ids.
            if (recordCount > 2000) {

                String sql = "delete from doc_meta where _id < ?";
                NBSSQLiteInstrumentation.execSQL(db,sql, new Object[]{lastRecId});
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Saves one gzip-compressed JSON body per docid, and does nothing for a null or empty id or
     * body. The existence lookup runs first; if that lookup throws, the method returns without
     * writing.
     */
    public static void saveDocContent(String docId, String json) {
        if (TextUtils.isEmpty(docId) || TextUtils.isEmpty(json))
            return;

        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        boolean contentExists = false;
        String[] columns = {BaseColumns._ID,};

        Cursor cursor = null;

        try {
            String[] whereArgs = {docId};
            cursor = NBSSQLiteInstrumentation.query(db,"doc_content", columns, "docid= ?", whereArgs, null,
                    null, null);

            // A null cursor counts as "no row", so the insert path is taken.
            if (cursor != null)
                contentExists = cursor.moveToFirst();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Only full_json_content is set on the update path, so columns such as web_content and
        // extend1 in an existing row keep their values.
        ContentValues values = new ContentValues();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            // getBytes() uses the platform default charset, which is UTF-8 on Android;
            // getDocContent decodes with UTF-8 to match.
            gos.write(json.getBytes());
            // Closing the gzip stream writes its trailer. It must happen before toByteArray, or
            // the stored blob is cut short and GZIPInputStream fails on reading it back.
            gos.close();

            values.put("full_json_content", baos.toByteArray());

            if (contentExists) {
                String where = "docid= ?";
                String[] whereArgs = {docId};
                NBSSQLiteInstrumentation.update(db,"doc_content", values, where, whereArgs);
                LogUtils.v(tag, "update content id = " + docId);

            } else {
                // docid is added only when inserting, because on the update path the where clause
                // already identifies the row.
                values.put("docid", docId);
                NBSSQLiteInstrumentation.replace(db,"doc_content", null, values);
                LogUtils.v(tag, "insert content id = " + docId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the bodies of a list of items in one transaction, with the same
     * lookup-then-update-or-insert steps as saveDocContent. It also records the item's extendFlag
     * in extend1. A failed lookup skips only that item, and a failed write is printed and the loop
     * goes on.
     */
    public static void saveContentBatch(List<NewsItem> items) {
        if (items == null || items.isEmpty())
            return;

        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        try {
            db.beginTransaction();
            db.setTransactionSuccessful();

            for (NewsItem item : items) {
                // Only NewsItem2 instances are saved; other NewsItem types in the list are passed
                // over silently.
                if (item instanceof NewsItem2) {
                    NewsItem2 doc = (NewsItem2) item;
                    // Items whose dtype is 4 or 5 get no doc_content row from this batch.
                    if (doc.dtype == 4 || doc.dtype == 5) {
                        continue;
                    }
                    boolean contentExists = false;
                    String[] columns = {BaseColumns._ID,};

                    Cursor cursor = null;

                    try {
                        String[] whereArgs = {item.docId};
                        cursor = NBSSQLiteInstrumentation.query(db,"doc_content", columns, "docid= ?", whereArgs, null,
                                null, null);

                        if (cursor != null)
                            contentExists = cursor.moveToFirst();

                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    ContentValues values = new ContentValues();
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        GZIPOutputStream gos = new GZIPOutputStream(baos);
                        // A null content still produces a valid, empty gzip stream, so the row is
                        // written with an empty body rather than skipped.
                        if (doc.content != null) {
                            gos.write(doc.content.getBytes());
                        }
                        gos.close();

                        values.put("full_json_content", baos.toByteArray());
                        // Stored as 1 or 0; getDocContent reads it back and treats exactly 1 as
                        // true.
                        values.put("extend1", doc.extendFlag ? 1 : 0);

                        if (contentExists) {
                            String where = "docid= ?";
                            String[] whereArgs = {doc.docId};
                            NBSSQLiteInstrumentation.update(db,"doc_content", values, where, whereArgs);
                            LogUtils.v(tag, "update content id = " + doc.docId);

                        } else {
                            values.put("docid", doc.docId);
                            NBSSQLiteInstrumentation.replace(db,"doc_content", null, values);
                            LogUtils.v(tag, "insert content id = " + doc.docId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean deleteDocContent(String docId) {

        if (TextUtils.isEmpty(docId) || docId.length() < 1)
            return false;

        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return false;

        String sql = "delete from doc_content where docid =?";
        String[] args = new String[]{docId};
        try{
            // The DELETE runs through delete with the same condition. Any exception is swallowed,
            // so the method returns true whenever the input and database checks pass, whether or
            // not a row was removed.
            NBSSQLiteInstrumentation.delete(db, "doc_content", "docid =?", args);
        }catch(Exception e){
        }

        return true;
    }

    /**
     * Returns the first doc_content row for the id as a CachedDoc with decompressed JSON and the
     * extend1 flag. Returns null when the handle is missing, the id is null or empty, no row
     * matches, or decompression throws IOException; any other exception is swallowed and also
     * gives null.
     */
    public static CachedDoc getDocContent(String docId) {

        SQLiteDatabase db = getReadableDb();
        if (db == null || docId == null || docId.length() < 1)
            return null;

        CachedDoc result = null;
        Cursor cursor = null;
        try {
            String[] table = {"full_json_content", "extend1"};
            String[] args = {docId};

            cursor = NBSSQLiteInstrumentation.query(db,"doc_content", table, "docid= ?", args, null,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                try {
                    // Column 0 is full_json_content, as listed in the projection above.
                    GZIPInputStream desPos = new GZIPInputStream(new ByteArrayInputStream(
                            cursor.getBlob(0)));

                    StringBuilder buf = new StringBuilder();
                    Reader bufReader = new InputStreamReader(desPos, "UTF-8");

                    char[] cbuf = new char[2048];
                    int n = 0;
                    // read returns -1 only at end of stream; a zero-length read appends nothing
                    // and the loop continues.
                    while ((n = bufReader.read(cbuf)) > -1) {
                        if (n > 0)
                            buf.append(cbuf, 0, n);
                    }

                    desPos.close();

                    String json = buf.toString();
                    // extend1 is read by name; a value of exactly 1 means true, and any other
                    // value means false.
                    boolean isPlus = cursor.getInt(cursor.getColumnIndex("extend1")) == 1;
                    result = new CachedDoc(docId, json, isPlus);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Sets the existing flag on each array entry whose docId has a doc_content row, using one IN
     * query. Entries never get reset to false here, so an entry keeps a true value it already had.
     */
    public static void markExistingDocs(ArticleItem2[] docs) {
        if (docs == null)
            return;

        SQLiteDatabase db = getReadableDb();
        StringBuilder docIds = new StringBuilder();
        ArrayList<String> docIdArgs = new ArrayList<>();
        // Adds one "?," placeholder and one bound argument for each non-null entry. Example: three
        // entries with one null give "?,?," and two arguments.
        for (int i = 0; i < docs.length; i++) {
            if (docs[i] != null) {
                docIds.append("?,");
                // String.valueOf turns a null docId into the text "null", which is then bound like
                // any other id.
                docIdArgs.add(String.valueOf(docs[i].docId));
            }
        }
        String docIdsTemp = docIds.toString();

        // When every entry is null, no placeholders exist and the method returns before querying.
        if (TextUtils.isEmpty(docIdsTemp))
            return;

        // Drops the trailing comma, turning "?,?," into "?,?" so the IN list is valid SQL.
        docIdsTemp = docIdsTemp.substring(0, docIdsTemp.length() - 1);

        String docIdSet = "(" + docIdsTemp + ")";

        Cursor cursor = null;
        try {
            String sql = "select docid from doc_content where docid in " + docIdSet;
            cursor = NBSSQLiteInstrumentation.rawQuery(db,sql, docIdArgs.toArray(new String[0]));
            if (cursor == null || !cursor.moveToFirst())
                return;

            while (!cursor.isAfterLast()) {
                String docId = cursor.getString(0);

                for (int i = 0; i < docs.length; i++) {
                    if (docs[i] != null && docs[i].docId != null && docs[i].docId.equals(docId)) {
                        docs[i].setExisting(true);
                        // Stops at the first match, so each returned row marks only the first
                        // array entry that has that id.
                        break;
                    }
                }

                cursor.moveToNext();
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Comment ids liked for the document in lastCommentDocId; isCommentUp fills this set and
     * saveCommentUp empties it.
     */
    private static HashSet<String> commentUpIds = new HashSet<String>();
    private static String lastCommentDocId = null;

    /**
     * Answers from the in-memory set when docId matches the cached document; otherwise it loads
     * every comment_up row for the document. The set and cached id are replaced only when at least
     * one row exists, so a document with no rows is queried again on each call.
     */
    public static boolean isCommentUp(String docId, String commentId) {
        long t = System.nanoTime();

        SQLiteDatabase db = getReadableDb();
        if (db == null || TextUtils.isEmpty(docId))
            return false;

        boolean result = false;

        // Cache hit: no database access for repeated checks on the same document.
        if (lastCommentDocId != null && lastCommentDocId.equals(docId)) {
            result = commentUpIds.contains(commentId);
            return result;
        }
        Cursor cursor = null;
        try {

            String[] table = {"comment_id", "doc_id"};
            String[] args = {docId};

            cursor = NBSSQLiteInstrumentation.query(db,"comment_up", table, "doc_id= ?", args, null,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                lastCommentDocId = docId;
                commentUpIds.clear();
                do {
                    String commentId2 = cursor.getString(0);
                    commentUpIds.add(commentId2);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();
        }

        result = commentUpIds.contains(commentId);
        return result;
    }

    /**
     * Clears the like cache before writing so that the next isCommentUp call reloads from the
     * table and sees the new row.
     */
    public static void saveCommentUp(String docId, String commentId) {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        lastCommentDocId = null;
        commentUpIds.clear();
        ContentValues values = new ContentValues();

        values.put("comment_id", commentId);
        values.put("doc_id", docId);

        try {
            NBSSQLiteInstrumentation.replace(db,"comment_up", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply ids liked under the comment in lastReplyCommentId, filled by isReplyUp the same way
     * the comment cache is filled.
     */
    private static HashSet<String> replyUpIds = new HashSet<String>();
    private static String lastReplyCommentId = null;
    /**
     * Mirrors isCommentUp for replies, keyed by comment id. TextUtils.equals treats two nulls as
     * equal, but an empty commentId has already returned false by then.
     */
    public static boolean isReplyUp(String commentId, String replyId) {

        long t = System.nanoTime();

        SQLiteDatabase db = getReadableDb();
        if (db == null || TextUtils.isEmpty(commentId))
            return false;

        if (TextUtils.equals(lastReplyCommentId, commentId)) {
            return replyUpIds.contains(replyId);
        }

        Cursor cursor = null;
        try {
            String[] table = {"comment_id", "reply_id"};
            String[] args = {commentId};

            cursor = NBSSQLiteInstrumentation.query(db,"reply_up", table, "comment_id= ?", args, null,
                    null, null);

            if (cursor != null && cursor.moveToFirst()) {
                lastReplyCommentId = commentId;
                replyUpIds.clear();
                do {
                    // Column 1 is reply_id; column 0 holds the comment id already used as the key.
                    String replyId2 = cursor.getString(1);
                    replyUpIds.add(replyId2);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
            e.printStackTrace();

        } finally {
            if (cursor != null)
                cursor.close();
        }

        return replyUpIds.contains(replyId);
    }

    /**
     * Decompresses the web_content blob for a document and picks a text decoding. UTF-8 is tried
     * first and returned when it yields no U+FFFD characters; otherwise GBK is tried and returned
     * only if it yields strictly fewer. Example: 5 replacement characters under UTF-8 and 0 under
     * GBK returns the GBK text, while a tie keeps UTF-8.
     */
    public static String getWebContent(String docId) {
        if (TextUtils.isEmpty(docId))
            return null;

        SQLiteDatabase db = getReadableDb();
        if (db == null) {
            return null;
        }

        String content = null;
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"web_content",};
            String[] args = new String[]{docId};

            cursor = NBSSQLiteInstrumentation.query(db, "doc_content", columns, "docid= ?", args, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {

                    byte[] data = cursor.getBlob(0);

                    // A row without web_content gives null, the same as a missing row.
                    if (data == null) {
                        return null;
                    }

                    ByteArrayInputStream bas = new ByteArrayInputStream(data);
                    GZIPInputStream gzip = new GZIPInputStream(bas);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int n;
                    byte[] buff = new byte[2048];

                    while ((n = gzip.read(buff)) != -1) {
                        bos.write(buff, 0, n);
                    }
                    bos.flush();
                    bos.close();

                    gzip.close();
                    data = bos.toByteArray();

                    content = new String(data, "UTF-8");
                    char[] contentChars = content.toCharArray();
                    int unknownCharNumUTF8 = 0;
                    for (char aChar : contentChars) {
                        // 65533 is U+FFFD, the character that String decoding puts in place of
                        // malformed bytes, so the count measures how badly UTF-8 fits the data.
                        if (aChar == 65533) {
                            unknownCharNumUTF8++;
                        }
                    }
                    if (0 == unknownCharNumUTF8) {
                        return content;
                    }
                    // fall back to GBK if it decodes with fewer replacement characters
                    String contentGBK = new String(data, "gbk");
                    int index = -1;
                    int unknownCharNumGBK = 0;

                    // indexOf starts at index + 1, so the initial -1 begins the search at position
                    // 0 and each hit moves past the previous one.
                    while ((index = contentGBK.indexOf("\ufffd", index + 1)) != -1) {
                        unknownCharNumGBK++;
                    }
                    if (unknownCharNumGBK < unknownCharNumUTF8) {
                        return contentGBK;
                    }
                    return content;
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Queues one operation row stamped with the current time in milliseconds; retry is not set
     * here.
     */
    public static void addPendingOperation(String op, String reuqestUrl, String postParams) {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        ContentValues values = new ContentValues();
        values.put("operation", op);
        values.put("request_url", reuqestUrl);
        values.put("post_params", postParams);
        values.put("date", System.currentTimeMillis());

        try {
            NBSSQLiteInstrumentation.insert(db,"pending_operation", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every pending_operation row in query order as PendingOperation objects. The result
     * list is not null: it is empty when the handle is missing, and an exception mid-loop leaves
     * the rows read so far.
     */
    public static ArrayList<PendingOperation> getPendingOperations() {
        SQLiteDatabase db = getReadableDb();
        ArrayList<PendingOperation> results = new ArrayList<>();
        if (db == null)
            return results;

        String[] colums = {BaseColumns._ID, "operation", "request_url",
                "post_params", "date", "retry", "extension1", "extension2"};

        Cursor cursor = null;
        try {
            cursor = NBSSQLiteInstrumentation.query(db,"pending_operation", colums, null, null,
                    null, null, null);
            if (cursor == null || !cursor.moveToFirst())
                return results;

            while (!cursor.isAfterLast()) {
                PendingOperation op = new PendingOperation();
                op.id = cursor.getInt(0);
                op.operation = cursor.getString(1);
                op.requestUrl = cursor.getString(2);
                op.postParams = cursor.getString(3);
                op.date = cursor.getLong(4);
                op.retry = cursor.getInt(5);
                results.add(op);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return results;
    }

    /**
     * With repeat true, every queued row with the same operation string is deleted before the new
     * one is added, so the new row takes their place. An empty operation skips the delete, because
     * deletePendingByOperation ignores it.
     */
    public static void addPendingOperationReplacing(String op, String requestUrl,
            String postParams, boolean repeat) {

        if (repeat) {
            deletePendingByOperation(op);
        }

        addPendingOperation(op, requestUrl, postParams);
    }

    public static void deletePendingOperation(int id) {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        try {
            String[] whereArgs = {String.valueOf(id)};
            NBSSQLiteInstrumentation.delete(db,"pending_operation", "_id = ?", whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deletePendingByOperation(String operation) {
        SQLiteDatabase db = getWritableDb();
        if (db == null || TextUtils.isEmpty(operation))
            return;

        try {
            String[] whereArgs = {operation};
            NBSSQLiteInstrumentation.delete(db,"pending_operation", "operation = ?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raises a queued operation's retry count by one, or deletes the row once the stored count
     * exceeds 30. Example: a stored count of 30 becomes 31, and the next call sees 31 and deletes
     * the row. A missing id changes nothing.
     */
    public static void incrementRetry(int id) {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        Cursor cursor = null;
        try {
            String[] columns = new String[]{"retry",};
            String[] whereArgs = new String[]{String.valueOf(id)};

            cursor = NBSSQLiteInstrumentation.query(db,"pending_operation", columns, "_id=?", whereArgs,
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int retry = cursor.getInt(0);

                LogUtils.v(tag, "op " + id + " retry count:" + retry);

                if (retry > 30) {
                    deletePendingOperation(id);
                } else {
                    retry++;
                    ContentValues values = new ContentValues();
                    values.put("retry", retry);
                    String[] whereArgs2 = {String.valueOf(id)};
                    NBSSQLiteInstrumentation.update(db, "pending_operation", values, "_id=?", whereArgs2);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Removes all reading history rows; a failure is only logged.
     */
    public static void clearReadingHistory() {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        LogUtils.v(tag, "delete from history_docs");
        try {
            NBSSQLiteInstrumentation.execSQL(db,"delete from history_docs");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.v(tag, "remove reading history records failed.");
        }

    }

    /**
     * Returns true as soon as any history_docs row has this docid; a missing handle, no match or
     * any exception gives false.
     */
    public static boolean isInHistory(String docId) {
        SQLiteDatabase db = getReadableDb();
        if (db == null)
            return false;

        Cursor cursor = null;
        try {
            String[] columns = {"docid"};
            String[] whereArgs = {docId};
            cursor = NBSSQLiteInstrumentation.query(db, "history_docs", columns, "docid= ?", whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                return true;
            cursor.close();
            cursor = null;

        } catch (Exception e) {
            if (cursor != null)
                cursor.close();

            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return false;
    }

    /**
     * Caps history_docs with the same arithmetic as purgeDocContent. Example: 250 rows with a
     * first id of 1000 give a cutoff of 250 - 200 + 1000 = 1050, so ids below 1050 are deleted.
     */
    private static void purgeHistoryDocs() {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;
        Cursor cursor = null;
        try {
            String[] cols = {"_id"};
            cursor = NBSSQLiteInstrumentation.query(db, "history_docs", cols, null, null, null,
                    null, null);
            if (cursor == null || cursor.isClosed())
                return;

            if (!cursor.moveToFirst())
                return;

            long recordCount = cursor.getCount();

            long firstRecId = cursor.getInt(0);

            LogUtils.d2(tag, "in purge reading history: record count:" + recordCount
                    + " first record Id=" + firstRecId);

            // keep at most the newest 200 history records
            if (recordCount - 200 > 0) {

                long toDelId = recordCount - 200 + firstRecId;
                if (toDelId > 1) {
                    String sql = "delete from history_docs where _id < " + toDelId;
                    NBSSQLiteInstrumentation.execSQL(db,sql);
                }
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Records an item in history only when it has a title and its contentType is one of the seven
     * listed. Each of those is a type that createDocByType maps to a class, so cursorToDoc can
     * rebuild these rows.
     */
    public static void addToHistory(NewsItem item) {

        if (item != null && !TextUtils.isEmpty(item.title)
                && (0 == item.contentType
                || 7 == item.contentType
                || 8 == item.contentType
                || 11 == item.contentType
                || 20 == item.contentType
                || 42 == item.contentType
                || 39 == item.contentType)) {
            saveDoc(item, "history_docs");
        }

    }

    /**
     * Writes one document row with replace, stamping createTime with the current time; getHistory
     * sorts on that column. ArticleItem2 instances also store dtype and source, and plus_v is
     * written only when the target table is history_docs.
     */
    private static void saveDoc(NewsItem doc, String table) {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        ContentValues values = new ContentValues();
        values.put("docid", doc.docId);
        values.put("title", doc.title);
        values.put("comment_count", doc.commentCount);
        values.put("date", doc.date);
        values.put("image", doc.image);
        values.put("like_count", doc.likeCount);
        // The boolean is stored as 1 or 0, which cursorToDoc compares against 1.
        values.put("is_like", doc.isLike);
        values.put("createTime", TimeFormatter.now());
        values.put("mediaType", doc.mediaType);
        values.put("url", doc.url);
        values.put("ctype", doc.ctype);
        values.put("contentType", doc.contentType);
        values.put("impId", doc.impId);

        if (doc instanceof ArticleItem2) {
            values.put("dtype", ((ArticleItem2) doc).dtype);
            values.put("source", ((ArticleItem2) doc).source);

            if (TextUtils.equals(table, "history_docs")) {
                values.put("plus_v", ((ArticleItem2) doc).plusV);
            }
        }
        try {
            NBSSQLiteInstrumentation.replace(db,table, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds a NewsItem from the current row of a cursor that contains the columns
     * queryHistoryCursor selects. contentType chooses the subclass, so it must be a value
     * createDocByType maps; for other values no object is created.
     */
    public static NewsItem cursorToDoc(Cursor cursor) {
        int contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
        NewsItem doc = createDocByType(contentType);

        doc.docId = cursor.getString(cursor.getColumnIndex("docid"));
        doc.title = cursor.getString(cursor.getColumnIndex("title"));
        doc.date = cursor.getString(cursor.getColumnIndex("date"));
        doc.image = cursor.getString(cursor.getColumnIndex("image"));
        doc.commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
        doc.likeCount = cursor.getInt(cursor.getColumnIndex("like_count"));
        doc.isLike = cursor.getInt(cursor.getColumnIndex("is_like")) == 1;
        doc.mediaType = cursor.getInt(cursor.getColumnIndex("mediaType"));
        doc.url = cursor.getString(cursor.getColumnIndex("url"));
        doc.contentType = cursor.getInt(cursor.getColumnIndex("contentType"));
        doc.ctype = cursor.getString(cursor.getColumnIndex("ctype"));
        doc.impId = cursor.getString(cursor.getColumnIndex("impId"));

        if (doc instanceof ArticleItem2) {
            ArticleItem2 item = (ArticleItem2) doc;
            // Overwrites the default dtype that createDocByType preset, with the stored value.
            item.dtype = cursor.getInt(cursor.getColumnIndex("dtype"));
        }

        return doc;
    }

    /**
     * Pages through history, newest createTime first, by skipping offset rows in Java and
     * collecting up to limit. Example: offset 20 and limit 10 skip rows 0 to 19 and return rows 20
     * to 29. A limit of 0 or less returns an empty list.
     */
    public static ArrayList<NewsItem> getHistory(int offset, int limit) {

        Cursor cursor = DocStore.queryHistoryCursor("history_docs", "createTime", -1);

        ArrayList<NewsItem> docs = new ArrayList<NewsItem>();

        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            int i = 0;
            while (!cursor.isAfterLast() && docs.size() < limit) {
                if (i >= offset) {
                    docs.add(DocStore.cursorToDoc(cursor));
                }
                cursor.moveToNext();
                i++;
            }
        }

        // The cursor is closed here because it is local to this method, unlike the one
        // getHistoryCursor hands out.
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return docs;
    }

    /**
     * Returns an open cursor sorted newest first, or null when no handle exists; the caller must
     * close it.
     */
    public static Cursor getHistoryCursor() {
        return DocStore.queryHistoryCursor("history_docs", "createTime", -1);
    }

    /**
     * asc greater than 0 sorts ascending; zero or a negative value sorts descending, and a null
     * orderBy leaves the order to SQLite.
     */
    private static Cursor queryHistoryCursor(String table, String orderBy, int asc) {
        SQLiteDatabase db = getReadableDb();
        if (db == null) {
            return null;
        }

        String[] columns = {
                "docid", "title", "date", "source", "image", "comment_count", "like_count",
                "is_like", "dtype", "mediaType", "url", "contentType", "createTime",
                BaseColumns._ID, "mediaType", "ctype", "impId",
                "dtype","plus_v",
        };

        Cursor cursor = null;
        if (null != orderBy) {
            if (asc > 0) {
                cursor = NBSSQLiteInstrumentation.query(db,table, columns, null, null, null, null, orderBy + " ASC");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db,table, columns, null, null, null, null, orderBy + " DESC");
            }
        } else {
            cursor = NBSSQLiteInstrumentation.query(db,table, columns, null, null, null, null, null);
        }
        return cursor;
    }

    /**
     * True when any topic_vote row exists for the id. Exceptions are not caught here and reach the
     * caller.
     */
    public static boolean hasTopicVote(String docId) {
        boolean hasVote = false;
        SQLiteDatabase db = getReadableDb();
        if (db == null)
            return false;

        String[] columns = {"docid", "vote_value", BaseColumns._ID, "vote_count"};
        String[] whereArgs = {docId};
        Cursor cursor = NBSSQLiteInstrumentation.query(db,"topic_vote", columns, "docid= ?", whereArgs, null, null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            hasVote = true;
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return hasVote;
    }

    /**
     * Returns the stored vote_count at projection index 3, or -1 when the handle is missing or no
     * row matches.
     */
    public static int getVoteCount(String docId) {
        int voteCount = -1;
        SQLiteDatabase db = getReadableDb();
        if (db == null)
            return -1;

        String[] columns = {"docid", "vote_value", BaseColumns._ID, "vote_count"};
        String[] whereArgs = {docId};
        Cursor cursor = NBSSQLiteInstrumentation.query(db,"topic_vote", columns, "docid= ?", whereArgs, null, null,
                null);
        if (cursor != null) {
            if (!cursor.isClosed() && cursor.moveToFirst() && !cursor.isAfterLast()) {
                voteCount = cursor.getInt(3);
            }
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return voteCount;
    }

    public static void saveTopicVote(String docId, int voteValue, int voteCount) {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        ContentValues values = new ContentValues();

        values.put("docid", docId);
        values.put("vote_value", voteValue);
        values.put("vote_count", voteCount);

        try {
            NBSSQLiteInstrumentation.replace(db,"topic_vote", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the thumb column at projection index 2 and maps it through fromValue. Returns NO_THUMB
     * when the handle is missing, no row matches or the query throws.
     */
    public static ThumbState getThumbState(String docId) {
        ThumbState state = ThumbState.NO_THUMB;
        SQLiteDatabase db = getReadableDb();
        if (db == null)
            return state;

        String[] columns = {"docid", BaseColumns._ID, "thumb"};
        String[] whereArgs = {docId};
        try {
            Cursor cursor = NBSSQLiteInstrumentation.query(db, "doc_meta", columns, "docid= ?", whereArgs, null,
                    null, null);
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst() && !cursor.isAfterLast()) {
                state = ThumbState.fromValue(cursor.getInt(2));
            }
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state;
    }

    /**
     * Stores the enum ordinal: NO_THUMB 0, THUMB_UP 1, THUMB_DOWN 2. These values line up with
     * fromValue, so reordering the enum constants would change what stored rows mean.
     */
    public static void saveThumbState(String docId, ThumbState state) {
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        ContentValues values = new ContentValues();

        values.put("docid", docId);
        values.put("thumb", state.ordinal());

        try {
            NBSSQLiteInstrumentation.replace(db, "doc_meta", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveWebCache(CachedResponse response) {
        // The message is built only at log level VERBOSE or below, which avoids string
        // concatenation in other cases.
        if (LogUtils.getLogLevel() <= Log.VERBOSE) {
            LogUtils.v(tag, "Record saved " + response);
        }

        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return;

        ContentValues values = new ContentValues();
        values.put("url", response.url);
        values.put("data", response.data);
        values.put("time", response.time);

        try {
            NBSSQLiteInstrumentation.replace(db,"webview_cache", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A hit needs a url matching requestHash and a time strictly newer than now minus maxAge.
     * Example: maxAge 60000 at now = 1000000 needs time > 940000. The result carries requestHash
     * as its url, and a miss or error returns null.
     */
    public static CachedResponse getWebCache(String requestHash, long maxAge) {

        SQLiteDatabase db = getReadableDb();
        if (db == null) {
            return null;
        }

        String[] table = {"url", "data", "time"};
        String[] whereArgs = {requestHash, String.valueOf(System.currentTimeMillis() - maxAge)};

        Cursor cursor = null;
        String data = null;
        long time = 0;
        CachedResponse result = null;
        try {
            cursor = NBSSQLiteInstrumentation.query(db,"webview_cache", table, "url= ? AND time > ?", whereArgs,
                    null, null, null);
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                data = cursor.getString(1);
                time = cursor.getLong(2);
                result = new CachedResponse(requestHash, data, time);
                if (LogUtils.getLogLevel() <= Log.VERBOSE) {
                    LogUtils.v(tag, "Cache hit:" + result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Deletes cache rows older than expiredDate and returns true only if at least one row was
     * removed; false means nothing was removed, the handle was missing or an SQLiteException
     * occurred.
     */
    public static boolean clearWebCache(long expiredDate) {

        LogUtils.v(tag, "clearReuqestCached called");
        SQLiteDatabase db = getWritableDb();
        if (db == null)
            return false;

        try {
            String[] whereArgs = {String.valueOf(expiredDate)};
            int count = NBSSQLiteInstrumentation.delete(db,"webview_cache", "time<?",
                    whereArgs);

            boolean result = count > 0;

            if (result) {
                LogUtils.d2(tag, "Remove " + count + " outdated request cache.");
            }
            return result;

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Maps a contentType to a NewsItem subclass and presets dtype for some of them. Any value
     * outside the eight handled ones returns null.
     */
    public static NewsItem createDocByType(int contentType) {
        NewsItem doc = null;
        if (0 == contentType) {
            doc = new NewsItem2();
            ((NewsItem2) doc).dtype = 1;
        } else if (6 == contentType) {
            doc = new JokeItem();
            ((JokeItem) doc).dtype = 10;
        } else if (7 == contentType) {
            doc = new PKItem();
        } else if (8 == contentType) {
            doc = new GalleryDoc();
        } else if (11 == contentType) {
            doc = new BeautyItem();
            ((BeautyItem) doc).dtype = 6;
        } else if (20 == contentType) {
            doc = new AudioItem2();
        } else if (39 == contentType) {
            doc = new VideoItem();
            ((VideoItem) doc).dtype = 21;
        } else if (42 == contentType) {
            doc = new GalleryItem();
        }

        return doc;

    }

    /**
     * Like state of a document. Declaration order matters, because saveThumbState stores
     * ordinal().
     */
    public enum ThumbState {
        NO_THUMB,
        THUMB_UP,
        THUMB_DOWN;

        /**
         * 1 maps to THUMB_UP and 2 to THUMB_DOWN; any other value, including 0 and negatives,
         * gives NO_THUMB.
         */
        public static ThumbState fromValue(int value) {
            return value == 1 ? THUMB_UP : value == 2 ? THUMB_DOWN : NO_THUMB;
        }
    }

}
