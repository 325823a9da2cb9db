/*
 * Runs on AsyncTask's background thread. doInBackground returns an existing non-empty file at
 * once. Otherwise it streams the HTTP body into a sibling ".part" file and renames that into
 * place, so the final path only ever holds a whole download. Progress strings pass through
 * publishProgress, so a subclass can show them on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture (params: its url, the file to write) in the background, publishing the
 * percentage done as text, and returns the file's path, or null when the download failed or was
 * cancelled. The pages that show the picture extend it.
 */
public class BaseAsyncTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        String path = params[1];
        File file = new File(path);
        // A file with at least one byte counts as done, while a zero-length file is downloaded
        // again.
        if (file.exists() && file.length() > 0) {
            return path;
        }
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength is -1 when the server sends no length, and then no progress is
            // published.
            int total = connection.getContentLength();
            File dir = part.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Integer percent: 4096 of 16384 bytes gives 4096 * 100 / 16384 = 25,
                        // published as "25".
                        publishProgress(String.valueOf(done * 100 / total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // If the rename fails the result is null, so a caller only ever gets the path of a
            // complete file.
            return part.renameTo(file) ? path : null;
        } catch (Exception e) {
            // On any exception, such as an unreachable host or a directory that cannot be written,
            // the partial file is removed before returning null.
            part.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
