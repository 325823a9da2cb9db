/*
 * Downloads ad images and videos in the background, handing requests one by one to a worker thread
 * through a one-slot work queue. The enqueue methods add requests to an image queue or a video
 * queue and call dispatchNext. dispatchNext always prefers images and takes a video only while
 * Wi-Fi is flagged and no video task is active. The worker thread, started by start(), blocks on
 * the work queue and launches either a Volley image request or a VideoDownloadTask. Each finished
 * download calls dispatchNext again, which keeps the chain moving, and outcomes reach the caller
 * through DownloadCallback.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

@NBSInstrumented
public class AdResourceDownloadManager {

    static class Holder {
        public static AdResourceDownloadManager INSTANCE = new AdResourceDownloadManager();
    }

    private BlockingQueue<DownloadInfo> workQueue;// 容量只能是1， 保证同时至多只有一个任务在进行
    /**
     * Pending requests waiting for the work slot: smallQueue holds images and videoQueue holds
     * videos, filled and drained by the synchronized enqueue and dispatch methods.
     */
    private Queue<DownloadInfo> smallQueue;
    private Queue<DownloadInfo> videoQueue;
    /**
     * workerStarted stops start() from creating a second worker. wifiConnected gates video
     * dispatch and begins from the network type at construction, where type 1 counts as Wi-Fi.
     */
    private boolean workerStarted = false;
    private boolean wifiConnected = true;

    private WorkerThread workerThread;

    /**
     * The running video task, or null; while it is set, dispatchNext hands out no further video.
     */
    private VideoDownloadTask wifiTask;

    private AdResourceDownloadManager() {
        workerStarted = false;
        wifiConnected = NetworkUtils.getType() == 1;

        // With capacity 1, the slot only frees once the worker has taken the previous item, and
        // dispatchNext checks the size first so put does not block.
        workQueue = new LinkedBlockingQueue<>(1);
        smallQueue = new LinkedList<>();
        videoQueue = new LinkedList<>();
    }

    public static AdResourceDownloadManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Requests with an empty url or path are dropped without calling the callback. Type 0 marks an
     * image.
     */
    public synchronized void enqueueImageDownload(String url, String localPath,
                                                  DownloadCallback callback) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localPath)) {
            DownloadInfo info = new DownloadInfo(url, localPath, callback, 0);
            smallQueue.offer(info);
            dispatchNext();
        }
    }

    /**
     * Type 1 marks a video, which waits in videoQueue until Wi-Fi is flagged and no video task is
     * active.
     */
    public synchronized void enqueueVideoDownload(String url, String localPath,
                                                  DownloadCallback callback) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localPath)) {
            DownloadInfo info = new DownloadInfo(url, localPath, callback, 1);
            videoQueue.offer(info);
            dispatchNext();
        }
    }

    /**
     * Both listeners report to the callback when one is given and then call dispatchNext, so the
     * next queued request is pulled as soon as this one ends.
     */
    private void startImageDownload(DownloadInfo info) {
        final String url = info.url;
        final String filePath = info.filePath;
        final DownloadCallback callback = info.callback;
        new ImageWriteRequest(url, new Response.Listener<Void>() {

            @Override
            public void onResponse(Void data) {
                Log.d("AdvertisementLog", "AdResourceDownloadManager - Download Image successfully , url : "
                        + url + ", " + "local file : " + filePath);
                if (null != callback) {
                    callback.onSucceeded(url, filePath);
                }
                dispatchNext();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("AdvertisementLog", "AdResourceDownloadManager - Download Image error , url : " + url
                        + ", " + "error message : " + error.getMessage());
                if (null != callback) {
                    callback.onFailed(url);
                }
                dispatchNext();
            }

        }, filePath);
    }

    /**
     * Above GINGERBREAD_MR1 the task runs on the shared ThreadPoolManager executor rather than
     * AsyncTask's default; older levels use execute. If the executor rejects the task, wifiTask is
     * reset so later videos can still be dispatched, and the callback is not called.
     */
    @SuppressWarnings("deprecation")
    private void startVideoDownload(DownloadInfo info) {
        String url = info.url;
        String filePath = info.filePath;

        wifiTask = new VideoDownloadTask(info);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {// 3.0
            try {
                wifiTask.executeOnExecutor(ThreadPoolManager.getInstance().getExecutor(), url,
                        filePath);
                // This toast only appears in test-server or test-UI mode, since isWifiNetwork
                // checks those flags.
                if (isWifiNetwork()) {
                    showToast(R.string.debug_ad_reource_download_start_wifi_work);
                }
            } catch (RejectedExecutionException e) {
                wifiTask = null;
                Log.v("AdvertisementLog", "** AsyncTask Reject Execution occur.");
            }
        } else {
            wifiTask.execute(url, filePath);
            if (isWifiNetwork()) {
                showToast(R.string.debug_ad_reource_download_start_wifi_work);
            }
            Log.v("AdvertisementLog", "url = " + url);
        }
    }

    /**
     * Does nothing while the work slot is full. Images are tried first. A video is considered only
     * when no image could be placed, Wi-Fi is flagged and no video task is active.
     */
    private synchronized void dispatchNext() {
        Log.d("AdvertisementLog", "trigger put work");
        if (workQueue.size() < 1) {
            Log.d("AdvertisementLog", "try to find a small work");
            if (takeFromQueue(smallQueue)) {
                return;
            }
            if (wifiConnected && wifiTask == null) {
                Log.d("AdvertisementLog", "Under Wifi, try to find a video work");
                if (takeFromQueue(videoQueue)) {
                    return;
                }
            }
        }

    }

    // 从prepare work队列中获取任务
    private boolean takeFromQueue(Queue<DownloadInfo> queue) {
        // Files that already exist are reported as succeeded without downloading. The callback
        // is skipped when it is null, as on the image path.
        while (queue.size() > 0) {
            DownloadInfo info = queue.poll();
            if (info == null) {
                continue;
            }

            File target = new File(info.filePath);
            if (target.exists()) {
                Log.d("AdvertisementLog", "AdResourceDownloadManager - file already on disk " + info.url);
                if (info.callback != null) {
                    info.callback.onSucceeded(info.url, info.filePath);
                }
                continue;
            }

            // A path with no parent directory cannot be prepared, so the request is discarded
            // without a callback.
            File parent = target.getParentFile();
            if (parent == null) {
                // should not be happen
                continue;
            }

            // Creates missing parent folders; if that fails, the request is dropped with no
            // callback.
            boolean dirExist = parent.exists() || parent.mkdirs();
            if (!dirExist) {
                Log.e("AdvertisementLog", "Cannot create folders:" + parent);
                continue;
            }

            // Returns true for the first request that reaches the work slot; any requests skipped
            // before it are already gone from the queue.
            try {
                workQueue.put(info);
                Log.d("AdvertisementLog", "AdResourceDownloadManager - add waiting task to work task " + info.url);
                return true;
            } catch (InterruptedException e) {
                Log.d("AdvertisementLog", "AdResourceDownloadManager - addToWorkTask meet exception " + e.getMessage());
            }
        }

        // The queue ran empty without placing anything in the work slot.
        return false;
    }

    /**
     * Leaving Wi-Fi cancels the running video task; returning to Wi-Fi tries to dispatch pending
     * work straight away.
     */
    public void onNetworkChanged() {
        Log.d("AdvertisementLog", "Change Network Condition!");
        if (1 != NetworkUtils.getType()) {// 不是wifi环境
            wifiConnected = false;

            cancelWifiTask();
        } else {
            // 是wifi环境
            wifiConnected = true;
            // 尝试下载
            dispatchNext();
        }
    }

    /**
     * Cancels any video task first, then starts the worker only if none is running, so repeated
     * calls keep a single worker.
     */
    public void start() {
        cancelWifiTask();

        // 开始下载工作
        if (!workerStarted) {
            workerStarted = true;
            workerThread = new WorkerThread();
            workerThread.start();
        }
    }

    /**
     * Drops pending images and the queued work item but keeps videoQueue. It then cancels the
     * video task and interrupts the worker so it leaves its loop.
     */
    public void stop() {
        smallQueue.clear();
        workQueue.clear();

        cancelWifiTask();

        if (workerStarted) {
            workerThread.interrupt();
            workerStarted = false;
        }
    }

    /**
     * After cancel, AsyncTask does not call onPostExecute, so clearing the field here is what lets
     * dispatchNext pick another video.
     */
    private void cancelWifiTask() {
        if (wifiTask != null && !wifiTask.isCancelled()) {
            Log.d("AdvertisementLog", "Shut down existing wifi work");
            wifiTask.cancel(true);
            wifiTask = null;
        }
    }

    /**
     * Blocks on take until a request arrives, and an interrupt from stop() ends the loop. The
     * downloads run asynchronously, so this thread only starts them.
     */
    class WorkerThread extends Thread {
        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    DownloadInfo info = workQueue.take();
                    if (info == null) {
                        continue;
                    }

                    if (info.type == 1) {// 视频
                        startVideoDownload(info);
                    } else {// 图片
                        startImageDownload(info);
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    static class DownloadInfo {
        final String url;
        final String filePath;
        final DownloadCallback callback;
        final int type;// 0:image 1:video

        DownloadInfo(String url, String filePath, DownloadCallback callback, int type) {
            this.url = url;
            this.filePath = filePath;
            this.callback = callback;
            this.type = type;
        }
    }

    /**
     * Downloads on a background thread, then reports on the main thread through onPostExecute.
     */
    class VideoDownloadTask extends AsyncTask<String, Void, String> {

        final DownloadInfo info;

        public VideoDownloadTask(DownloadInfo info) {
            this.info = info;
        }

        /** params: url, file path; the result is the path, or null when the download failed. */
        @Override
        protected String doInBackground(String... params) {
            return new FileDownloadTask().start(params[0], params[1], false) ? params[1] : null;
        }

        @Override
        protected void onPostExecute(String result) {
            onDownloadDone(result);
        }

        /**
         * The callback is skipped when the task was cancelled, but the next dispatch always happens.
         */
        protected void onDownloadDone(String result) {
            if (!isCancelled()) {
                if (info != null) {
                    boolean error = false;
                    // A non-empty path is also checked on disk, so a returned path whose file does
                    // not exist counts as a failure.
                    if (TextUtils.isEmpty(result) || !new File(result).exists()) {
                        error = true;
                    } else {
                        Log.d("AdvertisementLog", "VideoDownloadTask - Download video successfully");
                        if (info.callback != null) {
                            info.callback.onSucceeded(info.url, info.filePath);
                        }
                        if (isWifiNetwork()) {
                            showToast(R.string.debug_ad_reource_download_wifi_work_success);
                        }
                    }

                    if (error) {
                        Log.e("AdvertisementLog", "VideoDownloadTask - Download video error");
                        if (info.callback != null) {
                            info.callback.onFailed(info.url);
                        }
                        if (isWifiNetwork()) {
                            showToast(R.string.debug_ad_reource_download_wifi_work_fail);
                        }
                    }
                }
            }

            // Clearing wifiTask before dispatchNext lets the next video be picked up.
            wifiTask = null;
            dispatchNext();
        }
    }

    public interface DownloadCallback {
        public void onSucceeded(String url, String filePath);

        public void onFailed(String url);
    }

    /**
     * Returns true only when the test server or the test UI is enabled; the network type is not
     * consulted.
     */
    public boolean isWifiNetwork() {
        return CommonBusinessModule.getInstance().isUsingTestServer()
                || CommonBusinessModule.getInstance().isTestUiEnabled();
    }

    /**
     * The toast is shown only in those test modes, and an exception from showing it is logged
     * rather than thrown.
     */
    public void showToast(int resId) {
        Context aContext = AdModuleContext.getInstance().getContext();
        String msg = aContext.getString(resId);
        if (isWifiNetwork()) {
            try {
                Toast.makeText(aContext, msg,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                LogUtils.e2("AdvertisementLog", String.valueOf(e.getMessage()));
            }
        }
    }
}
