/*
 * Queues a url with Android's DownloadManager, saving it under the public Downloads folder with a
 * file name guessed from the url and the MIME type.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * Hands a file the web page offers to the system download manager.
 */
public class DownloadUtils {

    public interface OnDownloadStartedListener {
        void onDownloadStarted(long downloadId);
    }

    /**
     * Enqueues the url into the public downloads folder; with showToast the message is shown once
     * the download is queued. Returns the download id, or -1 when it could not be queued.
     */
    public static long download(Context context, String url, String mimeType, boolean showToast,
                                OnDownloadStartedListener listener, String message) {
        // An empty or null url returns -1 without contacting the download manager.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        long downloadId;
        try {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The same guessed name is used as the notification title and as the saved file name.
            String fileName = URLUtil.guessFileName(url, null, mimeType);
            request.setTitle(fileName);
            request.setMimeType(mimeType);
            // The notification stays visible while the file downloads and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadId = dm.enqueue(request);
        } catch (Exception e) {
            LogUtils.v("DownloadUtils", "Download failed: " + e.getMessage());
            return -1;
        }
        // The listener only hears of downloads that were actually queued.
        if (listener != null) {
            listener.onDownloadStarted(downloadId);
        }
        // The toast needs both the flag and a non-empty message.
        if (showToast && !TextUtils.isEmpty(message)) {
            ToastUtils.showToast(message, false);
        }
        return downloadId;
    }
}
