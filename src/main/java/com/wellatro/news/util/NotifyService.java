/*
 * Each start runs on the IntentService worker thread and only forwards one SERVICE_ALARM_INIT_PUSH
 * request to HipuService, the same request NewsFetchService sends; the service stops itself once
 * its queue is empty.
 */
package com.wellatro.news.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.wellatro.news.HipuService;

/**
 * Launched each time the network comes back: hands HipuService the alarm push check, which
 * fetches the pushes that are due (when push is on and an account exists) and registers the
 * push services again.
 */
public class NotifyService extends IntentService {

    public NotifyService() {
        super(NotifyService.class.getSimpleName());
    }

    public static void launch(Context context) {
        // A null context is ignored, and a start the system refuses is dropped.
        if (context == null) {
            return;
        }
        try {
            context.startService(new Intent(context, NotifyService.class));
        } catch (SecurityException | IllegalStateException e) {
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The work itself happens in HipuService; this service returns as soon as the request is
        // handed on.
        Intent i = new Intent(this, HipuService.class);
        i.putExtra("service_type", HipuService.SERVICE_ALARM_INIT_PUSH);
        HipuService.launchService(this, i);
    }
}
