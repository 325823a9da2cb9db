/*
 * Keeps one picture file per TipBubbleType in ImageCache's internal dir. putImage (and show) start
 * a background thread that downloads the URL into a .part file and renames it into place, and
 * getCachedBitmap decodes that file when it exists. Writers and readers meet only through the
 * file. The final name is only ever made by renaming a fully copied .part file, so a reader sees
 * either a complete picture or nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the pictures of the tip bubbles and of the home page's big-picture popup ahead of time
 * (the server names them in its config) and keeps one file per kind, so the tip can show at once.
 */
public class ImageCacheManager {

    public enum TipBubbleType {
        GotoVideoAppTip, SearchTip, BigImageForHomepage, PressHomeToRefresh, InterestsFolderMovedHere,
        LongPressToManage, AddMoreApps, AppsMovedHere
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ImageCacheManager instance = new ImageCacheManager();

    public static ImageCacheManager getInstance() {
        return instance;
    }

    /** Fetches the bubble's picture for the tip about to be shown. */
    public void show(TipBubbleType type, String url) {
        putImage(type, url);
    }

    /**
     * Fetches the picture in the background into the kind's file; an empty url does nothing.
     */
    public void putImage(final TipBubbleType type, final String url) {
        // Covers both null and "", so no thread is started without a URL.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A new thread is started for every call, and there is no result callback; callers learn
        // of success only by a later getCachedBitmap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, fileOf(type));
            }
        }, "tip-image").start();
    }

    /** The kind's picture, or null when it hasn't been fetched. */
    public Bitmap getCachedBitmap(TipBubbleType type) {
        File file = fileOf(type);
        // decodeFile returns null for a file it cannot decode, so null means either not fetched or
        // unreadable.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public Bitmap getBubbleBitmap(TipBubbleType type) {
        return getCachedBitmap(type);
    }

    private static File fileOf(TipBubbleType type) {
        // The file name comes from the enum constant's name, so renaming a constant leaves its
        // earlier file unused.
        return new File(ImageCache.getInternalDir(), "tip_" + type.name());
    }

    private static void download(String url, File target) {
        HttpURLConnection connection = null;
        // The data goes to a side file first, so a failed or slow download never replaces the last
        // good picture.
        File part = new File(target.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(ServerSetting.serverUrl(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // If the rename fails, the part file is removed and any previous picture under the
            // final name stays.
            if (!part.renameTo(target)) {
                part.delete();
            }
        } catch (Exception e) {
            // Any failure, including a timeout after 10 seconds, leaves only a log line and no
            // partial file.
            part.delete();
            LogUtils.w("ImageCacheManager", "tip image not fetched: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
