/*
 * Stores notices received as JSON in the "notices" table of the DocStore database, with one row
 * per noticeID. Each row holds the type, a date in epoch milliseconds, the userID, a status and
 * the full JSON text. insertNotice uses hasNotice to skip ids already present and converts the
 * notice's "date" string with parseDateToMillis. clearNotices empties the table and nulls the
 * "last_notice_id" preference, which getLastNoticeId reads back.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@NBSInstrumented
public class NoticeDb {

    public static void clearNotices() {
            SQLiteDatabase db = DocStore.getWritableDb();
            if (db != null) {
                try {
                    String query = "delete from " + "notices";
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(query);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, query);
                    }
                }catch (SQLiteException e){
                    e.printStackTrace();
                }
                // Runs only when the database opened, and even if the delete threw.
                PrefsStore.putString("last_notice_id", null);
            }
    }

    /**
     * A missing "type", "date" or "userid" field makes the JSON getters throw; that exception is
     * caught and the method returns false without inserting.
     */
    public static boolean insertNotice(String noticeId, JSONObject noticeJson) {
        if(!hasNotice(noticeId)){
            SQLiteDatabase db = DocStore.getWritableDb();
            if (db != null) {
                try{
                    ContentValues values = new ContentValues();
                    values.put("noticeID",noticeId);
                    values.put("type", noticeJson.getInt("type"));
                    values.put("date", parseDateToMillis(noticeJson.getString("date")));
                    values.put("userID", noticeJson.getString("userid"));
                    // Every new notice starts with status 0.
                    values.put("status", 0);
                    // For any non-null noticeJson the check is false, so the instrumentation
                    // wrapper serializes the object to its JSON text.
                    values.put("notice", !(noticeJson instanceof JSONObject) ? noticeJson.toString()
                            : NBSJSONObjectInstrumentation.toString(noticeJson));
                    if (!(db instanceof SQLiteDatabase)) {
                        db.insert("notices", null, values);
                    } else {
                        NBSSQLiteInstrumentation.insert(db, "notices", null, values);
                    }
                    return true;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean hasNotice(String noticeId){
        SQLiteDatabase db = DocStore.getReadableDb();
        Cursor cursor=null;
        if(db != null){
            try {
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery("select * from notices where noticeID= ?",
                            new String[]{noticeId});
                } else {
                    cursor = NBSSQLiteInstrumentation.rawQuery(db, "select * from notices where noticeID= ?",
                            new String[]{noticeId});
                }
                // getCount forces the query to run; the finally block closes the cursor after this
                // return value is computed.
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

    public static String getLastNoticeId() {
        return PrefsStore.getString("last_notice_id");
    }

    /**
     * Returns up to 300 newest notices by _id descending, or null on failure; the caller owns and
     * must close the cursor.
     */
    public static Cursor queryRecentNotices() {
        Cursor cursor=null;
        SQLiteDatabase db = DocStore.getReadableDb();
        if (db != null) {
            try {
                StringBuilder queryString = new StringBuilder();
                queryString.append("select * from notices ORDER BY _id DESC limit 0, 300" );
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
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; an empty or unparseable string falls
     * back to the current time, so this never throws.
     */
    private static long parseDateToMillis(String series){
        Date date=null;
        if(TextUtils.isEmpty(series)){
            date=new Date(System.currentTimeMillis());
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
            try {
                date = sdf.parse(series);
            } catch (Exception e) {
                date= new Date(System.currentTimeMillis());
            }
        }
        return date.getTime();
    }
}
