/*
 * Receives shared text from other apps and handles it off the main thread. launch wraps the
 * incoming intent, and onStartCommand lazily starts a background HandlerThread and queues the
 * intent as a 1234 message. WorkerHandler passes each message to processShare, which pulls a URL
 * and title out through ShareParser and sends them with LikeUrlRequest. On result code 0 it starts
 * a FavoriteSyncTask and shows a toast on the main looper. Each share is followed by a 5678
 * message that tears the worker down and stops the service once no share is left queued.
 */
package com.wellatro.news.ui.share;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.LikeUrlRequest;
import unnamed.ReportTracker;
import unnamed.FavoriteSyncTask;
import unnamed.LogUtils;

public class ReceiveShareService extends Service {

    private static final String TAG = ReceiveShareService.class.getSimpleName();

    private HandlerThread workerThread;
    private WorkerHandler workerHandler;

    /* package */ static final String ACTION_RECEIVE_SHARE = "com.wellatro.ACTION_RECEIVE_SHARE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Does nothing when either argument is null or the intent has no extras, so an empty share
     * never starts the service. The original intent travels whole as the originIntent extra.
     */
    public static void launch(Context context, Intent originalIntent) {
        if (context == null || originalIntent == null
                || originalIntent.getExtras() == null) {
            return;
        }
        Intent intent = new Intent(context, ReceiveShareService.class);
        intent.putExtra("originIntent", originalIntent);
        intent.setAction(ACTION_RECEIVE_SHARE);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TextUtils.equals(intent.getAction(), ACTION_RECEIVE_SHARE)) {
            // Holds the same lock that stopWorker takes, so a stop cannot quit the thread between
            // creating the worker and queuing this share.
            synchronized (this) {
                startWorker();
                enqueueShare(intent);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates the thread and its handler together, and only when no thread exists; after
     * stopWorker nulls both, the next start builds a fresh pair.
     */
    private void startWorker() {
        if (workerThread == null) {
            workerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
            workerThread.start();
            workerHandler = new WorkerHandler(workerThread.getLooper());
        }
    }

    /**
     * Called only from handleMessage, so it runs on the worker thread itself. Quitting the looper
     * ends that thread once this message returns, and stopSelf then ends the service.
     */
    private synchronized void stopWorker() {
        if (workerHandler != null && workerHandler.hasMessages(1234)) {
            // A share queued after the stop code is still pending and queues its own stop code.
            return;
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
            workerHandler = null;
        }
        stopSelf();
    }

    private void enqueueShare(Intent intent)
    {
        Message msg = new Message();
        Bundle bundle= new Bundle();
        bundle.putParcelable("originIntent", intent.getParcelableExtra("originIntent"));
        msg.setData(bundle);
        msg.what = 1234;
        workerHandler.sendMessage(msg);
    }

    /**
     * When ShareParser finds no URL, no request is sent and only the stop code follows. The toast,
     * the save task and the report event run only when the request's result code is 0.
     */
    private void processShare(final Message msg)
    {
        final String[] urlSubject = ShareParser.extractFromMessage(msg);
        if (urlSubject != null) {
            LikeUrlRequest request = new LikeUrlRequest();
            request.likeUrl(urlSubject[0], urlSubject[1]);
            int result = request.getResultCode();
            if (result == 0) {
                Handler handler = new Handler(HipuApplication.getInstanceApplication().getMainLooper());
                runSaveTask(handler);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(HipuApplication.getInstanceApplication(), R.string.share_saved, Toast.LENGTH_SHORT).show();
                    }
                });
                ReportTracker.onEvent(null, "receiveExternalShare");
            }
        }
        // Queues the stop code after every share, successful or not. A start that arrives before
        // the stop is handled is still processed, because stopWorker skips the stop while a share
        // is queued.
        workerHandler.sendEmptyMessage(5678);
    }

    /**
     * The task gets its own plain thread rather than the worker looper, so processShare goes on to
     * queue the stop code without waiting for it.
     */
    private void runSaveTask(Handler handler) {
        FavoriteSyncTask task = new FavoriteSyncTask(handler, null, 1, new SparseBooleanArray());
        new Thread(task).start();
    }

    class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1234) {
                LogUtils.d2(TAG, "begin work");
                processShare(msg);
            } else if (msg.what == 5678) {
                LogUtils.d2(TAG, "stop service");
                stopWorker();
            }
        }

    }

    public static class ShareParser {

        private static String[] extractFromMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return null;
            }
            Intent intent = bundle.getParcelable("originIntent");
            return extractShareData(intent);
        }

        /**
         * Looks at EXTRA_TEXT first and falls back to EXTRA_SUBJECT only when the text is empty or
         * holds no URL. Returns a two-element array of URL and title, or null when neither extra
         * has one.
         */
        public static String[] extractShareData(Intent intent) {
            String url = null;
            String sharedStr = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(sharedStr)) {
                url = firstUrl(sharedStr);
                if (url != null) {
                    return new String[] {
                            url, extractTitle(sharedStr, url)
                    };
                }
            }
            sharedStr = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            if (!TextUtils.isEmpty(sharedStr)) {
                url = firstUrl(sharedStr);
                if (url != null) {
                    return new String[] {
                            url, extractTitle(sharedStr, url)
                    };
                }
            }
            return null;
        }

        /**
         * Splits on runs of whitespace and returns the first token that java.net.URL accepts. For
         * the word read followed by a link, read has no protocol and fails, so the link is
         * returned. A string of only spaces yields null.
         */
        private static String firstUrl(String candidate) {
            for (String part : candidate.split("\\s+")) {
                try {
                    return new URL(part).toString();
                } catch (MalformedURLException e) {
                }
            }
            return null;
        }

        /**
         * Uses the text before the URL unless the text after it is strictly longer. With an
         * 11-character prefix and the URL at the end, idx is 11 and nothing follows, so the prefix
         * becomes the title. With the URL first, idx is 0, pre stays empty and any following text
         * wins. Nothing is trimmed, so the title keeps the space next to the URL. Blank on both
         * sides gives the like_from_external_link string.
         */
        private static String extractTitle(String full, String url) {
            String pre = "";
            int idx = full.indexOf(url);
            if (idx > 0) {
                pre = full.substring(0, idx);
            }

            // the text after the url wins only when it is longer than the text before it
            String safter = "";
            if (url.length() + idx < full.length()) {
                String post = full.substring(idx + url.length());
                if (post.length() > pre.length()) {
                    safter = post;
                }
            }

            String title = TextUtils.isEmpty(safter) ? pre : safter;
            if (TextUtils.isEmpty(title)) {
                return HipuApplication.getInstanceApplication().getString(R.string.like_from_external_link);
            }
            return title;
        }

    }

}
