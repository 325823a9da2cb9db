/*
 * Maps each url to a file inside one download directory, and keeps a duplicate-free list of
 * callbacks for each url. The Builder takes its directory and name generator defaults from the
 * Context, and build() hands the Builder to the private constructor. That constructor creates the
 * directory before any path is handed out. Path lookups take no lock; only listener changes lock
 * the instance.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * YdDownloadManager's file store: where the file of a url lives, whether it is there, and the
 * percentage listeners registered per url. The cache strategy trims the folder when the store is
 * built.
 */
public class Downloader {
    private final File downloadDir;
    private final FileNameGenerator fileNameGenerator;
    /**
     * Guarded by this object's monitor. A url's list is created on its first registration and
     * stays in the map, possibly empty, after its last listener is removed.
     */
    private final Map<String, List<DownloadCallback>> listeners = new HashMap<>();

    private Downloader(Builder builder) {
        downloadDir = builder.downloadDir;
        fileNameGenerator = builder.fileNameGenerator;
        // Created before the cache strategy runs, so trim works on a folder that exists.
        downloadDir.mkdirs();
        if (builder.cacheStrategy != null) {
            builder.cacheStrategy.trim(downloadDir);
        }
    }

    /**
     * Computes the path only; the file need not exist. isDownloaded builds on this and counts only
     * a regular file, so a directory at that path reads as not downloaded.
     */
    public String getFilePath(String url) {
        return new File(downloadDir, fileNameGenerator.generate(url)).getAbsolutePath();
    }

    public boolean isDownloaded(String url) {
        return new File(getFilePath(url)).isFile();
    }

    public synchronized void registerListener(DownloadCallback listener, String url) {
        List<DownloadCallback> list = listeners.get(url);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(url, list);
        }
        // Registering an equal listener twice for the same url keeps a single entry.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregisterListener(DownloadCallback listener, String url) {
        List<DownloadCallback> list = listeners.get(url);
        if (list != null) {
            list.remove(listener);
        }
    }

    public static class Builder {
        private File downloadDir;
        private CacheStrategy cacheStrategy;
        private FileNameGenerator fileNameGenerator;

        /**
         * With no setCacheStrategy call, the strategy stays null and the constructor skips
         * trimming.
         */
        public Builder(Context context) {
            downloadDir = FileUtils.getDownloadDir(context);
            fileNameGenerator = new UrlKeyBuilder(new TaskRegistry());
        }

        public Builder setDownloadDir(File downloadDir) {
            this.downloadDir = downloadDir;
            return this;
        }

        public Builder setCacheStrategy(CacheStrategy cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }

        public Builder setFileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Downloader build() {
            return new Downloader(this);
        }
    }
}
