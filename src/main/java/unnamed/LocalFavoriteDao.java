/*
 * Stores the user's favourites in two SQLite tables from DocStore: favorite_docs for ordinary
 * documents and joke_favorite for jokes that carry a summary. Writers pick the table by whether an
 * item has a summary, deletes and isFavorite pick it by JokeItem type, and reads pick it by dtype
 * through NewsItem.isJokeType. queryFavorites builds a filtered, newest-first cursor whose column
 * order toFavoriteItem reads by position, and listFavorites pages over that cursor in memory. Each
 * method first asks DocStore for a database, and when it gets null it does nothing or returns an
 * empty result.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@NBSInstrumented
public class LocalFavoriteDao {

    /**
     * Joke rows include summary at index 11. That moves createTime to 12 and contentType to 13,
     * one place later than in FAVORITE_DOC_COLUMNS.
     */
    private static final String[] JOKE_COLUMNS = { 
        "docid",
        "title", 
        "date",
        "source", 
        "image",
        "comment_count", 
        "like_count",
        "is_like", 
        "dtype",
        "mediaType", 
        "url",
        "summary", 
        "createTime",
        "contentType", 
        "_id",
    };

    /**
     * The order must match the index reads in toFavoriteItem.
     */
    private static final String FAVORITE_DOC_COLUMNS[] = {
            "docid", 
            "title",
            "date",
            "source",
            "image",
            "comment_count",
            "like_count",
            "is_like",
            "dtype", 
            "mediaType",
            "url",
            "createTime", 
            "contentType",
            "_id", 
    };

    public static void clearAll() {
        // Each clear fetches its own database and catches its own SQLiteException, so a failure on
        // the docs table does not stop the jokes table from being cleared.
        clearDocs();
        clearJokes();
    }

    /**
     * The delete has no where clause, so it empties the table but keeps the table itself.
     */
    public static void clearDocs() {
        SQLiteDatabase sdb = DocStore.getWritableDb();

        if (sdb != null) {
            try {
                if (!(sdb instanceof SQLiteDatabase)) {
                    sdb.execSQL("delete from favorite_docs");
                } else {
                    NBSSQLiteInstrumentation.execSQL(sdb, "delete from favorite_docs");
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearJokes() {
        SQLiteDatabase sdb = DocStore.getWritableDb();

        if (sdb != null) {
            try {
                if (!(sdb instanceof SQLiteDatabase)) {
                    sdb.execSQL("delete from joke_favorite");
                } else {
                    NBSSQLiteInstrumentation.execSQL(sdb, "delete from joke_favorite");
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the table from dtype. A null readable db gives 0.
     */
    public static int countFavorites(int dtype) {
        // Counting loads every row and uses the cursor's row count; unlike queryFavorites, no
        // search filter applies.
        String sql = "SELECT " + " * " + " FROM "
                + (NewsItem.isJokeType(dtype) ? "joke_favorite" : "favorite_docs");
        SQLiteDatabase sdb = DocStore.getReadableDb();
        if (sdb == null) {
            return 0;
        }

        Cursor cursor = null;
        if (!(sdb instanceof SQLiteDatabase)) {
            cursor = sdb.rawQuery(sql, null);
        } else {
            cursor = NBSSQLiteInstrumentation.rawQuery(sdb, sql, null);
        }
        // Only a null database is guarded against; an exception from the query reaches the caller.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * ArticleItem2 items go to favorite_docs or joke_favorite depending on hasSummary. Every other
     * NewsItem writes a reduced column set to favorite_docs. replace overwrites any row that
     * conflicts on a unique key.
     */
    public static void save(NewsItem newsItem) {
        if (newsItem != null) {
            // A null item or a null database makes save do nothing, and no error is reported.
            SQLiteDatabase database = DocStore.getWritableDb();
            if(database != null){
                // isAssignableFrom covers ArticleItem2 and its subclasses, the same set that
                // instanceof would cover.
                if (ArticleItem2.class.isAssignableFrom(newsItem.getClass())) {
                    ArticleItem2 item = (ArticleItem2) newsItem;
                    boolean hasSummary= ((ArticleItem2) newsItem).hasSummary();
                    ContentValues values = null;
                    // hasSummary alone decides the table, whatever dtype says. queryFavorites
                    // later picks the table by dtype, so the two must agree for a saved item to be
                    // found.
                    if (!hasSummary) {
                        values = new ContentValues();
                        values.put("docid", item.docId);
                        values.put("title", item.title);
                        values.put("comment_count", item.commentCount);
                        values.put("date", item.date);
                        values.put("source", item.source);
                        values.put("image", item.image);
                        values.put("like_count", item.likeCount);
                        values.put("is_like", item.isLike);
                        // createTime is stamped with the current time on every save, so saving an
                        // existing favourite again refreshes its time. When the row is replaced,
                        // this moves it to the front of the newest-first list.
                        values.put("createTime", TimeFormatter.now());
                        values.put("mediaType", item.mediaType);
                        values.put("url", item.url);
                        values.put("contentType", item.contentType);
                        values.put("dtype", item.dtype);
                        
                        if (!(database instanceof SQLiteDatabase)) {
                            database.replace("favorite_docs", null, values);
                        } else {
                            NBSSQLiteInstrumentation.replace(database, "favorite_docs", null, values);
                        }
                    } else {
                        values = new ContentValues();
                        values.put("docid", item.docId);
                        values.put("title", item.title);
                        values.put("comment_count", item.commentCount);
                        values.put("date", item.date);
                        values.put("source", item.source);
                        values.put("image", item.image);
                        values.put("like_count", item.likeCount);
                        values.put("is_like", item.isLike);
                        values.put("createTime", TimeFormatter.now());
                        values.put("mediaType", item.mediaType);
                        values.put("url", item.url);
                        // summary is the column that only joke_favorite has; the other columns
                        // match the branch above.
                        values.put("summary", item.summary);
                        values.put("contentType", item.contentType);
                        values.put("dtype", item.dtype);
                        
                        if (!(database instanceof SQLiteDatabase)) {
                            database.replace("joke_favorite", null, values);
                        } else {
                            NBSSQLiteInstrumentation.replace(database, "joke_favorite", null, values);
                        }
                    }
                } else {
                    // This branch leaves out source, mediaType, contentType and dtype, so a
                    // replaced row gets the table's default values for those columns.
                    ContentValues values = new ContentValues();
                    values.put("docid", newsItem.docId);
                    values.put("title", newsItem.title);
                    values.put("comment_count", newsItem.commentCount);
                    values.put("date", newsItem.date);
                    values.put("image", newsItem.image);
                    values.put("like_count", newsItem.likeCount);
                    values.put("is_like", newsItem.isLike);
                    values.put("createTime", TimeFormatter.now());
                    values.put("url", newsItem.url);
                    
                    if (!(database instanceof SQLiteDatabase)) {
                        database.replace("favorite_docs", null, values);
                    } else {
                        NBSSQLiteInstrumentation.replace(database, "favorite_docs", null, values);
                    }
                }
            }
            
        }
    }

    /**
     * Picks the table by whether the item is a JokeItem, not by dtype.
     */
    public static void deleteItem(NewsItem item) {
        SQLiteDatabase sdb = DocStore.getWritableDb();
        if (sdb == null) {
            return;
        }

        // A null item fails the instanceof test below and then throws at item.docId, outside the
        // try.
        String tableName = "favorite_docs";
        // The table follows the item's class, so a joke held as some other NewsItem type is looked
        // up in favorite_docs.
        if (item instanceof JokeItem) {
            tableName = "joke_favorite";
        }

        // single quotes are doubled so the id cannot break out of the SQL literal
        String sql = String.format("delete from %s where %s = '%s'", tableName, "docid",
                String.valueOf(item.docId).replace("'", "''"));
        // Any exception from the delete is logged and swallowed, so callers cannot tell whether a
        // row was removed.
        try {
            if (!(sdb instanceof SQLiteDatabase)) {
                sdb.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(sdb, sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same delete as deleteItem, with the table picked by the caller's flag;
     * String.valueOf turns a null docid into the text null.
     */
    public static void deleteById(String docid, boolean isJoke) {
        SQLiteDatabase sdb = DocStore.getWritableDb();
        if (sdb == null) {
            return;
        }
        String tableName = "favorite_docs";
        if (isJoke) {
            tableName = "joke_favorite";
        }

        // single quotes are doubled so the id cannot break out of the SQL literal
        String sql = String.format("delete from %s where %s = '%s'", tableName, "docid",
                String.valueOf(docid).replace("'", "''"));
        try {
            if (!(sdb instanceof SQLiteDatabase)) {
                sdb.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(sdb, sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each word separated by spaces must appear somewhere in title, or in summary for jokes, and
     * the words are joined with AND. For example "a b" becomes "title LIKE ? AND title LIKE ?"
     * with args "%a%" and "%b%". Null, empty or all-space terms return every row, newest
     * createTime first.
     */
    public static Cursor queryFavorites(String terms, int dtype) {

        // Returns null, not an empty cursor, when no readable database is available, so callers
        // must check for null.
        SQLiteDatabase db = DocStore.getReadableDb();
        if (db == null) {
            return null;
        }

        // The column array must match the table, because toFavoriteItem reads jokes with summary
        // at 11 and contentType at 13.
        String[] columns = FAVORITE_DOC_COLUMNS;

        if (NewsItem.isJokeType(dtype)) {
            columns = JOKE_COLUMNS;
        }

        String selection = null;
        String[] selectionArgs = null;
        // An empty string skips filtering. A string of spaces goes on to the split and ends with
        // an empty queryList, which also leaves selection null.
        if (terms == null || terms.equals("")) {

        } else {
            // TextUtils.split treats the separator as a regular expression. A single space is
            // literal, so "a  b" gives "a", "" and "b", and the empty piece is dropped below.
            String[] textList = TextUtils.split(terms, " ");

            List<String> queryList = new ArrayList<String>();

            for (String text : textList) {
                // trim removes tabs and other whitespace only from the ends; inside a word they do
                // not split it.
                String temp = text.trim();
                if (!temp.equals("")) {
                    queryList.add(temp);
                }
            }

            if (!queryList.isEmpty()) {
                StringBuilder where = new StringBuilder();

                List<String> selectionList = new ArrayList<String>();
                for (int i = 0; i < queryList.size(); i++) {

                    // Every condition except the last is followed by AND, so n words give n LIKE
                    // clauses and n-1 ANDs.
                    if (i != queryList.size() - 1) {
                        if (NewsItem.isJokeType(dtype)) {
                            where.append("summary").append(" LIKE ?").append(" AND ");

                        } else {
                            where.append("title").append(" LIKE ?").append(" AND ");
                        }
                    } else {

                        if (NewsItem.isJokeType(dtype)) {
                            where.append("summary").append(" LIKE ?");
                        } else {
                            where.append("title").append(" LIKE ?");
                        }

                    }

                    // The words go in as bound arguments, so quotes in them need no escaping; %
                    // and _ in a word still act as LIKE wildcards.
                    selectionList.add("%" + queryList.get(i) + "%");

                }

                // selection stays null when no words remain, and the query then applies no filter.
                selection = where.toString();
                selectionArgs = new String[selectionList.size()];
                selectionList.toArray(selectionArgs);
            }
        }
        Cursor cursor = null;
        // The caller owns the returned cursor and must close it; listFavorites does so.
        if (NewsItem.isJokeType(dtype)) {
            if (!(db instanceof SQLiteDatabase)) {
                // Both tables sort by createTime descending, so the newest favourite is the first
                // row.
                cursor = db.query("joke_favorite", columns, selection, selectionArgs, null, null,
                        "createTime" + " DESC");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "joke_favorite", columns, selection,
                        selectionArgs, null, null, "createTime" + " DESC");
            }
        } else {
            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("favorite_docs", columns, selection, selectionArgs, null, null,
                        "createTime" + " DESC");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "favorite_docs", columns, selection,
                        selectionArgs, null, null, "createTime" + " DESC");
            }
        }

        return cursor;
    }

    /**
     * Paging is done in memory: the first offset matching rows are skipped, then at most count
     * rows are taken. With offset 10 and count 5 you get rows 10 to 14. The cursor is always
     * closed before returning.
     */
    public static ArrayList<NewsItem> listFavorites(String keyword, int offset, int count, int dtype) {
        // A null cursor, from a missing database, gives an empty list.
        Cursor cursor = queryFavorites(keyword, dtype);
        ArrayList<NewsItem> items = new ArrayList<NewsItem>();

        int i = 0;
        // moveToFirst returning false means no rows, which also gives an empty list.
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                // A count of zero or less returns an empty list at once, and a negative offset
                // acts like zero.
                if (!cursor.isAfterLast() && items.size() < count) {
                    // i counts only the rows that were visited, and the loop stops once count
                    // items have been collected.
                    if (i >= offset) {
                        items.add(toFavoriteItem(cursor));
                    }
                    i++;
                } else {
                    break;
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return items;
    }

    /**
     * Reads by fixed position, so the column order matters. Index 18 is past the end of both
     * column arrays, and how getInt behaves there depends on the Cursor implementation.
     */
    public static NewsItem2 toFavoriteItem(Cursor cursor) {
        NewsItem2 item = null;
        // Returns null unless the cursor sits on a row, so callers must move it first.
        if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            item = new NewsItem2();
            // idx walks columns 0 to 10, which are the same in both column arrays; only the later
            // positions differ.
            int idx = 0;
            item.docId = cursor.getString(idx++);
            item.title = cursor.getString(idx++);
            item.date = cursor.getString(idx++);
            item.source = cursor.getString(idx++);
            item.image = cursor.getString(idx++);
            item.commentCount = cursor.getInt(idx++);
            item.likeCount = cursor.getInt(idx++);
            // is_like is stored as an integer, and only 1 counts as true.
            item.isLike = cursor.getInt(idx++) == 1;
            item.dtype = cursor.getInt(idx++);
            item.mediaType = cursor.getInt(idx++);
            item.url = cursor.getString(idx++);
            // joke rows carry the summary column, which shifts the later columns by one
            if (item.hasSummary()) {
                item.summary = cursor.getString(11);
            }
            // createTime is never read here, so the returned item gets no createTime from the row.
            if (item.hasSummary()) {
                item.contentType = cursor.getInt(13);
            } else {
                item.contentType = cursor.getInt(12);
            }

            // For non-joke rows, any dtype outside this set is turned into 1.
            if (!item.hasSummary()) {
                // For example, a doc row with dtype 3 comes back with dtype 1, while dtype 21 is
                // kept.
                int[] validCategory = new int[] { 20, 0, 6, 21, 23, 22 };
                boolean contain = false;
                for (int dtType : validCategory) {
                    if (item.dtype == dtType) {
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    item.dtype = 1;
                }
            }
        }
        // The result is a NewsItem2 whichever table the row came from.
        return item;
    }

    /**
     * The transaction is marked successful before the inserts run, so endTransaction commits
     * whatever rows were written. If an exception is thrown, endTransaction still runs.
     */
    public static void saveAll(LinkedList<ArticleItem> items) {
        // A null database skips the whole batch before any transaction begins.
        SQLiteDatabase dbInstance = DocStore.getWritableDb();
        if (dbInstance == null)
            return;
        // began lets endTransaction run only if beginTransaction succeeded, because ending a
        // transaction that never started throws.
        boolean began = false;
        try {
            dbInstance.beginTransaction();
            began = true;
            dbInstance.setTransactionSuccessful();
            // Each row is written with replace, so a conflict on a unique key overwrites the
            // existing row instead of failing the batch.
            for (ArticleItem item : items) {
                ContentValues values = new ContentValues();
                values.put("docid", item.docId);
                values.put("title", item.title);
                values.put("comment_count", item.commentCount);
                values.put("date", item.date);
                values.put("source", item.source);
                values.put("image", item.image);
                values.put("like_count", item.likeCount);
                values.put("is_like", item.isLike);
                // Unlike save, this keeps the item's own createTime, so restored rows keep their
                // original order.
                values.put("createTime", item.createTime);
                values.put("mediaType", item.mediaType);
                values.put("url", item.url);
                values.put("dtype", item.dtype);
                values.put("contentType", item.contentType);

                // A row with a summary goes to joke_favorite and one without goes to
                // favorite_docs. This is the same split that queryFavorites and toFavoriteItem
                // rely on.
                if (item.hasSummary()) {

                    values.put("summary", item.summary);

                    if (!(dbInstance instanceof SQLiteDatabase)) {
                        dbInstance.replace("joke_favorite", null, values);
                    } else {
                        NBSSQLiteInstrumentation.replace(dbInstance, "joke_favorite", null, values);
                    }
                } else {
                    if (!(dbInstance instanceof SQLiteDatabase)) {
                        dbInstance.replace("favorite_docs", null, values);
                    } else {
                        NBSSQLiteInstrumentation.replace(dbInstance, "favorite_docs", null, values);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (began) {
                dbInstance.endTransaction();
            }
        }
    }

    /**
     * The table is chosen by JokeItem type. The check only needs one row whose docid matches, and
     * any query failure counts as not a favorite.
     */
    public static boolean isFavorite(NewsItem item) {

        Cursor cursor = null;
        SQLiteDatabase database = DocStore.getReadableDb();

        // Without a database the answer is false as well.
        if (database == null)
            return false;
        // Only docid is fetched, because the answer depends only on whether any row exists.
        String[] selectedColumns = new String[] { "docid" };

        String tableName = "favorite_docs";
        if (item instanceof JokeItem) {
            tableName = "joke_favorite";
        }
        try {

            String selection = "docid=?";
            // A null docId cannot be bound as an argument; the exception that follows is caught
            // and the answer is false.
            String[] selectionArgs = new String[] { item.docId };
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.query(tableName, selectedColumns, selection, selectionArgs, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(database, tableName, selectedColumns, selection, selectionArgs,
                        null, null, null);
            }
            // moveToFirst is true only when the query found at least one matching row.
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // The finally block closes the cursor on every path, including the early return of
                // true.
                cursor.close();
            }
        }
        return false;
    }
}
