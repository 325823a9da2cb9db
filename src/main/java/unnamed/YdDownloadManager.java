package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.wellatro.yddownload.data.DownloadEntityDao;

import java.io.File;
import java.security.InvalidParameterException;

public class YdDownloadManager {
    private static volatile YdDownloadManager instance;
    private final TaskRegistry taskRegistry;
    private static volatile Downloader downloader;
    private final File downloadDir;
    private final FileNameGenerator fileNameGenerator;
    private final CacheStrategy cacheStrategy;

    /**
     * get manager instance from the scope of Thread safe.
     */
    public static YdDownloadManager getInstance() {
        if (instance == null) {
            synchronized (YdDownloadManager.class) {
                if (instance == null) {
                    instance = new YdDownloadManager();
                }
            }
        }
        return instance;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    /**
     * If the build throws, the exception is only printed and the downloader stays null, so later
     * getDownloader() callers receive null.
     */
    private Downloader initDownloader(Context context) {
        if (downloader == null) {
            synchronized (Downloader.class) {
                if (downloader == null) {
                    try {
                        downloader = new Downloader.Builder(context)
                                .setDownloadDir(downloadDir)
                                .setCacheStrategy(cacheStrategy)
                                .setFileNameGenerator(fileNameGenerator)
                                .build();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return downloader;
    }

    private YdDownloadManager() {
        taskRegistry = new TaskRegistry();
        downloadDir = FileUtils.getDownloadDir(AppContexts.getContext());
        fileNameGenerator = new UrlKeyBuilder(taskRegistry);
        // Sets the cache limit for the LRU strategy to 52480000 bytes (about 50 MB).
        cacheStrategy = new LruCacheStrategy(52480000L);
        initDownloader(AppContexts.getContext());
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    /**
     * 清除已下载的所有资源
     */
    public void clearAll() {
        // listFiles returns null when the directory is missing or unreadable.
        File[] files = downloadDir.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * 添加下载任务到任务表
     *
     * @param url      任务地址
     * @param fileName 文件名称
     * @param title    任务标题
     * @param timeout  链接有效期
     * @param listener 回调监听
     * @return DownloadManager
     */
    private YdDownloadManager addTask(
            String url,
            String fileName,
            String title,
            long timeout,
            YdDownloadListener listener) {
        // Stores the entity only under the timed URL key. Whatever a caller passes first for a key
        // wins, and the file path is set on the new entity even if that entity was not stored.
        if (TextUtils.isEmpty(url)) return instance;
        YdDownloadEntity entity = new YdDownloadEntity();
        String realUrl = url;
        if (timeout > 0) {
            realUrl = UrlKeyBuilder.buildTimedUrl(url, timeout);
        }
        entity.setUrl(realUrl);
        entity.setFileName(fileName);
        entity.setTitle(title);
        entity.setTimeout(timeout);
        if (!taskRegistry.entities.containsKey(realUrl)) {
            taskRegistry.entities.put(realUrl, entity);
            taskRegistry.listeners.put(realUrl, listener);
        }
        entity.setFilePath(downloader.getFilePath(realUrl));
        return instance;
    }

    public YdDownloadManager start(String url, YdDownloadListener listener) {
        if (TextUtils.isEmpty(url)) return this;
        // A task that is already registered is started again from its stored entity. Otherwise the
        // task comes from the database, or as a last resort it is registered without being
        // started.
        if (taskRegistry.entities.containsKey(url)) {
            YdDownloadEntity entity = taskRegistry.entities.get(url);
            startTask(entity, listener);
        } else {
            YdDownloadEntity queryEntity = queryEntity(url);
            if (queryEntity != null)
                //重新下载的时候注册新的listener
                startTask(queryEntity, listener);
            else
                addTask(url, null, null, 0, listener);
        }
        return this;
    }

    /***
     * 从数据库查询下载实体
     */
    public YdDownloadEntity queryEntity(String url) {
        DownloadEntityDao daoCache = DaoProvider.getDownloadEntityDao();
        if (daoCache != null) {
            return daoCache.load(url);
        } else {
            return null;
        }
    }

    /**
     * @param url resource url
     * @return file in the download dir
     */
    public File getFile(String url) {
        return new File(downloadDir, fileNameGenerator.generate(url));
    }

    /**
     * 启动任务
     *
     * @param entity 待启动的任务
     */
    private void startTask(YdDownloadEntity entity, YdDownloadListener listener) {
        // Only one task can run per URL; a second start does nothing, and the new listener is not
        // attached.
        if (taskRegistry.tasks.get(entity.getUrl()) != null) {
            return;
        }
        DownloadTask task = new DownloadTask(entity, listener);
        DownloadRunnable runnable = new DownloadRunnable(entity, task.getHandler());
        task.setTask(runnable);
        taskRegistry.entities.put(entity.getUrl(), entity);
        taskRegistry.listeners.put(entity.getUrl(), listener);
        //为了取消任务准备
        taskRegistry.runnables.put(entity.getUrl(), runnable);
        taskRegistry.tasks.put(entity.getUrl(), task);
        entity.setFilePath(getDownloader().getFilePath(entity.getUrl()));
        DownloadExecutor.getInstance().getExecutor().execute(runnable);
    }

    /**
     * 暂停下载任务
     */
    public void pause(String url) {
        if (taskRegistry.tasks.containsKey(url)) {
            DownloadTask task = taskRegistry.tasks.get(url);
            task.pause();
        }
    }

    /**
     * 重新下载没有执行完成任务
     *
     * @param url 待下载的任务url
     */
    public void resume(String url, YdDownloadListener listener) {
        // Starts only URLs that are not already registered. If the database has no record, nothing
        // is started.
        if (!taskRegistry.entities.containsKey(url)) {
            YdDownloadEntity entity = queryEntity(url);
            if (entity != null)
                startTask(entity, listener);
        }
    }

    /**
     * 重启任务
     */
    void restartTask(String url) {
        startTask(taskRegistry.entities.get(url), taskRegistry.listeners.get(url));
    }

    public void cancel(String url) {
        // Passes the URL as the key for cancelTask, matching the registry maps.
        cancelTask(url, false);
    }

    /**
     * @param cache true表示取消后重新启动任务
     * @param url 待取消的任务url
     */
    private void cancelTask(String url, boolean cache) {
        if (taskRegistry.tasks.get(url) == null) {
            // A paused task was released (9); a task made from its record cancels it (5), which
            // removes the record and deletes its files.
            YdDownloadEntity released = queryEntity(url);
            if (released != null) new DownloadTask(released, null).getHandler().sendEmptyMessage(5);
            return;
        }
        //未开始的任务需要额外处理
        if (taskRegistry.tasks.get(url).getState() == 0) {
            DownloadExecutor.getInstance().getExecutor().remove(taskRegistry.runnables.get(url));
            YdDownloadListener callback = taskRegistry.listeners.get(url);
            callback.onCancel(url);
        } else {
            taskRegistry.tasks.get(url).cancel(cache);
        }
        // The runnable and the task are dropped here; the entity and the listener are only removed
        // by removeTask.
        taskRegistry.tasks.remove(url);
        taskRegistry.runnables.remove(url);
    }

    /**
     * 移除任务
     *
     * @param url 待移除的链接
     */
    void removeTask(String url) {
        if (taskRegistry.tasks.containsKey(url)) {
            taskRegistry.tasks.remove(url);
            taskRegistry.listeners.remove(url);
            taskRegistry.entities.remove(url);
            taskRegistry.runnables.remove(url);
        }
    }

    /**
     * 通过url判断是否下载过文件
     */
    public boolean isDownloaded(String url) {
        if (!TextUtils.isEmpty(url))
            return getDownloader().isDownloaded(url);
        return false;
    }

    /**
     * 获取文件储存路径
     *
     * @param url 文件下载url
     */
    public String getFilePath(String url) {
        return TextUtils.isEmpty(url) ? "" : getDownloader().getFilePath(url);
    }

    /**
     * 注册下载监听回调
     *
     * @param listener 回调监听
     * @param url      任务地址
     */
    public void registerListener(DownloadCallback listener, String url) {
        getDownloader().registerListener(listener, url);
    }

    /**
     * 注销下载监听回调
     *
     * @param listener 回调监听
     * @param url      任务地址
     */
    public void unregisterListener(DownloadCallback listener, String url) {
        getDownloader().unregisterListener(listener, url);
    }

    public static class Builder {
        private String url;
        private String name;
        private String path;
        /**
         * A timeout of 0 means the task never expires; a negative value is rejected in build().
         */
        private long timeout = 0;//代表永久有效
        private YdDownloadListener listener;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public YdDownloadManager build() {
            if (TextUtils.isEmpty(url)) {
                throw new NullPointerException("下载地址为空");
            } else if (timeout < 0) {
                throw new InvalidParameterException("有效时长不能为负");
            }
            return YdDownloadManager.getInstance().addTask(url, name, path, timeout, listener);
        }
    }

}
