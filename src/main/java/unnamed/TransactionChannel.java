/*
 * Hides how a numbered Parcel transaction reaches the plug-in service, so callers fill data and
 * read reply the same way whatever carries them.
 */
package unnamed;

import android.os.Parcel;

/**
 * One way to send a numbered request to the plug-in framework's service side and get its reply:
 * the request's arguments are in data, the answer (after the exception header) comes in reply.
 */
public interface TransactionChannel {
    void transact(int code, Parcel data, Parcel reply);
}
