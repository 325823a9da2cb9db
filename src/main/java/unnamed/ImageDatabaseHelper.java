/*
 * Keeps a separate SQLite database of cached image bytes in a single table keyed by a unique index
 * on image_hash. The file location comes from ImageCache.getDbPath. onCreate builds the table and
 * its index, and any version change, up or down, drops the table and rebuilds it empty.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ImageDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = ImageDatabaseHelper.class.getSimpleName();
    /**
     * Raising this value makes the next open discard every cached image through onUpgrade.
     */
    private static final int DATABASE_VERSION = 2;

    public ImageDatabaseHelper(Context context) {
        super(context, ImageCache.getDbPath("image.db"), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // This test is false only for a null db, so a real handle always runs the instrumented
            // execSQL.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE image ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "image_hash TEXT,"
                        + "size INTEGER,"
                        + "date INTEGER,"
                        + "data blob )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE image ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "image_hash TEXT,"
                        + "size INTEGER,"
                        + "date INTEGER,"
                        + "data blob )");
            }

            // Allows one row per non-null image_hash. A second insert with the same hash fails
            // unless it specifies a conflict strategy.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS image_table_index  ON image( image_hash )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS image_table_index  ON image( image_hash )");
            }

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.e2(TAG, "create table failed.");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS image");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS image");
        }
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
