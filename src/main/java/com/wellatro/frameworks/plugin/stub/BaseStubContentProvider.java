/*
 * Stub provider that stores nothing: queries and types give null, inserts give no uri, and deletes
 * and updates report zero rows.
 */
package com.wellatro.frameworks.plugin.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the manifest's stub provider. The provider hook hands plug-in authorities to the
 * plug-in's own provider; a call that reaches the stub itself finds no data.
 */
public class BaseStubContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider loaded, even though it serves no data.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
