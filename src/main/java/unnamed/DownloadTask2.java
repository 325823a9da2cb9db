/*
 * Holds one DownloadManager2 download's status and relays the runnable's reports to the listener
 * on the main thread. The runnable must be given with setRunnable, and the callback from
 * getCallback must be passed to it. pause, cancel and delete only act through that runnable and do
 * nothing without one.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * One DownloadManager2 download: keeps its status and hands the runnable's reports to the
 * listener on the main thread. Status: 0 waiting, 1 started, 2 downloading, 3 paused, 5 cancelled,
 * 7 finished, 8 failed.
 */
public class DownloadTask2 {
    private final DownloadEntity entity;
    private final DownloadListener listener;
    /**
     * Bound to the main looper, so every listener call runs on the main thread in the order the
     * reports arrived.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadRunnable2 runnable;
    /**
     * Written on the download thread and read from any thread, so it is volatile. Each callback
     * sets it before posting, so getStatus can show the new state before the listener has been
     * told.
     */
    private volatile int status = 0;

    public DownloadTask2(DownloadEntity entity, DownloadListener listener) {
        this.entity = entity;
        this.listener = listener;
    }

    public void setRunnable(DownloadRunnable2 runnable) {
        this.runnable = runnable;
    }

    public int getStatus() {
        return status;
    }

    public void pause() {
        if (runnable != null) {
            runnable.pause();
        }
    }

    /** Stops the download; with delete the partial file goes too (a cancel always drops it). */
    public void cancel(boolean delete) {
        if (runnable != null) {
            runnable.cancel();
        }
        if (delete && runnable != null) {
            runnable.partFile().delete();
        }
    }

    /** Cancels and removes the partial file. */
    public void delete() {
        cancel(true);
    }

    /**
     * Each call builds a new callback object; all of them write this task's status and report to
     * its listener.
     */
    public DownloadRunnable2.Callback getCallback() {
        return new DownloadRunnable2.Callback() {
            @Override
            public void onStart(final long total, final long downloaded) {
                status = 1;
                post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            // The percentage comes from FileUtils.getPercentage of the downloaded
                            // bytes and the total, and the total can be -1 when the server sent no
                            // length.
                            listener.onStart(entity.getUrl(), total, downloaded, FileUtils.getPercentage(downloaded, total));
                        }
                    }
                });
            }

            @Override
            public void onProgress(final long total, final long downloaded) {
                status = 2;
                post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onProgress(entity.getUrl(), total, downloaded, FileUtils.getPercentage(downloaded, total));
                        }
                    }
                });
            }

            @Override
            public void onPause() {
                status = 3;
                post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onPause(entity.getUrl());
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                status = 5;
                post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onCancel(entity.getUrl());
                        }
                    }
                });
            }

            @Override
            public void onComplete(final File file) {
                status = 7;
                post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onComplete(entity.getUrl(), file);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String message) {
                status = 8;
                post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onFailure(entity.getUrl(), message);
                        }
                    }
                });
            }
        };
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
