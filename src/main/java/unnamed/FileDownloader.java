/*
 * Downloads one URL to a local file with OkHttp and reports the outcome twice: straight to an
 * optional DownloadCallback on the network thread, and through a main-looper Handler to a
 * DownloadControl. The builder checks the URL and save path, start() enqueues the request, and a
 * network interceptor wraps the response body so that reading it can move an optional ProgressBar.
 * onResponse writes the body to the temp path if one is given, otherwise to the save path, and
 * compares the written size with Content-Length. It then either renames the temp file into place
 * and reports success, or deletes both files and reports failure.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

@NBSInstrumented
public class FileDownloader {
    public interface DownloadControl {
        void onSuccess();

        void onFailure();

        void cancel();
    }

    public interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Collects the settings for one download; build() rejects an empty url or savePath with
     * ConfigException, while tempPath and callback may stay unset.
     */
    public static class DownloadRequestBuilder {
        private DownloadControl control;
        private String url;
        private String savePath;
        private String tempPath;
        private ProgressBar progressBar = null;
        private DownloadCallback callback;

        public DownloadRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public DownloadRequestBuilder savePath(String path) {
            this.savePath = path;
            return this;
        }

        public DownloadRequestBuilder tempPath(String path) {
            this.tempPath = path;
            return this;
        }

        public DownloadRequestBuilder callback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        public FileDownloader build() {
            if (TextUtils.isEmpty(url)) {
                throw new ConfigException("下载地址为空");
            }
            if (TextUtils.isEmpty(savePath)) {
                throw new ConfigException("本地保存地址为空");
            }

            return new FileDownloader(this);
        }
    }

    /**
     * Copies the builder's values and creates the CallbackHandler, which holds the control only
     * through a weak reference.
     */
    FileDownloader(DownloadRequestBuilder o) {
        this.url = o.url;
        this.savePath = o.savePath;
        this.tempPath = o.tempPath;
        this.progressBar = o.progressBar;
        this.control = o.control;
        this.callback = o.callback;
        handler = new CallbackHandler(control);
    }

    public static final String TAG = FileDownloader.class.getSimpleName();
    /**
     * Sent as Message.what to CallbackHandler; any value other than STATUS_SUCCESS is handled
     * there as a failure.
     */
    public static int STATUS_FAILURE = 0;
    public static int STATUS_SUCCESS = 1;

    private final String url;
    private final String savePath;
    private final String tempPath;
    private ProgressBar progressBar;
    private final DownloadControl control;
    private final DownloadCallback callback;
    private final CallbackHandler handler;

    public void start() {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL; start then
            // logs and returns without reaching either callback.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            log("download: createRequestFail");
            e.printStackTrace();
            return;
        } catch (IllegalStateException e) {
            log("download: createRequestFail");
            e.printStackTrace();
            return;
        }
        if (request == null) {
            log("download: createRequestFail");
            return;
        }

        // A network interceptor swaps in ProgressResponseBody, so the bytes saveResponse reads
        // pass through the progress counter.
        Interceptor interceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body()))
                        .build();
            }
        };
        // A new client is built for every start() call, through the NBS instrumentation builder.
        OkHttpClient client = NBSOkHttp3Instrumentation.builderInit()
                .addNetworkInterceptor(interceptor).build();
        log("download: startDownload");
        Call call = client.newCall(request);
        // These callbacks run on an OkHttp worker thread, so saveResponse, the size check and the
        // DownloadCallback all run off the main thread; only DownloadControl is reached through
        // the main-looper handler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure();
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (response.isSuccessful()) {
                    log("onResponse: success");
                    // contentLength is -1 when the server sends no length, and that value skips
                    // the size check below.
                    long realFileSize = response.body().contentLength();
                    long downloadedFileSize;
                    // With a temp path the body is written there first and moved to savePath only
                    // after the size check passes, so a partial body is not written to savePath
                    // itself.
                    if (TextUtils.isEmpty(tempPath)) {
                        saveResponse(response, savePath);
                        downloadedFileSize = new File(savePath).length();
                    } else {
                        saveResponse(response, tempPath);
                        downloadedFileSize = new File(tempPath).length();
                    }
                    log("realFileSize=" + realFileSize);
                    log("downloadedFileSize=" + downloadedFileSize);
                    // Example: Content-Length 1000 with 998 bytes on disk gives failure, which
                    // deletes both files; a length of -1 always counts as a match here.
                    if (realFileSize >= 0 && realFileSize != downloadedFileSize) {
                        notifyFailure();
                    } else {
                        if (!TextUtils.isEmpty(tempPath)) {
                            File f = new File(tempPath);
                            if (f.exists()) {
                                f.renameTo(new File(savePath));
                            }
                        }
                        notifySuccess();
                    }
                } else {
                    notifyFailure();
                }
            }
        });
    }

    /**
     * Removes any file left at either path, then informs the callback directly and the control
     * through the handler.
     */
    private void notifyFailure() {
        log("download fail");
        deleteFile(savePath);
        deleteFile(tempPath);
        if (null != callback) {
            callback.onFailure();
        }
        sendStatus(STATUS_FAILURE);
    }

    /**
     * Calls the callback on the current thread first, then posts STATUS_SUCCESS for the
     * main-thread control.
     */
    private void notifySuccess() {
        log("download success");
        if (null != callback) {
            callback.onSuccess();
        }
        sendStatus(STATUS_SUCCESS);
    }

    private void deleteFile(String path) {
        // the temp path is optional
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the body stream in 2048-byte chunks to the given path (not the field of the same
     * name), replacing any existing file; on an open or I/O error it calls notifyFailure itself,
     * and the finally block closes whichever streams were opened.
     */
    private void saveResponse(okhttp3.Response response, String savePath) {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        log("saveFile: 保存文件");
        try {
            is = response.body().byteStream();
            File file = new File(savePath);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            // 下载完成
            fos.close();
            is.close();
            log("saveFile: 保存成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            notifyFailure();
        } catch (IOException e) {
            e.printStackTrace();
            notifyFailure();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new Message per status; the handler delivers it on the main thread.
     */
    private void sendStatus(int status) {
        Message message = new Message();
        message.what = status;
        handler.sendMessage(message);
    }

    private void log(final String msg) {
        // Logs only when LogUtils's level is at or below Log.VERBOSE.
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Bound to the main looper, so DownloadControl methods run on the main thread whichever thread
     * sent the status.
     */
    static class CallbackHandler extends Handler {
        WeakReference<DownloadControl> controlRef;
        private boolean cancelled;

        CallbackHandler(DownloadControl control) {
            super(Looper.getMainLooper());
            controlRef = new WeakReference<>(control);
            cancelled = false;
        }

        @Override
        public void dispatchMessage(Message msg) {
            // After normal handling, cancel() is called on the control for every message before
            // the cancelled flag is checked, so the control is told to cancel even when onSuccess
            // or onFailure is then skipped.
            super.dispatchMessage(msg);
            DownloadControl control = controlRef.get();
            if (control != null) {
                control.cancel();
            }
            // Set by cancel() and cleared by resume(); while it is set, no outcome reaches the
            // control.
            if (cancelled) {
                return;
            }
            if (control != null) {
                if (msg.what == STATUS_SUCCESS) {
                    control.onSuccess();
                } else {
                    control.onFailure();
                }
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public void resume() {
            cancelled = false;
        }
    }

    /**
     * An inner, non-static class, so read() can reach the downloader's progressBar; type and
     * length come from the wrapped body.
     */
    class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Wraps the source once and caches it, so every caller reads through the same counting
            // source.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // End of stream returns -1, which adds nothing to totalRead.
                    totalRead += bytesRead != -1 ? bytesRead : 0;
                    if (progressBar != null) {
                        // Scales bytes read to the bar's max: 512000 of 1024000 bytes with a max
                        // of 100 gives 50.
                        int progress = (int) (totalRead * 1.0f / body.contentLength() * progressBar.getMax());
                        progressBar.setProgress(progress);
                    }
                    return bytesRead;
                }
            };
        }
    }

}
