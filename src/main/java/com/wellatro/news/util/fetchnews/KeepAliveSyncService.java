package com.wellatro.news.util.fetchnews;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.KeepAliveSyncAdapter;

/**
 * Define a Service that returns an IBinder for the
 * sync adapter class, allowing the sync adapter framework to call
 * onPerformSync().
 */
public class KeepAliveSyncService extends Service {
    // Storage for an instance of the sync adapter
    private static KeepAliveSyncAdapter mSyncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object mSyncAdapterLocker = new Object();

    @Override
    public void onCreate() {
        super.onCreate();
        // The adapter is static and shared across service instances; the lock keeps concurrent
        // onCreate calls from building two adapters.
        synchronized (mSyncAdapterLocker) {
            if (mSyncAdapter == null) {
                mSyncAdapter = new KeepAliveSyncAdapter(getApplicationContext(), true, true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first; the adapter is created there and never cleared.
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
