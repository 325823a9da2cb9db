/*
 * Manages a "messages" table in the database shared through DocStore, plus clearing of the
 * "circleMsgs" and "notices" tables. insertMessage calls hasMessage first, so through this path
 * each messageId is inserted at most once. Each table clear also resets a PrefsStore key, and
 * getLastMessageId reads the key that belongs to "messages". The read methods return cursors the
 * caller must close, and none of these methods takes a lock.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MessageDb {
    /**
     * The three tables are cleared one after another; a failure on one does not stop the others.
     */
    public static void clearAllTables() {
        clearTable("messages", "lass_message_id");
        clearTable("circleMsgs", "lass_circle_msg_id");
        clearTable("notices", "last_notice_id");
    }

    private static void clearTable(String tablename, String lastFetchedDbKey) {
        SQLiteDatabase db = DocStore.getWritableDb();
        if (db != null) {
            try {
                String query = "delete from " + tablename;
                if (!(db instanceof SQLiteDatabase)) {
                    db.execSQL(query);
                } else {
                    NBSSQLiteInstrumentation.execSQL(db, query);
                }
            }catch (SQLiteException e){
                e.printStackTrace();
            }
            // The key is reset whenever the database opened, even if the delete threw.
            PrefsStore.putString(lastFetchedDbKey, null);
        }

    }

    /**
     * Returns true once the insert call completes; returns false when the id already exists, the
     * database is null or an exception was caught.
     */
    public static boolean insertMessage(String messageId, String data) {
        if(!hasMessage(messageId)){
            SQLiteDatabase db = DocStore.getWritableDb();
            if (db != null) {
                try{
                    ContentValues values = new ContentValues();
                    values.put("messageId",messageId);
                    values.put("message", data);
                    if (!(db instanceof SQLiteDatabase)) {
                        db.insert("messages", null, values);
                    } else {
                        NBSSQLiteInstrumentation.insert(db, "messages", null, values);
                    }
                    return true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean hasMessage(String messageId){
        SQLiteDatabase db = DocStore.getReadableDb();
        Cursor cursor=null;
        if(db != null){
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery("select * from messages where messageId= ?",
                            new String[]{messageId});
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from messages where messageId= ?",
                            new String[]{messageId});
                }
                // The return happens inside try, so the finally block still closes the cursor;
                // getCount makes the query run.
                return cursor!=null && cursor.getCount()>0;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
        return false;
    }

    public static String getLastMessageId() {
        return PrefsStore.getString("lass_message_id");
    }

    /**
     * Returns the newest 300 rows by _id descending, or null when the database is unavailable or
     * the query throws; the caller must close the cursor.
     */
    public static Cursor queryRecentMessages() {
        Cursor cursor=null;
        SQLiteDatabase db = DocStore.getReadableDb();
        if (db != null) {
            try {
                StringBuilder queryString = new StringBuilder();
                queryString.append("select * from messages ORDER BY _id DESC limit 0, 300" );
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(queryString.toString(),null);
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, queryString.toString(),null);
                }
            }
            catch(Exception ex){
                ex. printStackTrace();
            }
        }
        return cursor;
    }
}
