/*
 * Opens gif.db at the path from ImageCache.getDbPath, creating the gif table (autoincrement id,
 * url, local path, last hit time) with a unique index on url. An upgrade drops the table and
 * creates it again, so every cached record is lost.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class GifDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = GifDatabaseHelper.class.getSimpleName();
    /**
     * Raising this makes onUpgrade run on existing databases, which discards all rows.
     */
    private static final int DB_VERSION = 1;
    public GifDatabaseHelper(Context context) {
        super(context, ImageCache.getDbPath("gif.db"), null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure is logged and swallowed, so opening still completes even if the table or index
        // was not created.
        try {
            // create gif table
            String sql = "CREATE TABLE gif (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "url" + " TEXT," +
                    "local_path" + " TEXT," +
                    "last_hit_time" + " INTEGER" + " )";
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql);
            }else{
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }

            // create gif table index
            sql = "CREATE UNIQUE INDEX IF NOT EXISTS image_table_index" + "  ON gif( url )";
            // The unique index allows one row per url, which updateLastHitTime relies on when it
            // chooses between insert and update.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL(sql);
            }else{
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.e2(TAG, "create table failed.");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = "DROP TABLE IF EXISTS gif";
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(sql);
        }else{
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
        onCreate(db);
    }
}
