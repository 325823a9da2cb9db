/*
 * Each start command forwards one alarm push request to HipuService and returns at once; binding
 * is refused.
 */
package com.wellatro.news.util.fetchnews;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.wellatro.news.HipuService;

/**
 * Keep-alive service started by KeepAliveManager below Android 7.0: each start hands HipuService
 * the alarm push check, and the system restarts it after it is killed.
 */
public class NewsFetchService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent i = new Intent(this, HipuService.class);
        i.putExtra("service_type", HipuService.SERVICE_ALARM_INIT_PUSH);
        HipuService.launchService(this, i);
        // START_STICKY has the system recreate the service after it is killed, possibly with a
        // null intent, which is harmless because the intent is never read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
