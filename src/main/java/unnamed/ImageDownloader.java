/*
 * Keeps a per-tag registry of thread pools. download queues a task that either reports
 * cancellation or runs fetch, and fetch streams the body into a temporary file while posting
 * onStart, onProgress, then onComplete, onFailure or onCancel through a main-thread Handler.
 * cancel removes the tag's pool and shuts it down. It runs the tasks the pool had not started so
 * each still reports back, while tasks already running are interrupted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads files (e.g. gifs) into a given path, one downloader per tag: obtain(tag, threads,
 * queue) runs at most threads downloads at once and keeps at most queue waiting (more fail at
 * once); cancel(tag) stops them all. The listener is called on the main thread with the url it
 * was given; a download is written to path.tmp and renamed when complete.
 */
public class ImageDownloader {
    /**
     * Guarded by the class lock, since obtain and cancel are both static synchronized. After
     * cancel the tag is gone, so the next obtain builds a new pool.
     */
    private static final Map<String, ImageDownloader> downloaders = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ThreadPoolExecutor executor;

    private ImageDownloader(int threads, int queueSize) {
        // Core and maximum sizes are equal, so the pool never grows past threads and extra tasks
        // wait in the bounded queue. Both numbers must be positive, or the constructor throws
        // IllegalArgumentException.
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(queueSize));
        // Lets even core threads exit after 30 idle seconds, so an unused downloader holds no
        // threads.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Only the first call for a tag decides threads and queue size; later calls get the existing
     * pool and their numbers are ignored.
     */
    public static synchronized ImageDownloader obtain(String tag, int threads, int queueSize) {
        ImageDownloader downloader = downloaders.get(tag);
        if (downloader == null) {
            downloader = new ImageDownloader(threads, queueSize);
            downloaders.put(tag, downloader);
        }
        return downloader;
    }

    /**
     * Stops every download of the tag; their listeners hear onCancel.
     */
    public static synchronized void cancel(String tag) {
        ImageDownloader downloader = downloaders.remove(tag);
        if (downloader != null) {
            // shutdownNow interrupts running fetches and returns the queued tasks. Running those
            // here makes each one hit the isShutdown check and post onCancel instead of
            // downloading.
            for (Runnable dropped : downloader.executor.shutdownNow()) {
                dropped.run();
            }
        }
    }

    public void download(final String url, final String path, final DownloadListener listener) {
        try {
            // With threads 1 and queue 2, three downloads fit (one running, two waiting), and a
            // fourth started meanwhile is rejected and reported as onFailure.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Only a task drained by cancel arrives here with the pool already shut down.
                    if (executor.isShutdown()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCancel(url);
                            }
                        });
                    } else {
                        fetch(url, path, listener);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(url, "too many downloads");
                }
            });
        }
    }

    private void fetch(final String url, String path, final DownloadListener listener) {
        final File target = new File(path);
        File temp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(ServerSetting.serverUrl(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Anything but 200, such as 304 or 404, becomes an IOException and reaches the
            // listener as onFailure with "HTTP 404".
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // getContentLength gives -1 when the length is unknown. onStart then gets -1 and no
            // progress is posted.
            final long total = connection.getContentLength();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(url, total, 0, 0);
                }
            });
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                // Creates the missing parent directories so the temporary file next to the target
                // can be opened.
                dir.mkdirs();
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Reads the flag that shutdownNow sets on the worker thread, turning a cancel into
                // onCancel between chunks.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                out.write(buffer, 0, n);
                done += n;
                // Copies the running total into a final local so each posted runnable reports the
                // value at its own chunk.
                final long downloaded = done;
                if (total > 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, 4096 of 8192 bytes reports 50.0 percent.
                            listener.onProgress(url, total, downloaded, downloaded * 100f / total);
                        }
                    });
                }
            }
            // The file is closed before the rename so all bytes are on disk. Setting out to null
            // keeps finally from closing it twice.
            out.close();
            out = null;
            // An old file at the path is removed first so the rename can take its place.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(url, target);
                }
            });
        } catch (InterruptedException e) {
            // The partial temporary file is always removed on cancel, so a later download starts
            // from nothing.
            temp.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel(url);
                }
            });
        } catch (final IOException e) {
            // Also covers the failed rename and the non-200 status; the listener receives the
            // exception's message.
            temp.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(url, e.getMessage());
                }
            });
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /**
     * Every listener call goes through the main looper in the order posted, so onStart always
     * comes before that download's onProgress calls.
     */
    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
