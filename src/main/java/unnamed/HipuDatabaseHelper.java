/*
 * Defines and maintains the schema of the app's main SQLite database through the SQLiteOpenHelper
 * callbacks. The framework calls onCreate when the file has no schema yet, and calls onUpgrade or
 * onDowngrade when the stored version differs from DATABASE_VERSION. Both version paths reset two
 * sync timestamps, drop every table and then call onCreate, so any version change leaves an empty,
 * freshly built schema. Every statement goes through NBSSQLiteInstrumentation.execSQL whenever the
 * handle is non-null. Tables are created first and their unique indexes after, because each index
 * needs its table to exist.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * Holds no state besides constants. Opening, creation and version checks all happen in the
 * SQLiteOpenHelper base class, which calls the overrides below inside its own transaction the
 * first time a readable or writable database is requested.
 */
@NBSInstrumented
public class HipuDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Log tag built from the class's simple name; onCreate's failure message is its only use.
     */
    private static final String TAG = HipuDatabaseHelper.class.getSimpleName();
    /**
     * The base class resolves this name in the app's default database directory. Changing it opens
     * a new, empty file and leaves the old one untouched on disk.
     */
    private static final String DATABASE_NAME = "hipu.db";
    /**
     * Schema version stored inside the database file. Raising it makes the next open call
     * onUpgrade, which deletes every row in every table. Setting it below the stored value goes
     * through onDowngrade, which does the same. For example, a file at 49 opened with 50 is wiped
     * and rebuilt.
     */
    private static final int DATABASE_VERSION = 50;

    /**
     * Only records the name, the version and the default cursor factory (null). The file is not
     * opened or created until getReadableDatabase or getWritableDatabase is called.
     */
    public HipuDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, for a file with no schema. Statements execute in order inside a single try block,
     * so one failure skips every later table and index while keeping the ones already created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Only SQLException is caught. Any other runtime exception from a statement leaves this
        // method and reaches whoever asked the base class to open the database.
        try {
            // The instanceof test is false only for a null db. For any real handle the else branch
            // runs, so the statement goes through NBSSQLiteInstrumentation.execSQL. Each pair of
            // branches carries identical SQL and must be edited together.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE doc_meta ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT,"
                        + "title TEXT,"
                        + "category TEXT,"
                        + "comment_count INTEGER,"
                        + "url TEXT,"
                        + "date TEXT,"
                        + "source TEXT,"
                        + "like_count INTEGER,"
                        + "is_like INTEGER,"
                        + "is_favorite INTEGER,"
                        + "image TEXT,"
                        + "summary TEXT,"
                        + "createTime TEXT,"
                        + "mediaType INTEGER,"
                        + "dtype INTEGER,"
                        + "contentType INTEGER,"
                        + "thumb INTEGER,"
                        + "impId INTEGER,"
                        + "ctype TEXT )");
            }else{
                // Per-document metadata. docid has no constraint in the table itself; its
                // uniqueness comes from doc_meta_data_index, created near the end of this method.
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE doc_meta ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT,"
                        + "title TEXT,"
                        + "category TEXT,"
                        + "comment_count INTEGER,"
                        + "url TEXT,"
                        + "date TEXT,"
                        + "source TEXT,"
                        + "like_count INTEGER,"
                        + "is_like INTEGER,"
                        + "is_favorite INTEGER,"
                        + "image TEXT,"
                        + "summary TEXT,"
                        + "createTime TEXT,"
                        + "mediaType INTEGER,"
                        + "dtype INTEGER,"
                        + "contentType INTEGER,"
                        + "thumb INTEGER,"
                        + "impId INTEGER,"
                        + "ctype TEXT )");
            }


            // full_json_content and web_content are declared blob, which gives them BLOB affinity.
            // Values bound to them are stored with whatever type they were bound as.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE doc_content ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT,"
                        + "related_news TEXT,"
                        + "recommend_channels TEXT,"
                        + "extend1 INTEGER,"
                        + "extend2 TEXT,"
                        + "extend3 TEXT,"
                        + "full_json_content blob,"
                        + "url TEXT,"
                        + "mediaType INTEGER,"
                        + "web_content blob)");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE doc_content ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT,"
                        + "related_news TEXT,"
                        + "recommend_channels TEXT,"
                        + "extend1 INTEGER,"
                        + "extend2 TEXT,"
                        + "extend3 TEXT,"
                        + "full_json_content blob,"
                        + "url TEXT,"
                        + "mediaType INTEGER,"
                        + "web_content blob)");
            }



            // Same columns as doc_meta, but docid is not null unique. An insert with a null docid
            // fails, and so does a second insert for the same docid unless it uses a conflict
            // strategy.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE favorite_docs ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT not null unique,"
                        + "title TEXT,"
                        + "category TEXT,"
                        + "comment_count INTEGER,"
                        + "url TEXT,"
                        + "date TEXT,"
                        + "source TEXT,"
                        + "like_count INTEGER,"
                        + "is_like INTEGER,"
                        + "is_favorite INTEGER,"
                        + "image TEXT,"
                        + "summary TEXT,"
                        + "createTime TEXT,"
                        + "mediaType INTEGER,"
                        + "dtype INTEGER,"
                        + "contentType INTEGER,"
                        + "thumb INTEGER,"
                        + "impId INTEGER,"
                        + "ctype TEXT )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE favorite_docs ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT not null unique,"
                        + "title TEXT,"
                        + "category TEXT,"
                        + "comment_count INTEGER,"
                        + "url TEXT,"
                        + "date TEXT,"
                        + "source TEXT,"
                        + "like_count INTEGER,"
                        + "is_like INTEGER,"
                        + "is_favorite INTEGER,"
                        + "image TEXT,"
                        + "summary TEXT,"
                        + "createTime TEXT,"
                        + "mediaType INTEGER,"
                        + "dtype INTEGER,"
                        + "contentType INTEGER,"
                        + "thumb INTEGER,"
                        + "impId INTEGER,"
                        + "ctype TEXT )");
            }

            // Holds queued requests with a retry counter and an INTEGER date. The table has no
            // docid column, and its unique index further down is on _id.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE pending_operation ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "operation TEXT,"
                        + "request_url TEXT,"
                        + "post_params TEXT,"
                        + "date INTEGER,"
                        + "retry INTEGER,"
                        + "extension1 TEXT,"
                        + "extension2 INTEGER )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE pending_operation ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "operation TEXT,"
                        + "request_url TEXT,"
                        + "post_params TEXT,"
                        + "date INTEGER,"
                        + "retry INTEGER,"
                        + "extension1 TEXT,"
                        + "extension2 INTEGER )");
            }



            // Has the doc_meta columns plus plus_v, with docid not null unique. Its only index on
            // docid is the automatic one that SQLite builds for the UNIQUE column constraint.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE history_docs ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT not null unique,"
                        + "title TEXT,"
                        + "category TEXT,"
                        + "comment_count INTEGER,"
                        + "url TEXT,"
                        + "date TEXT,"
                        + "source TEXT,"
                        + "like_count INTEGER,"
                        + "is_like INTEGER,"
                        + "is_favorite INTEGER,"
                        + "image TEXT,"
                        + "summary TEXT,"
                        + "createTime TEXT,"
                        + "mediaType INTEGER,"
                        + "dtype INTEGER,"
                        + "contentType INTEGER,"
                        + "thumb INTEGER,"
                        + "impId INTEGER,"
                        + "ctype TEXT,"
                        + "plus_v INTEGER )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE history_docs ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT not null unique,"
                        + "title TEXT,"
                        + "category TEXT,"
                        + "comment_count INTEGER,"
                        + "url TEXT,"
                        + "date TEXT,"
                        + "source TEXT,"
                        + "like_count INTEGER,"
                        + "is_like INTEGER,"
                        + "is_favorite INTEGER,"
                        + "image TEXT,"
                        + "summary TEXT,"
                        + "createTime TEXT,"
                        + "mediaType INTEGER,"
                        + "dtype INTEGER,"
                        + "contentType INTEGER,"
                        + "thumb INTEGER,"
                        + "impId INTEGER,"
                        + "ctype TEXT,"
                        + "plus_v INTEGER )");
            }

            // Same layout and not null unique docid as favorite_docs. It gets its own named index,
            // joke_favorite_docs_index, below.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE joke_favorite ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT not null unique,"
                        + "title TEXT,"
                        + "category TEXT,"
                        + "comment_count INTEGER,"
                        + "url TEXT,"
                        + "date TEXT,"
                        + "source TEXT,"
                        + "like_count INTEGER,"
                        + "is_like INTEGER,"
                        + "is_favorite INTEGER,"
                        + "image TEXT,"
                        + "summary TEXT,"
                        + "createTime TEXT,"
                        + "mediaType INTEGER,"
                        + "dtype INTEGER,"
                        + "contentType INTEGER,"
                        + "thumb INTEGER,"
                        + "impId INTEGER,"
                        + "ctype TEXT )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE joke_favorite ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT not null unique,"
                        + "title TEXT,"
                        + "category TEXT,"
                        + "comment_count INTEGER,"
                        + "url TEXT,"
                        + "date TEXT,"
                        + "source TEXT,"
                        + "like_count INTEGER,"
                        + "is_like INTEGER,"
                        + "is_favorite INTEGER,"
                        + "image TEXT,"
                        + "summary TEXT,"
                        + "createTime TEXT,"
                        + "mediaType INTEGER,"
                        + "dtype INTEGER,"
                        + "contentType INTEGER,"
                        + "thumb INTEGER,"
                        + "impId INTEGER,"
                        + "ctype TEXT )");
            }


            // One row per docid, enforced by the not null unique column. vote_value and vote_count
            // have no defaults, so they read back as null when an insert leaves them out.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE topic_vote ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT not null unique,"
                        + "vote_value INTEGER,"
                        + "vote_count INTEGER )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE topic_vote ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT not null unique,"
                        + "vote_value INTEGER,"
                        + "vote_count INTEGER )");
            }


            // messages, circleMsgs and notices each key their rows by a not null unique text id
            // (messageId, circleMsgID and noticeID). Each also gets a named unique index on that
            // id further down.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE messages ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "messageId TEXT not null unique,"
                        + "message TEXT,"
                        + "status INTEGER,"
                        + "ext1 TEXT,"
                        + "ext2 TEXT )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE messages ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "messageId TEXT not null unique,"
                        + "message TEXT,"
                        + "status INTEGER,"
                        + "ext1 TEXT,"
                        + "ext2 TEXT )");
            }

            // Unlike the document tables, circleMsgs stores date as INTEGER. It sits beside the
            // userID, status, ext1 and ext2 columns that notices also has.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE circleMsgs ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "circleMsgID TEXT not null unique,"
                        + "userID TEXT,"
                        + "date INTEGER,"
                        + "type TEXT,"
                        + "circleMsg TEXT,"
                        + "status INTEGER,"
                        + "ext1 TEXT,"
                        + "ext2 TEXT )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE circleMsgs ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "circleMsgID TEXT not null unique,"
                        + "userID TEXT,"
                        + "date INTEGER,"
                        + "type TEXT,"
                        + "circleMsg TEXT,"
                        + "status INTEGER,"
                        + "ext1 TEXT,"
                        + "ext2 TEXT )");
            }



            // Here type is an INTEGER column, while circleMsgs declares type as TEXT. Values
            // written to each are converted by their own column affinity.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE notices ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "noticeID TEXT not null unique,"
                        + "notice TEXT,"
                        + "type INTEGER,"
                        + "date INTEGER,"
                        + "userID TEXT,"
                        + "status INTEGER,"
                        + "ext1 TEXT,"
                        + "ext2 TEXT )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE notices ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "noticeID TEXT not null unique,"
                        + "notice TEXT,"
                        + "type INTEGER,"
                        + "date INTEGER,"
                        + "userID TEXT,"
                        + "status INTEGER,"
                        + "ext1 TEXT,"
                        + "ext2 TEXT )");
            }


            // Pre-fetch news list table
            if(!(db instanceof SQLiteDatabase)){
                // A slimmer document row with the flags has_content, has_image and is_read. docid
                // is unconstrained here and becomes unique only through prefetch_docs_index.
                db.execSQL("CREATE TABLE prefetch_docs ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT,"
                        + "comment_count INTEGER,"
                        + "title TEXT,"
                        + "date TEXT,"
                        + "source TEXT,"
                        + "like_count INTEGER,"
                        + "is_like INTEGER,"
                        + "image TEXT,"
                        + "mediaType INTEGER,"
                        + "url TEXT,"
                        + "dtype INTEGER,"
                        + "image_urls TEXT,"
                        + "has_content INTEGER,"
                        + "has_image INTEGER,"
                        + "is_read INTEGER)");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE prefetch_docs ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "docid TEXT,"
                        + "comment_count INTEGER,"
                        + "title TEXT,"
                        + "date TEXT,"
                        + "source TEXT,"
                        + "like_count INTEGER,"
                        + "is_like INTEGER,"
                        + "image TEXT,"
                        + "mediaType INTEGER,"
                        + "url TEXT,"
                        + "dtype INTEGER,"
                        + "image_urls TEXT,"
                        + "has_content INTEGER,"
                        + "has_image INTEGER,"
                        + "is_read INTEGER)");
            }

            // Holds one row per comment_id, because that column is not null unique. doc_id is free
            // text and may repeat.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE comment_up ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "doc_id TEXT,"
                        + "comment_id TEXT not null unique)");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE comment_up ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "doc_id TEXT,"
                        + "comment_id TEXT not null unique)");
            }

            // Rows are unique by msgid, so storing the same message twice fails unless the insert
            // handles the conflict. date is TEXT in this table.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE feedback_message ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "type INTEGER,"
                        + "date TEXT,"
                        + "userid TEXT,"
                        + "profile TEXT,"
                        + "nickname TEXT,"
                        + "image TEXT,"
                        + "text TEXT,"
                        + "msgid TEXT not null unique )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE feedback_message ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "type INTEGER,"
                        + "date TEXT,"
                        + "userid TEXT,"
                        + "profile TEXT,"
                        + "nickname TEXT,"
                        + "image TEXT,"
                        + "text TEXT,"
                        + "msgid TEXT not null unique )");
            }

            // reply_id is not null unique in the table. reply_up_index, created below, adds a
            // second uniqueness rule on comment_id.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE reply_up ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "comment_id TEXT,"
                        + "reply_id TEXT not null unique)");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE reply_up ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "comment_id TEXT,"
                        + "reply_id TEXT not null unique)");
            }

            // url and data have no declared type, so both have BLOB affinity. Because url is not
            // an INTEGER PRIMARY KEY, it is a separate unique key rather than the rowid, so each
            // url holds at most one row.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE TABLE webview_cache (url PRIMARY KEY ,time INTEGER,data )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE TABLE webview_cache (url PRIMARY KEY ,time INTEGER,data )");
            }

            // Every index comes after all the CREATE TABLE statements, because each one names a
            // table that must already exist. IF NOT EXISTS makes a statement a no-op when an index
            // with that name is already present. This index makes docid unique in doc_meta,
            // although several rows may still hold a null docid, since SQLite treats nulls as
            // distinct in unique indexes.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS doc_meta_data_index  ON doc_meta( docid )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS doc_meta_data_index  ON doc_meta( docid )");
            }

            // Allows at most one doc_content row per non-null docid, so an insert that repeats a
            // docid fails unless it uses a replace strategy.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS doc_content_index  ON doc_content( docid )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS doc_content_index  ON doc_content( docid )");
            }

            // Named recommend_docs_index but built on favorite_docs.docid, which the table already
            // declares unique.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS recommend_docs_index  ON favorite_docs( docid )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS recommend_docs_index  ON favorite_docs( docid )");
            }

            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS pending_opt_index  ON pending_operation( _id )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS pending_opt_index  ON pending_operation( _id )");
            }



            // Gives joke_favorite.docid a named unique index alongside the automatic one from its
            // column constraint.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS joke_favorite_docs_index  ON joke_favorite( docid )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS joke_favorite_docs_index  ON joke_favorite( docid )");
            }

            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS message_index  ON messages( messageId )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS message_index  ON messages( messageId )");
            }

            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS circlemsg_index  ON circleMsgs( circleMsgID )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS circlemsg_index  ON circleMsgs( circleMsgID )");
            }

            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS noitce_index  ON notices( noticeID )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS noitce_index  ON notices( noticeID )");
            }

            // prefetch_docs_index is the only uniqueness rule on prefetch_docs.docid. With it in
            // place, re-inserting a docid fails, or replaces the old row when the insert uses a
            // replace conflict strategy.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS prefetch_docs_index  ON prefetch_docs( docid )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS prefetch_docs_index  ON prefetch_docs( docid )");
            }

            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS comment_up_index  ON comment_up( comment_id )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS comment_up_index  ON comment_up( comment_id )");
            }

            // Built on comment_id, not reply_id. Each non-null comment_id can therefore appear in
            // only one reply_up row.
            if(!(db instanceof SQLiteDatabase)){
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS reply_up_index  ON reply_up( comment_id )");
            }else{
                NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX IF NOT EXISTS reply_up_index  ON reply_up( comment_id )");
            }

        } catch (SQLException e) {
            // The failure is printed and logged but not rethrown, so the open completes normally.
            // The base class then stores DATABASE_VERSION, and the tables created before the
            // failing statement remain.
            e.printStackTrace();
            LogUtils.e2(TAG, "create table failed.");
        }
    }

    /**
     * Ignores oldVersion and newVersion, so every step runs for any change. Favorites, history,
     * messages and cached documents are all discarded together. For example, a stored version of
     * 48 with code at 50 gives a single call with (48, 50), not one call per version step.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Calls setSyncLastTimeStamp with zero for the second arguments 1 and 10 before anything
        // is dropped. These calls also run on a downgrade, because onDowngrade delegates here.
        UserPreference.getInstance().setSyncLastTimeStamp(0l, 1);
        UserPreference.getInstance().setSyncLastTimeStamp(0l, 10);

        // Uses the same null-only guard as onCreate. DROP TABLE IF EXISTS tolerates a table that a
        // failed onCreate never made, and dropping a table also drops its indexes, which onCreate
        // then rebuilds.
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS doc_meta");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS doc_meta");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS doc_content");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS doc_content");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS favorite_docs");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS favorite_docs");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS pending_operation");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS pending_operation");
        }

        // history_docs is dropped along with everything else, so the local reading history does
        // not survive any version change.
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS history_docs");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS history_docs");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS joke_favorite");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS joke_favorite");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS topic_vote");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS topic_vote");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS prefetch_docs");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS prefetch_docs");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS messages");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS messages");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS circleMsgs");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS circleMsgs");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS notices");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS notices");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS comment_up");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS comment_up");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS reply_up");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS reply_up");
        }

        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS feedback_message");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS feedback_message");
        }

        // The drop list names the same 15 tables that onCreate creates. A table added to onCreate
        // must also be dropped here. Otherwise its CREATE TABLE, which has no IF NOT EXISTS,
        // raises SQLException on upgrade and onCreate skips every statement after it.
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("DROP TABLE IF EXISTS webview_cache");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS webview_cache");
        }
        // Rebuilds all tables and indexes on the now empty file, inside the transaction the base
        // class opened for the upgrade. Errors in onCreate are swallowed there, but a failing DROP
        // above is not caught and propagates out of onUpgrade.
        onCreate(db);
    }

    /**
     * By default the base class throws on a downgrade. This override sends downgrades through
     * onUpgrade instead. For example, a file stored at 50 opened by code at 49 calls
     * onDowngrade(db, 50, 49), which wipes and recreates everything.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }
}
