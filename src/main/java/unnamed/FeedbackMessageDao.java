/*
 * Static helpers that store feedback messages in the feedback_message table of the database
 * DocStore hands out, and read them back. Writers build ContentValues from a FeedbackMessage and
 * replace rows. Readers get a date-ordered cursor from queryAll and turn its current row into a
 * FeedbackMessage with readMessage, which depends on the order of COLUMNS. When DocStore gives no
 * database, writes do nothing and reads return null.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.List;

@NBSInstrumented
public class FeedbackMessageDao {

	/**
	 * Order matters: readMessage reads values by position, so index 0 is type and index 7 is
	 * userid, and the trailing _id is fetched but never copied into a message.
	 */
	private static final String[] COLUMNS = new String[] {
            "type",
	        "date",
	        "image",
	        "text",
	        "nickname",
	        "profile",
	        "msgid",
            "userid",
	        "_id"
	};

	/**
	 * Removes every row; an SQLiteException is printed and swallowed, and a missing database makes
	 * the call a no-op.
	 */
	public static void clear() {
		SQLiteDatabase db = DocStore.getWritableDb();
		if (db != null) {
			try {
                if(!(db instanceof SQLiteDatabase)){
                    db.execSQL("delete from feedback_message");
                }else{
                    NBSSQLiteInstrumentation.execSQL(db, "delete from feedback_message");
                }
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * replace inserts the row, or on a uniqueness conflict removes the conflicting row first; _id
	 * is left out so SQLite assigns it.
	 */
	public static void save(FeedbackMessage message) {
		if (message == null)
			return;
		
		SQLiteDatabase db = DocStore.getWritableDb();
		if (db == null)
			return;
		ContentValues values = new ContentValues();
		values.put("type", Integer.valueOf(message.type));
        values.put("date", message.date);
        values.put("image", message.image);
        values.put("profile", message.profile);
        values.put("text", message.text);
        values.put("msgid", message.msgId);
		values.put("nickname", message.nickname);
        values.put("userid", message.userId);

        if(!(db instanceof SQLiteDatabase)){
            db.replace("feedback_message", null, values);
        }else{
            NBSSQLiteInstrumentation.replace(db, "feedback_message", null, values);
        }
	}

	/**
	 * Stores each message with the same column mapping as save, inside one transaction; a null or
	 * empty list returns at once, and any exception is printed rather than passed on.
	 */
	public static void saveAll(List<FeedbackMessage> msglist) {
		if (msglist == null || msglist.isEmpty())
			return;
		
		SQLiteDatabase db = DocStore.getWritableDb();
		if (db == null)
			return;
		
		try {
			db.beginTransaction();
			db.setTransactionSuccessful();

			for (FeedbackMessage message : msglist) {
				ContentValues values = new ContentValues();
				values.put("type", Integer.valueOf(message.type));
				values.put("date", message.date);
				values.put("image", message.image);
				values.put("profile", message.profile);
				values.put("text", message.text);
				values.put("msgid", message.msgId);
				values.put("nickname", message.nickname);
                values.put("userid", message.userId);
                if(!(db instanceof SQLiteDatabase)){
                    db.replace("feedback_message", null, values);
                }else{
                    NBSSQLiteInstrumentation.replace(db, "feedback_message", null, values);
                }
			}
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an open cursor over all rows sorted by date ascending, or null without a readable
	 * database; the caller owns the cursor and must close it.
	 */
	public static Cursor queryAll() {
		SQLiteDatabase db = DocStore.getReadableDb();
		if (db != null) {
            if(!(db instanceof SQLiteDatabase)){
                Cursor cursor = db.query("feedback_message", COLUMNS, null, null, null, null,
                        "date");
                return cursor;
            }else{
                Cursor cursor = NBSSQLiteInstrumentation.query(db, "feedback_message", COLUMNS, null, null, null, null,
                        "date");
                return cursor;
            }
		}

		return null;
	}

	/**
	 * Returns null unless the cursor sits on a row; fields are read by index, so the cursor must
	 * use the COLUMNS projection, as queryAll's does.
	 */
	public static FeedbackMessage readMessage(Cursor c) {
		if (c == null || c.isClosed() || c.isAfterLast() || c.isBeforeFirst())
			return null;

		FeedbackMessage message = new FeedbackMessage();
		int i = 0;
		message.type = c.getInt(i++);
		message.date = c.getString(i++);
		message.image = c.getString(i++);
		message.text = c.getString(i++);
		message.nickname = c.getString(i++);
		message.profile = c.getString(i++);
		message.msgId = c.getString(i++);
        message.userId = c.getString(i++);

		return message;
	}
	
	public static FeedbackMessage queryLast() {
		FeedbackMessage message = null;
		Cursor cursor = queryAll();
		if (cursor != null) {
			// The last row of the date-sorted cursor is the newest message; the cursor is closed
			// whether or not a row exists.
			if (cursor.moveToLast()){
				message = readMessage(cursor);
				cursor.close();
			}else{
				cursor.close();
			}
		}
		
		return message;
	}

	/**
	 * The newest stored message that has a server id (a pending one, not sent yet, has none); when
	 * none has one, the oldest message, and null when nothing is stored.
	 */
	public static FeedbackMessage queryLastSent() {
		FeedbackMessage message = null;
		Cursor cursor = queryAll();
		if (cursor != null) {
			// The condition is tested after each read, so the backward walk stops right after the
			// first row found with a non-empty msgId; if none has one, moveToPrevious fails past
			// the first row and that row's message is kept.
			for (boolean row = cursor.moveToLast(); row && (message == null || TextUtils.isEmpty(message.msgId));
					row = cursor.moveToPrevious()) {
				message = readMessage(cursor);
			}
			cursor.close();
		}
		return message;
	}
}
