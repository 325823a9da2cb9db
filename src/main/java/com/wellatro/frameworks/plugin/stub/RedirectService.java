/*
 * Forwards the wrapped intent from its extras to startService, and stops itself after each start.
 */
package com.wellatro.frameworks.plugin.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Host service that a pending intent for a plug-in service is pointed at: it starts the plug-in
 * intent from "target_intent" and stops.
 */
public class RedirectService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand may be handed a null intent, in which case the service just stops.
        if (intent != null) {
            // The extras unparcel with this app's class loader before target_intent is read.
            intent.setExtrasClassLoader(getClassLoader());
            Intent target = intent.getParcelableExtra("target_intent");
            if (target != null) {
                try {
                    // A failing start is swallowed so that stopSelf below still runs.
                    startService(target);
                } catch (Exception e) {
                }
            }
        }
        // Using startId stops the service only when no newer start is pending.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
