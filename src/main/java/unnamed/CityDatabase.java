/*
 * Lazily opens a bundled city SQLite database and runs prefix searches on its city table. init
 * must run first to capture the Application. getDatabase then creates the shared connection once
 * under a class lock, queryByName returns a cursor sorted by seq, and toCityItem maps the cursor's
 * current row. close discards the connection, so the next getDatabase reopens it.
 */
package unnamed;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class CityDatabase {

	/**
	 * Set by the private constructor and cleared by close; volatile so that the unlocked check in
	 * getDatabase sees a value published under the lock.
	 */
	private static volatile SQLiteDatabase database;
	
	private static Application application; 

	public static void init() {
	    application = CommonBusinessModule.getInstance().getApplication();
	}
	
	private static void checkInitialized() {
		if (application == null) {
			throw new IllegalStateException("Application is null, Have to call start first");
		}
	}

	/**
	 * Order matters here: toCityItem reads name, id and seq by position 0, 1 and 2.
	 */
	private static String[] CITY_COLUMNS = {
			"c_name",
			"c_id",
			"seq",
			"_id",
	};

	/**
	 * Leaves database null when opening fails, so getDatabase then returns null.
	 */
	private CityDatabase() {
		SQLiteOpenHelper helper = new CityDbHelper(application);
		try {
			database = helper.getReadableDatabase();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	public static SQLiteDatabase getDatabase() {
	    checkInitialized();
	    	    
		if (database == null) {
			synchronized (CityDatabase.class) {
				if (database == null) {
					new CityDatabase();
				}
			}
		}

		return database;
	}

	public static Cursor queryByName(String name) {
		SQLiteDatabase db = getDatabase();
		if (db == null)
			return null;
		if (name != null) {
			name = name.trim();
		}

		String selection = null;
		String[] selectionArgs = null;
		// A null or blank name applies no filter and returns every city; the name "Sha" becomes
		// the pattern "Sha%".
		if (name != null && !name.equals("")) {
			selection = "c_name LIKE ? ";
			selectionArgs = new String[] { name + "%" };
		}

		Cursor cursor = null;
		try {

            if (!(db instanceof SQLiteDatabase)) {
                cursor = db.query("city", CITY_COLUMNS, selection, selectionArgs, null, null,
                        "seq");
            } else {
                cursor = NBSSQLiteInstrumentation.query(db, "city", CITY_COLUMNS, selection,
                        selectionArgs, null, null, "seq");
            }
		} catch (Exception e) {
			e.printStackTrace();
			close();
		}
		return cursor;
	}

	public static void close() {
		synchronized (CityDatabase.class) {
			if (database != null) {
				database.close();
				database = null;
			}
		}
	}

	public static CityItem toCityItem(Cursor cursor) {
		CityItem item = null;
		// Yields null unless the cursor sits on a row.
		if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
			item = new CityItem();
			int idx = 0;
			item.name = cursor.getString(idx++);
			item.cid = cursor.getString(idx++);
			item.seq = cursor.getString(idx++);
		}
		return item;
	}
}
