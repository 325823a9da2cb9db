/*
 * Makes one HTTP attempt per run, resuming from the length of the partial file. Callbacks arrive
 * in the order onStart, zero or more onProgress, then one of onCancel, onPause, onComplete or
 * onFailure. onFailure can also come before onStart when the response code is rejected or the
 * connection fails. Any exception during the attempt is reported as onFailure, and the connection
 * is always disconnected.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one DownloadManager2 entry (or, through DownloadRunnable, one YdDownloadManager task) on
 * the download executor. The bytes go to a partial file ("name.temp" in the entry's folder), which a
 * later run resumes with a Range request; the finished file is renamed to its target. Pausing and cancelling stop the transfer at the next buffer; a cancel removes the
 * partial file.
 */
public class DownloadRunnable2 implements Runnable {

    /** Reports of one run, on the download thread. */
    public interface Callback {
        void onStart(long total, long downloaded);

        void onProgress(long total, long downloaded);

        void onPause();

        void onCancel();

        void onComplete(File file);

        void onFailure(String message);
    }

    /** The DownloadManager2 entry whose sizes are kept up to date; null for a YdDownloadManager task. */
    private final DownloadEntity entity;
    private final String url;
    private final File part;
    private final File target;
    private final Callback callback;
    /**
     * These flags are volatile so a pause or cancel set from another thread is seen by the copy
     * loop.
     */
    private volatile boolean paused;
    private volatile boolean cancelled;

    public DownloadRunnable2(DownloadEntity entity, Callback callback) {
        this(entity, entity.getUrl(), new File(entity.getDir(), entity.getName() + ".temp"),
                new File(entity.getDir(), entity.getName()), callback);
    }

    DownloadRunnable2(DownloadEntity entity, String url, File part, File target, Callback callback) {
        this.entity = entity;
        this.url = url;
        this.part = part;
        this.target = target;
        this.callback = callback;
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Lets DownloadTask2 delete the partial file itself.
     */
    File partFile() {
        return part;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            // Creates the parent folder so the RandomAccessFile below can create the partial file.
            part.getParentFile().mkdirs();
            long downloaded = part.exists() ? part.length() : 0;
            // The app's own hosts go to the server the app is set to.
            conn = (HttpURLConnection) new URL(ServerSetting.serverUrl(url)).openConnection();
            // The Range header is only sent when some bytes are already on disk, so a fresh
            // download asks for the whole file.
            if (downloaded > 0) {
                conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                callback.onFailure("HTTP " + code);
                return;
            }
            // 200 means the server ignored the Range header, so the stored bytes can't be kept.
            if (code == 200) {
                // The server sent the whole file, so it is written from the start.
                downloaded = 0;
            }
            long length = conn.getContentLength();
            // The total is the bytes kept plus the bytes still to come. For example, 1,000 on disk
            // and a 206 response of 4,000 give 5,000. An unknown content length gives -1.
            long total = length < 0 ? -1 : downloaded + length;
            if (entity != null) {
                entity.setTotalSize(total);
            }
            callback.onStart(total, downloaded);
            InputStream in = conn.getInputStream();
            RandomAccessFile out = new RandomAccessFile(part, "rw");
            try {
                // After a 200 restart this cuts the old bytes off; on a resume it keeps the file
                // as it was.
                out.setLength(downloaded);
                out.seek(downloaded);
                byte[] buffer = new byte[8192];
                int n;
                // The flags are checked after each read. A buffer read after a pause is discarded
                // rather than written, so the file length still matches the offset used by the
                // next resume.
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled || paused) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    downloaded += n;
                    if (entity != null) {
                        entity.setDownloadedSize(downloaded);
                    }
                    callback.onProgress(total, downloaded);
                }
            } finally {
                out.close();
                in.close();
            }
            // Cancel wins over pause when both are set.
            if (cancelled) {
                part.delete();
                callback.onCancel();
            } else if (paused) {
                callback.onPause();
            } else if (part.renameTo(target)) {
                callback.onComplete(target);
            } else {
                callback.onFailure("cannot save " + target);
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null".
            callback.onFailure(String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
