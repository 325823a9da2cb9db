/*
 * Runs on the IntentService worker thread, in order: the keep-alive start, then an image-cache
 * clear handed to HipuService only when RefreshTimeUtil says it is due. The service stops itself
 * once its queue is empty.
 */
package com.wellatro.news.util;

import android.app.IntentService;
import android.content.Intent;

import com.wellatro.news.HipuService;

import unnamed.KeepAliveManager;
import unnamed.RefreshTimeUtil;
import unnamed.RefreshTimeUtil.RefreshType;

/**
 * Started once by HipuApplication at start, with "application_init": runs the start-up work that
 * need not hold up the first screen on a worker thread.
 */
public class YdInitService extends IntentService {

    public YdInitService() {
        super(YdInitService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the application start asks for this work; other starts do nothing.
        if (intent == null || !intent.getBooleanExtra("application_init", false)) {
            return;
        }

        // Account sync keep-alive, and the news fetch service below Android 7.0.
        KeepAliveManager.startKeepAlive(this);

        // Image caches are pruned by HipuService once their interval has passed; HipuService
        // marks the refresh time when it is done.
        if (RefreshTimeUtil.isDue(RefreshType.CLEAR_IMAGE_CACHE, true)) {
            // Only the request is sent from here, so the cache is not yet cleared when this method
            // returns.
            Intent clear = new Intent(this, HipuService.class);
            clear.putExtra("service_type", HipuService.SERVICE_CLEAR);
            HipuService.launchService(this, clear);
        }
    }
}
