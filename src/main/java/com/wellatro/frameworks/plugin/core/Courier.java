/*
 * Lets a content provider call stand in for a binder transaction. The caller's Parcel travels as
 * marshalled bytes in a Bundle: toBundle packs it and toParcel rebuilds it. call() then splits off
 * the leading int code and hands the code, the arguments and an empty reply to onTransact. The
 * reply goes back the same way, or, when onTransact throws, an exception header takes its place.
 */
package com.wellatro.frameworks.plugin.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

/**
 * The receiving end of the plug-in framework's calls: a content provider whose "execTransact"
 * call carries a request (an int code, then the arguments) packed into a Bundle, as
 * ContentProviderTransport sends it. The subclass answers it in onTransact; an exception it throws
 * goes back to the caller in the reply's exception header.
 */
public abstract class Courier extends ContentProvider {
    /**
     * The one key that both toBundle and toParcel use, so a Bundle packed on one side is read on
     * the other.
     */
    private static final String KEY_PARCEL = "parcel";

    /** The parcel's bytes in a Bundle (parcels that hold binders can't be carried). */
    public static Bundle toBundle(Parcel parcel) {
        Bundle bundle = new Bundle();
        bundle.putByteArray(KEY_PARCEL, parcel.marshall());
        return bundle;
    }

    /** A new parcel, read from the start, with the bytes of a Bundle made by toBundle. */
    public static Parcel toParcel(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        byte[] bytes = bundle == null ? null : bundle.getByteArray(KEY_PARCEL);
        if (bytes != null) {
            parcel.unmarshall(bytes, 0, bytes.length);
        }
        // unmarshall leaves the position at the end of the data, so without this rewind the first
        // read would find nothing; a null Bundle, or one without the key, gives an empty parcel.
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Subclass contract: data starts at the first argument, since the code is already read off,
     * and reply starts empty.
     */
    protected abstract void onTransact(int code, Parcel data, Parcel reply) throws Exception;

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"execTransact".equals(method)) {
            return null;
        }
        Parcel request = toParcel(extras);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            int code = request.readInt();
            // Copies only the bytes after the code, so onTransact reads its arguments from
            // position 0.
            data.appendFrom(request, request.dataPosition(), request.dataAvail());
            data.setDataPosition(0);
            try {
                onTransact(code, data, reply);
            } catch (Exception e) {
                // Drops any partial answer so the exception header is all the reply holds.
                reply.setDataSize(0);
                reply.setDataPosition(0);
                // Parcel.writeException carries only a fixed set of types, so any other exception
                // goes back as an IllegalStateException with its toString text.
                reply.writeException(isParcelable(e) ? e : new IllegalStateException(String.valueOf(e)));
            }
            // The bytes are copied out here, before the finally block recycles reply.
            return toBundle(reply);
        } finally {
            request.recycle();
            data.recycle();
            reply.recycle();
        }
    }

    /** The exception types a Parcel can carry back as they are. */
    private static boolean isParcelable(Exception e) {
        return e instanceof SecurityException || e instanceof IllegalArgumentException
                || e instanceof IllegalStateException || e instanceof NullPointerException
                || e instanceof UnsupportedOperationException;
    }

    @Override
    public boolean onCreate() {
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
