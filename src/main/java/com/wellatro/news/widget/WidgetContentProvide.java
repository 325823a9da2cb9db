/*
 * Stores widget content rows in a local SQLite table named content and exposes them through a
 * ContentProvider. The nested helper creates the table on first open and drops and recreates it on
 * any version upgrade; the provider opens widgetcontent.db at version 1. query reads the table
 * with the caller's filters, insert adds a row and notifies observers, and delete prunes to the
 * newest 30 documents whatever its arguments. update always returns 0 and getType returns null.
 */
package com.wellatro.news.widget;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class WidgetContentProvide extends ContentProvider {
	/**
	 * Base URI for inserted rows; insert appends the new row id to it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.wellatro.design/widgetcontent");

	@NBSInstrumented
	static class ContentDbHelper extends SQLiteOpenHelper {

		public ContentDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Both branches run the same statement; the second routes it through
			// NBSSQLiteInstrumentation so it is traced, and the writes below follow the same
			// pattern.
			if( !(db instanceof SQLiteDatabase)) {
			// dateLong orders rows for pruning in delete, and docId is the column that pruning
			// compares.
			db.execSQL("create table content (_id integer primary key autoincrement, date TEXT, dateLong INTEGER, docId TEXT, imageUrl TEXT, title TEXT, more TEXT);");}

			else {
                NBSSQLiteInstrumentation.execSQL(db,"create table content (_id integer primary key autoincrement, date TEXT, dateLong INTEGER, docId TEXT, imageUrl TEXT, title TEXT, more TEXT);")
;
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every upgrade discards all stored rows before onCreate rebuilds the empty table.
			Log.w("ContentDBHelper", "Upgrading database from version " + oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			if( !(db instanceof SQLiteDatabase)) {
			db.execSQL("DROP TABLE IF EXISTS content");}

			else {
                NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE IF EXISTS content")
;
			}
			onCreate(db);
		}

	}

	private ContentDbHelper dbHelper;

	public WidgetContentProvide() {
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		// SQLiteOpenHelper opens the database lazily on the first get*Database call, not here.
		dbHelper = new ContentDbHelper(context, "widgetcontent.db", null, 1);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// The uri is ignored: every query targets the content table, and no grouping is applied.
		qb.setTables("content");
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long id;
		if( !(db instanceof SQLiteDatabase)) {
			 id = db.insert("content", "content", values);}

		else {
			 id = NBSSQLiteInstrumentation.insert(db,"content", "content", values)
	;

		}
		// SQLite insert returns -1 on failure, so a non-positive id throws instead of returning a
		// URI.
		if (id > 0) {
			Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, id);
			// Observers registered for the new row's URI are told that it changed.
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int id;
		if( !(db instanceof SQLiteDatabase)) {
		 // Ignores uri, selection and args, and deletes every row whose docId does not appear
		 // among the 30 rows with the largest dateLong; returns the number of rows removed.
		 id = db.delete("content", "docId not in ( select docId from content order by dateLong desc limit 30) ", null);}

		else {
		  id = NBSSQLiteInstrumentation.delete(db,"content", "docId not in ( select docId from content order by dateLong desc limit 30) ", null)
;

		}
		return id;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Rows are never updated through this provider; it always reports 0 rows changed.
		return 0;
	}

}
