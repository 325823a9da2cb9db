package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one DownloadManager3 task on the download executor and reports to its DownloadTask's
 * handler: 1 start (ints "totalLength" and "currentLength" in the data), 2 progress (arg1 = bytes
 * since the last report), 7 finished, 8 error (obj = message), 3 paused, 5 cancelled. The bytes go
 * to the task's file path plus ".download", which a later run resumes with a Range request; the
 * finished file is renamed to the file path.
 */
public class DownloadRunnable implements Runnable {
    private final DownloadEntity2 entity;
    private final Handler handler;
    private volatile boolean paused;
    private volatile boolean cancelled;

    public DownloadRunnable(DownloadEntity2 entity, Handler handler) {
        this.entity = entity;
        this.handler = handler;
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        File target = new File(entity.getFilePath());
        File part = new File(entity.getFilePath() + ".download");
        HttpURLConnection conn = null;
        try {
            part.getParentFile().mkdirs();
            long downloaded = part.exists() ? part.length() : 0;
            // The app's own hosts go to the server the app is set to.
            conn = (HttpURLConnection) new URL(ServerSetting.serverUrl(entity.getUrl())).openConnection();
            if (downloaded > 0) {
                conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int code = conn.getResponseCode();
            if (code != 200 && code != 206) {
                send(8, 0, "HTTP " + code);
                return;
            }
            if (code == 200) {
                // The server sent the whole file, so it is written from the start.
                downloaded = 0;
            }
            long length = conn.getContentLength();
            long total = length < 0 ? 0 : downloaded + length;
            Message start = handler.obtainMessage(1);
            Bundle data = new Bundle();
            data.putInt("totalLength", (int) total);
            data.putInt("currentLength", (int) downloaded);
            start.setData(data);
            handler.sendMessage(start);

            InputStream in = conn.getInputStream();
            RandomAccessFile out = new RandomAccessFile(part, "rw");
            try {
                out.setLength(downloaded);
                out.seek(downloaded);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled || paused) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    send(2, n, null);
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                handler.sendEmptyMessage(5);
            } else if (paused) {
                handler.sendEmptyMessage(3);
            } else if (part.renameTo(target)) {
                handler.sendEmptyMessage(7);
            } else {
                send(8, 0, "cannot save " + target);
            }
        } catch (Exception e) {
            send(8, 0, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void send(int what, int arg1, String text) {
        handler.sendMessage(handler.obtainMessage(what, arg1, 0, text));
    }
}
