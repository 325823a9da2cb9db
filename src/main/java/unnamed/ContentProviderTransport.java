/*
 * Carries a parcel transaction to a content provider that is named by a URL, through a
 * ContentResolver call to the method "execTransact". The transact method puts the code in front of
 * the data, turns the result into a Bundle with Courier, calls the provider, and copies the
 * returned Bundle into the reply, rewound to position 0. Any failure is written into the reply as
 * an exception header instead of being thrown, so callers find it through readException.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import com.wellatro.frameworks.plugin.core.Courier;

public class ContentProviderTransport implements TransactionChannel {
    /**
     * This URL is fixed when the object is created and is parsed again on every call.
     */
    private String url;

    /**
     * Rejects a null or empty URL right away, so transact never runs without a provider address.
     */
    public static TransactionChannel forUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is blank");
        }
        return new ContentProviderTransport(url);
    }

    private ContentProviderTransport(String url) {
        this.url = url;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void transact(int code, Parcel data, Parcel reply) {
        try {
            data.setDataPosition(0);
            Parcel proxy = Parcel.obtain();
            // The code goes first, so the provider reads it before the arguments.
            proxy.writeInt(code);
            proxy.appendFrom(data, 0, data.dataSize());
            // The caller's data parcel is recycled here, so callers must not use it after
            // transact.
            data.recycle();
            Bundle arg = Courier.toBundle(proxy);
            Bundle res = new Bundle();
            ContentResolver cr = AppContext.getContext().getContentResolver();
            Uri uri = Uri.parse(url);
            // On these releases an unstable client is used, so a crash in the provider's process
            // shows up as an exception here instead of taking this process down with it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ContentProviderClient client = null;
                try {
                    client = cr.acquireUnstableContentProviderClient(uri);
                    if (client != null) {
                        // If the client is null or the call throws, reply gets an exception header.
                        res = client.call("execTransact", null, arg);
                    } else {
                        throw new IllegalStateException("provider not found: " + url);
                    }
                } catch (RemoteException ex) {
                    throw new IllegalStateException(ex);
                } finally {
                    // The client is released on every path, including after an exception.
                    if (client != null) client.release();
                }
            } else {
                // Older releases call through the resolver directly; this call needs API 11, which
                // is why the method is marked for Honeycomb.
                res = cr.call(Uri.parse(url), "execTransact", null, arg);
            }
            Parcel resParcel = Courier.toParcel(res);
            reply.appendFrom(resParcel, 0, resParcel.dataSize());
            // The reply is rewound so the caller's readException starts at the front.
            reply.setDataPosition(0);
            resParcel.recycle();
        } catch (Throwable e) {
            // Truncating first throws away any partial reply, so the exception header is the only
            // content; its message is String.valueOf(e), meaning the exception class name plus its
            // message.
            reply.setDataSize(0);
            reply.setDataPosition(0);
            reply.writeException(new IllegalStateException(String.valueOf(e)));
            reply.setDataPosition(0);
        }
    }
}
