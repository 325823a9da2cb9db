/*
 * Tracks one download on the main thread: worker code posts numbered messages to the handler,
 * which records each code as the task's state, updates byte counts, saves or deletes the entity
 * through the DAO and forwards events to the listener. Finish, pause and cancel end by posting the
 * release message, which registers a listener proxy with the manager and removes the task there;
 * an error posts cancel first, so partial files are deleted before release. setTask must be called
 * before the task reaches the progress state, since pause and cancel then call the runnable.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellatro.yddownload.data.DownloadEntityDao;

import java.io.File;

public class DownloadTask {
    private String url;
    private String fileName;

    /**
     * Last message code handled: 1 start, 2 progress, 3 pause, 5 cancel, 7 finish, 8 error, 9
     * release; 0 before any message arrives.
     */
    private int state = 0;

    private YdDownloadListener listener;

    private YdDownloadEntity entity;

    private String title;
    /**
     * Bytes done, seeded by the start message and then grown by each progress message's arg1.
     */
    private long currentLength = 0;
    private long totalLength = 0;

    private DownloadRunnable downloadRunnable;

    /**
     * Set by cancel(); when true the cancel step restarts the task instead of releasing it, and it
     * is cleared first so it applies only once.
     */
    private boolean deleteOnCancel;

    /**
     * Created at start and registered with the manager at release.
     */
    private ListenerProxy listenerProxy;

    /**
     * 创建一个任务
     */
    DownloadTask(YdDownloadEntity entity, YdDownloadListener listener) {
        this.listener = listener;
        this.url = entity.getUrl();
        this.fileName = entity.getFileName();
        this.title = entity.getTitle();
        this.entity = entity;
    }

    /**
     * Bound to the main looper, so every state change and listener callback runs on the UI thread
     * in the order messages were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadEntityDao dao = DaoProvider.getDownloadEntityDao();
            // The message code becomes the new state before the switch, even for a code no case
            // handles.
            switch (state = msg.what) {
                case 1: // 开始
                    log("START: " + url);
                    Bundle bundle = msg.getData();
                    // Lengths are read with getInt, so a value stored under another type reads as
                    // 0 and sizes above Integer.MAX_VALUE cannot be carried.
                    DownloadTask.this.totalLength = bundle.getInt("totalLength");
                    DownloadTask.this.currentLength = bundle.getInt("currentLength");

                    // The entity is stored with a fresh update time so a record exists while the
                    // download runs; finish and cancel delete it by URL.
                    entity.setUpdateTime(System.currentTimeMillis());
                    if (dao != null) {
                        dao.insertOrReplace(entity);
                    }

                    listenerProxy = new ListenerProxy(listener);
                    YdDownloadManager.getInstance().unregisterListener(listenerProxy, url);

                    if (listener != null)
                        listener.onStart(url, currentLength, totalLength, FileUtils.getPercentage(currentLength, totalLength));
                    break;

                case 2: // 进度
                    // arg1 is the byte count of this chunk, e.g. 4096 added to 10000 gives 14096.
                    currentLength += msg.arg1;
                    log("PROGRESS: " + url + "percentage: " +
                                FileUtils.getPercentage(currentLength, totalLength));
                    if (listener != null)
                        listener.onProgress(url, currentLength, totalLength, FileUtils.getPercentage(currentLength, totalLength));
                    break;

                case 7: // 完成
                    log("FINISH" + url);
                    File file = new File(YdDownloadManager.getInstance().getFilePath(url));
                    if (dao != null) {
                        dao.deleteByKey(url);
                    }
                    if (listener != null)
                        listener.onFinish(url, file);
                    // Finishing releases the task at once.
                    this.sendEmptyMessage(9);
                    break;

                case 8: // 出错
                    log("ERROR" + url);
                    if (listener != null)
                        listener.onError(url, (String) msg.obj);
                    // Errors go through the cancel step, so the DAO record and both files are
                    // deleted before release.
                    this.sendEmptyMessage(5);
                    break;

                case 3: // 暂停
                    log("PAUSE" + url);
                    if (listener != null)
                        listener.onPause(url);
                    this.sendEmptyMessage(9);
                    break;

                case 5: // 取消
                    log("CANCEL" + url);
                    // 将进度重置为0
                    if (listener != null) {
                        // The listener sees progress drop to 0 before onCancel.
                        listener.onProgress(url, 0, totalLength, 0);
                    }
                    currentLength = 0;

                    if (dao != null) {
                        dao.deleteByKey(url);
                    }

                    // The partial file is the saved file's path plus .download; both it and the
                    // saved file are removed.
                    File partFile = new File(YdDownloadManager.getInstance().getFile(url).getPath() + ".download");
                    FileUtils.delete(partFile);
                    File saveFile = YdDownloadManager.getInstance().getFile(url);
                    FileUtils.delete(saveFile);

                    if (listener != null)
                        listener.onCancel(url);

                    if (deleteOnCancel) {
                        deleteOnCancel = false;
                        YdDownloadManager.getInstance().restartTask(url);
                    } else {
                        this.sendEmptyMessage(9);
                    }
                    break;

                case 9: // 释放
                    log("RELEASE" + url);
                    // 将这个class内部的listener，注册到manager的全局监听中
                    if (listenerProxy != null) {
                        YdDownloadManager.getInstance().registerListener(listenerProxy, url);
                    }

                    YdDownloadManager.getInstance().removeTask(url);
                    break;
            }
        }
    };

    /**
     * Forwards file-level progress to the listener and, at exactly 100 percent, posts the finish
     * message to this task's handler.
     */
    class ListenerProxy implements DownloadCallback {
        YdDownloadListener listener;

        ListenerProxy(YdDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onProgress(File file, String url, int percentage) {
            if (listener != null)
                listener.onProgress(file, url, percentage);
            if (percentage == 100) {
                handler.sendEmptyMessage(7);
            }
        }
    }

    Handler getHandler() {
        return this.handler;
    }

    int getState() {
        return state;
    }


    void setTask(DownloadRunnable task) {
        this.downloadRunnable = task;
    }

    /**
     * Only a task in the progress state forwards pause to its runnable; in any other state the
     * call does nothing.
     */
    void pause() {
        if (state == 2) {
            downloadRunnable.pause();
        }
    }

    /**
     * The flag is stored first so the cancel step sees it. In the progress state the runnable is
     * asked to cancel; a paused or failed task gets the cancel message posted directly; other
     * states only store the flag.
     */
    void cancel(boolean deleteOnCancel) {
        this.deleteOnCancel = deleteOnCancel;
        if (state == 2) {
            downloadRunnable.cancel();
        } else if (state == 3 || state == 8) {
            handler.sendEmptyMessage(5);
        }
    }

    private static final String TAG = DownloadTask.class.getSimpleName();

    private void log(String msg) {
    }

}
