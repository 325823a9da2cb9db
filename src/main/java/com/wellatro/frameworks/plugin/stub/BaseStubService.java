/*
 * Stub service that ends each start at once and returns no binder to bind calls.
 */
package com.wellatro.frameworks.plugin.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the manifest's stub service. ActivityThreadHook runs the plug-in service in its place;
 * a start that reaches the stub itself has no plug-in behind it, so it stops again.
 */
public class BaseStubService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stopping by startId stops only once no later start is pending, and START_NOT_STICKY
        // keeps the system from restarting it after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
