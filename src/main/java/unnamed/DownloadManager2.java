/*
 * Coordinates downloads keyed by url. The Builder validates a request and records it, start
 * submits it to DownloadExecutor's pool, and pause, resume, cancel and delete act on that url's
 * DownloadTask2. Four HashMaps share the state: taskInfos and listeners keep requests, while
 * runningTasks and taskRunnables hold only submitted ones. currentInfo remembers the last built
 * request so the chained start() can launch it.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager2 {
    /**
     * volatile lets double-checked locking in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile DownloadManager2 instance;

    private DownloadEntity currentInfo;
    //任务集合(正在运行的任务)
    private Map<String, DownloadTask2> runningTasks = new HashMap<>();
    private Map<String, DownloadEntity> taskInfos = new HashMap<>();
    private Map<String, DownloadListener> listeners = new HashMap<>();
    private Map<String, DownloadRunnable2> taskRunnables = new HashMap<>();

    private boolean debuggable = false;

    private DownloadManager2() {
    }

    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public void init(Context context) {
        AppContexts.init(context);
        // Tests the FLAG_DEBUGGABLE bit of the application's flags, which is set for debuggable
        // builds.
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * A second call with the same url replaces the stored request and listener. Returning instance
     * yields the singleton, because getInstance is the only constructor caller.
     */
    private DownloadManager2 addTask(String url, String dir, String name, DownloadListener listener) {
        currentInfo = new DownloadEntity();
        currentInfo.setUrl(url);
        currentInfo.setDir(dir);
        currentInfo.setName(name);
        taskInfos.put(url, currentInfo);
        listeners.put(url, listener);
        return instance;
    }

    /**
     * If nothing has been built yet, this does nothing and still returns the singleton.
     */
    public DownloadManager2 start() {
        if (currentInfo != null && currentInfo.getUrl() != null) {
            start(currentInfo.getUrl());
        }
        return instance;
    }

    public DownloadManager2 start(String url) {
        DownloadEntity downloadEntity = taskInfos.get(url);
        DownloadListener downloadListener = listeners.get(url);
        submit(downloadEntity, downloadListener);
        return instance;
    }

    //提交任务
    private void submit(DownloadEntity info, DownloadListener listener) {
        // Does nothing when no request is stored or a task already runs for the url, so repeated
        // start calls do not start a second download.
        if (info == null || runningTasks.get(info.getUrl()) != null)
            return;
        File file = new File(info.getDir(), info.getName());
        // A file that already exists at dir/name counts as finished: onComplete fires at once and
        // no task is created.
        if (FileUtils.isFileExists(file)) {
            if (listener != null)
                listener.onComplete(info.getUrl(), file);
            return;
        }
        DownloadTask2 task = new DownloadTask2(info, listener);
        // Runnable and task are linked in both directions: the runnable reports through the task's
        // callback, and the task holds the runnable.
        DownloadRunnable2 r = new DownloadRunnable2(info, task.getCallback());
        task.setRunnable(r);
        taskInfos.put(info.getUrl(), info);
        listeners.put(info.getUrl(), listener);
        taskRunnables.put(info.getUrl(), r);
        runningTasks.put(info.getUrl(), task);
        // All maps are filled before execute, so callbacks from the worker thread can find this
        // url's entries.
        DownloadExecutor.getInstance().getExecutor().execute(r);
    }

    //暂停任务
    public void pause(String url) {
        if (runningTasks.containsKey(url)) {
            runningTasks.get(url).pause();
        }
    }

    //恢复任务
    public void resume(String url) {
        if (runningTasks.containsKey(url)) {
            // Only the two statuses 3 and 8 trigger a resume. The task is removed first because
            // submit refuses any url still in runningTasks; a fresh runnable then starts.
            if (runningTasks.get(url).getStatus() == 3 || runningTasks.get(url).getStatus() == 8) {
                //重新创建Runnable重新下载
                runningTasks.remove(url);
                DownloadEntity downloadEntity = taskInfos.get(url);
                DownloadListener listener = listeners.get(url);
                submit(downloadEntity, listener);
            }
        }
    }

    /**
     * Unlike resume, this leaves runningTasks alone, so it submits only when the url is no longer
     * in that map.
     */
    void restart(String url) {
        DownloadEntity downloadEntity = taskInfos.get(url);
        DownloadListener listener = listeners.get(url);
        submit(downloadEntity, listener);
    }

    //取消下载任务
    public void cancel(String url) {
        cancelTask(url, false);
    }

    private void cancelTask(String url, boolean delete) {
        // A url without a running task is ignored.
        if (runningTasks.get(url) == null) {
            return;
        }

        DownloadTask2 task = runningTasks.get(url);
        //状态为0时直接从线程池队列中移除
        if (task.getStatus() == 0) {
            // A runnable removed from the queue never runs, so the manager sends onCancel itself.
            DownloadExecutor.getInstance().getExecutor().remove(taskRunnables.get(url));
            if (listeners.get(url) != null)
                listeners.get(url).onCancel(url);
        } else {
            // cancel passes delete as false.
            task.cancel(delete);
        }
        // taskInfos and listeners keep their entries, so start(url) can submit the same request
        // again.
        runningTasks.remove(url);
        taskRunnables.remove(url);
    }

    //删除下载任务并释放资源
    public void delete(String url) {
        // Unlike cancel, all four entries are dropped, so the url must be built again before it
        // can start. A url with no running task is ignored, and its stored request stays.
        if (runningTasks.containsKey(url)) {
            DownloadTask2 task = runningTasks.get(url);
            task.delete();
            runningTasks.remove(url);
            listeners.remove(url);
            taskInfos.remove(url);
            taskRunnables.remove(url);
        }
    }

    /**
     * build requires url, dir and fileName to be non-empty, while the listener may be null. It
     * records the request on the singleton and returns that singleton for chaining start().
     */
    public static class Builder {
        private String url;
        private String dir;
        private String fileName;
        private DownloadListener listener;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder dir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder fileName(String name) {
            this.fileName = name;
            return this;
        }

        public Builder listener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public DownloadManager2 build() {
            if (TextUtils.isEmpty(url)) {
                // TextUtils.isEmpty is true for null and for a zero-length string, so both cases
                // throw here.
                throw new NullPointerException("下载地址为空");
            }

            if (TextUtils.isEmpty(dir)) {
                throw new NullPointerException("本地保存地址为空");
            }

            if (TextUtils.isEmpty(fileName)) {
                throw new NullPointerException("本地保存名字为空");
            }

            return DownloadManager2.getInstance().addTask(url, dir, fileName, listener);
        }
    }

}
