/*
 * Adapts DownloadRunnable2 to YdDownloadManager's message protocol. No DownloadEntity is passed,
 * so no entity sizes are updated. Each callback becomes a message on the given handler. pause and
 * cancel only set the transfer's flags, and run performs the whole transfer on the calling thread.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Downloads one YdDownloadManager task on the download executor and reports to its DownloadTask's
 * handler: 1 start (ints "totalLength" and "currentLength" in the data), 2 progress (arg1 = bytes
 * since the last report), 7 finished, 8 error (obj = message), 3 paused, 5 cancelled. The bytes go
 * to the task's file path plus ".download", which a later run resumes with a Range request; the
 * finished file is renamed to the file path. The transfer is DownloadRunnable2's.
 */
public class DownloadRunnable implements Runnable {
    private final DownloadRunnable2 transfer;

    public DownloadRunnable(YdDownloadEntity entity, final Handler handler) {
        transfer = new DownloadRunnable2(null, entity.getUrl(), new File(entity.getFilePath() + ".download"),
                new File(entity.getFilePath()), new DownloadRunnable2.Callback() {
                    // Byte count at the last report. Progress messages carry the difference from
                    // it rather than the running total.
                    private long reported;

                    @Override
                    public void onStart(long total, long downloaded) {
                        reported = downloaded;
                        Message start = handler.obtainMessage(1);
                        Bundle data = new Bundle();
                        // An unknown total (-1) is sent as 0.
                        data.putInt("totalLength", (int) Math.max(total, 0));
                        data.putInt("currentLength", (int) downloaded);
                        start.setData(data);
                        handler.sendMessage(start);
                    }

                    @Override
                    public void onProgress(long total, long downloaded) {
                        // For example, a resume from 1,000 bytes followed by one 8,192-byte buffer
                        // reports arg1 = 8,192, and reported becomes 9,192.
                        handler.sendMessage(handler.obtainMessage(2, (int) (downloaded - reported), 0, null));
                        reported = downloaded;
                    }

                    @Override
                    public void onPause() {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onCancel() {
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onComplete(File file) {
                        handler.sendEmptyMessage(7);
                    }

                    @Override
                    public void onFailure(String message) {
                        // The failure text goes in obj; arg1 and arg2 are unused and sent as 0.
                        handler.sendMessage(handler.obtainMessage(8, 0, 0, message));
                    }
                });
    }

    public void pause() {
        transfer.pause();
    }

    public void cancel() {
        transfer.cancel();
    }

    @Override
    public void run() {
        transfer.run();
    }
}
