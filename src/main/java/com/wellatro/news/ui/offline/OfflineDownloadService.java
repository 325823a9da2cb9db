/*
 * Downloads news for offline reading on one worker thread, started by fetchContentForChannels or
 * by onStartCommand with "autoDownload". The worker walks each group's channels in order. It
 * fetches each list, stores the documents, queues image fetches when enabled, and updates
 * progressMap. Every progress event, and the final onCompleted or onError, is posted to the main
 * thread and given to the callback current at that moment. When no screen is bound, that callback
 * is the idle one. running blocks a second run until finish clears it; cancelled is checked before
 * each channel.
 */
package com.wellatro.news.ui.offline;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.DocStore;
import unnamed.LogUtils;
import unnamed.NewsItem;
import unnamed.NewsFetcher;
import unnamed.OfflineDownloadProgress;
import unnamed.OfflineDownloader;
import unnamed.OfflineProgressMap;
import unnamed.OfflineSettings;
import unnamed.PrefsStore;

/**
 * Downloads the news of the chosen channels (grouped by channel group) for reading offline: each
 * channel's list comes through NewsFetcher.fetchNewsList, the documents are kept in DocStore, and
 * with images on, their images are fetched through OfflineDownloader. Progress goes to the bound
 * screen's ProgressCallback per channel and, when it asks for it, as a total ("tp"). Started with
 * the "autoDownload" extra (the daily alarm), it downloads the channels saved in OfflineSettings.
 */
public class OfflineDownloadService extends Service {
    private static final String TAG = OfflineDownloadService.class.getSimpleName();

    /**
     * All calls arrive on the main thread, through mainHandler.
     */
    public interface ProgressCallback {
        /**
         * channelId is the group key for per-channel events and null for the total, whose
         * progressItemId is "tp".
         */
        void onOperationProgress(String channelId, String progressItemId, int progress);

        void onError(int n, String errorString);

        void onCompleted();

        boolean needTotalProgress();
    }

    /** The channels to download, by group, and whether their images are fetched too. */
    public static class DownloadRequest {
        final boolean withImages;
        /**
         * Group key mapped to the ids of the channels to download, in the order they are walked.
         */
        final LinkedHashMap<String, ArrayList<String>> channels;
        final boolean auto;

        public DownloadRequest(boolean withImages, LinkedHashMap<String, ArrayList<String>> channels, boolean auto) {
            this.withImages = withImages;
            this.channels = channels;
            this.auto = auto;
        }
    }

    public class ServiceBinder extends Binder {
        public OfflineDownloadService getService() {
            return OfflineDownloadService.this;
        }
    }

    /**
     * running, cancelled, progressMap and callback are volatile because the worker thread writes
     * or reads them while the main thread does too.
     */
    private final ServiceBinder binder = new ServiceBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Never null: setCallback replaces null with a new idle callback.
     */
    private volatile ProgressCallback callback = new IdleProgressCallback(this);
    private volatile boolean running = false;
    private volatile boolean cancelled = false;
    private volatile OfflineProgressMap progressMap;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A download already running is not interrupted by the alarm. START_NOT_STICKY means the
        // service is not restarted for this command after being killed.
        if (intent != null && intent.getBooleanExtra("autoDownload", false) && !running) {
            LinkedHashMap<String, ArrayList<String>> channels = OfflineSettings.getInstance().getOfflineChannels();
            if (channels != null && channels.size() > 0) {
                fetchContentForChannels(new DownloadRequest(
                        PrefsStore.getBoolean("offline_with_image2", Boolean.valueOf(true)), channels, true));
            }
        }
        return START_NOT_STICKY;
    }

    public boolean isRunning() {
        return running;
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback != null ? callback : new IdleProgressCallback(this);
    }

    /** Sends the progress of every channel again, and the total when asked. */
    public void reportLastProgress(boolean withTotal) {
        // Reads the volatile field once, so the loops use one map even if a new run replaces it.
        OfflineProgressMap map = progressMap;
        if (map == null) {
            return;
        }
        for (Map.Entry<String, java.util.HashMap<String, OfflineDownloadProgress>> group : map.progressMap.entrySet()) {
            for (Map.Entry<String, OfflineDownloadProgress> channel : group.getValue().entrySet()) {
                postProgress(group.getKey(), channel.getKey(), channel.getValue().getProgress());
            }
        }
        if (withTotal || callback.needTotalProgress()) {
            postProgress(null, "tp", totalProgress(map));
        }
    }

    public void fetchContentForChannels(final DownloadRequest request) {
        // A call while a run is active is ignored, not queued.
        if (running || request == null || request.channels == null) {
            return;
        }
        running = true;
        cancelled = false;
        // A fresh map for each run, so a finished run's progress is dropped once a new one starts.
        progressMap = OfflineProgressMap.create(request.channels, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        }, "offline-download").start();
    }

    public void cancelFetchContentForChannels() {
        // Checked only before each channel, so the channel in progress finishes before the run
        // stops with "cancelled".
        cancelled = true;
    }

    private void download(DownloadRequest request) {
        int failed = 0;
        // Null when images are off; downloadChannel takes null as "lists only".
        OfflineDownloader imageDownloader = request.withImages ? new OfflineDownloader(this) : null;
        for (Map.Entry<String, ArrayList<String>> group : request.channels.entrySet()) {
            for (String channelId : group.getValue()) {
                if (cancelled) {
                    finish(1, "cancelled");
                    return;
                }
                if (!downloadChannel(group.getKey(), channelId, imageDownloader)) {
                    failed++;
                }
            }
        }
        if (imageDownloader != null) {
            // Image fetches queued during the loop begin only after every channel's list is
            // stored.
            imageDownloader.startPendingRequests();
        }
        // Error only when every channel failed. For example, 3 failures out of 5 channels still
        // counts as completed. An empty request has 0 failures and completes.
        if (failed > 0 && failed == countChannels(request)) {
            finish(1, "network error");
        } else {
            finish(0, null);
        }
    }

    private boolean downloadChannel(String group, String channelId, OfflineDownloader imageDownloader) {
        progressMap.markStarted(group, channelId);
        // Starts at 10 when images will be fetched and 40 otherwise, then jumps to 100 once the
        // list is handled.
        postProgress(group, channelId, imageDownloader != null ? 10 : 40);
        List<NewsItem> news = NewsFetcher.fetchNewsList(channelId);
        if (news != null) {
            DocStore.saveContentBatch(news);
            // Total and downloaded are both set to the list size, since the whole list is stored
            // in one batch.
            progressMap.setTotal(group, channelId, news.size());
            progressMap.setDownloaded(group, channelId, news.size());
            if (imageDownloader != null) {
                for (NewsItem item : news) {
                    // Items without an image address queue nothing.
                    if (!TextUtils.isEmpty(item.image)) {
                        imageDownloader.enqueue(item.image, channelId, item.docId, new OfflineDownloader.Callback() {
                            @Override
                            public void onFailure() {
                            }

                            @Override
                            public void onSuccess(byte[] data) {
                            }
                        });
                    }
                }
            }
        } else {
            LogUtils.w(TAG, "offline list failed for channel " + channelId);
        }
        // A failed channel is still marked finished and reported at 100, so its bar completes; the
        // failure is counted only by the return value.
        progressMap.markFinished(group, channelId);
        postProgress(group, channelId, 100);
        if (callback.needTotalProgress()) {
            postProgress(null, "tp", totalProgress(progressMap));
        }
        return news != null;
    }

    private static int countChannels(DownloadRequest request) {
        int count = 0;
        for (ArrayList<String> channels : request.channels.values()) {
            count += channels.size();
        }
        return count;
    }

    /**
     * Plain mean of all channel progress values, using integer division. For example, 100, 40 and
     * 10 give 150 / 3 = 50, and 100, 10 and 10 give 40.
     */
    private static int totalProgress(OfflineProgressMap map) {
        int sum = 0;
        int count = 0;
        for (java.util.HashMap<String, OfflineDownloadProgress> group : map.progressMap.values()) {
            for (OfflineDownloadProgress progress : group.values()) {
                sum += progress.getProgress();
                count++;
            }
        }
        // An empty map gives 0 rather than dividing by zero.
        return count == 0 ? 0 : sum / count;
    }

    private void postProgress(final String group, final String itemId, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the message runs, so a screen that binds meanwhile
                // gets events queued before it bound.
                callback.onOperationProgress(group, itemId, progress);
            }
        });
    }

    private void finish(final int errorCode, final String message) {
        // Cleared on the worker thread before the result is posted, so a new run can start before
        // onCompleted or onError reaches the screen.
        running = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    callback.onCompleted();
                } else {
                    callback.onError(errorCode, message);
                }
                // The service stops itself after reporting; while a screen is still bound, Android
                // keeps it until unbind.
                stopSelf();
            }
        });
    }

    /**
     * A ProgressCallback that ignores every event and never asks for total progress.
     */
    static class IdleProgressCallback implements OfflineDownloadService.ProgressCallback {

        IdleProgressCallback(final OfflineDownloadService offlinedownloadservice) {
            this.service = offlinedownloadservice;

        }

        public void onOperationProgress(final String channelId, final String progressItemId, final int progress) {
        }

        public void onError(final int n, final String errorString) {
        }

        public void onCompleted() {
        }

        public boolean needTotalProgress() {
            return false;
        }

        /**
         * The service is kept here but not used by any method in this class.
         */
        final OfflineDownloadService service;
    }
}
