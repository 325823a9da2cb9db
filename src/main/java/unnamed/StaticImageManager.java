/*
 * Lazily created, process-wide registry of a fixed set of static images keyed by integer id,
 * downloaded into a static_image folder under the image cache directory. Downloads start only when
 * NetworkUtils.getType() returns 1; otherwise the WiFi entry point pauses each item's download by
 * URL. A finished download records the file path on its PreloadItem. getCachedPath and isAllCached
 * trust that path only while its file still exists. Paths are kept in memory only, so in a new
 * process an image counts as uncached until onComplete reports it again.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;

public class StaticImageManager {
    public static final String TAG = StaticImageManager.class.getSimpleName();

    private SparseArray<PreloadItem> preloadItems;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static StaticImageManager instance;

    public static StaticImageManager getInstance() {
        if (instance == null) {
            synchronized (StaticImageManager.class) {
                if (instance == null) {
                    instance = new StaticImageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Seven entries with non-contiguous ids, 0 to 3 and 9 to 11; getItem returns null for any
     * other id.
     */
    private StaticImageManager() {
        preloadItems = new SparseArray<>();
        //初始化样式图片下载列表
        preloadItems.put(0, new PreloadItem("http://static.example/c/popup_beauty.png", null, true));
        preloadItems.put(1, new PreloadItem("http://static.example/c/cladding_sys.png", null, true));
        preloadItems.put(2, new PreloadItem("http://static.example/c/cladding.png", null, true));
        preloadItems.put(3, new PreloadItem("http://static.example/c/card_weather_bg.png", null, true));
        preloadItems.put(9, new PreloadItem("http://static.example/c/book_hint_in_content.png", null, true));
        preloadItems.put(10, new PreloadItem("http://static.example/c/tips_article_share.png", null, true));
        preloadItems.put(11, new PreloadItem("http://static.example/c/fenleiqipao.png", null, true));
    }

    /**
     * Each call rebuilds the path from ImageCache.getImageDir() and returns whatever
     * ImageFileUtil.ensureDirectoryPath gives for it.
     */
    public String getStaticImagePath() {
        String appLaunchImageDir = ImageCache.getImageDir() + File.separator + "static_image";
        return TextUtils.isEmpty(appLaunchImageDir) ? null :
                ImageFileUtil.ensureDirectoryPath(new File(appLaunchImageDir));
    }

    public PreloadItem getItem(int id) {
        return preloadItems == null? null:preloadItems.get(id);
    }

    /**
     * download images on WIFI, otherwise pause their downloads
     */
    public void startDownloadOnWiFi() {
        if (1 == NetworkUtils.getType()) {
            startDownloads();
        } else {
            for (int i = 0; i < preloadItems.size(); i++) {
                int index = preloadItems.keyAt(i);
                PreloadItem item = preloadItems.get(index);
                if (item != null) {
                    DownloadManager2.getInstance().pause(item.url);
                }
            }
        }
    }

    public void startDownloads() {
        // The network check also guards direct callers, not only startDownloadOnWiFi. Each item
        // gets its own listener, which captures that item.
        if (1 == NetworkUtils.getType()) {
            for (int i = 0; i < preloadItems.size(); i++) {
                int index = preloadItems.keyAt(i);
                final PreloadItem item = preloadItems.get(index);
                // Building and starting each download holds this instance's monitor, so concurrent
                // callers start downloads one at a time. The file name reuses
                // ImageCache.buildFileName with second argument 0.
                synchronized (this) {
                    DownloadManager2.Builder builders = new DownloadManager2.Builder();
                    builders.url(item.url).dir(getStaticImagePath())
                            .fileName(ImageCache.buildFileName(item.url, 0))
                            .listener(new DownloadListener() {
                                @Override
                                public void onStart(String url, long startPos, long endPos, float prog) {
                                }

                                @Override
                                public void onProgress(String url, long loadedLength, long startPos,
                                                       float downloadProgress) {
                                }

                                @Override
                                public void onPause(String url) {
                                }

                                @Override
                                public void onCancel(String url) {
                                }

                                @Override
                                public void onComplete(String url, File outputFile) {
                                    // The path is stored only when the file exists and the
                                    // reported URL matches the captured item's URL; a callback for
                                    // any other URL leaves the item unchanged.
                                    if (outputFile != null && outputFile.exists() && TextUtils.equals(url, item.url)) {
                                        item.path = outputFile.getAbsolutePath();
                                    }
                                }

                                @Override
                                public void onFailure(String url, String error) {
                                }
                            }).build().start();
                }
            }
        }
    }

    public boolean isAllCached(int[] preloadIds) {
        // A null or empty id list counts as fully cached; otherwise one missing or unknown id
        // makes the result false, e.g. {0, 5} is false because id 5 has no entry.
        if (preloadIds == null || preloadIds.length == 0) return true;

        for (int id : preloadIds) {
            if (getCachedPath(id) == null) {
                return false;
            }
        }
        return true;
    }

    public String getCachedPath(int id) {
        PreloadItem item = getItem(id);
        // Returns the recorded path only if it is non-empty and the file is still on disk, so a
        // deleted file reads as uncached.
        return item != null && !TextUtils.isEmpty(item.path) && new File(item.path).exists() ? item.path : null;
    }
}
