/*
 * Keeps the splash ads between starts. saveSplashAds replaces the stored configs, then
 * syncLocalSplashes deletes images no longer referenced and starts SplashImageLoader threads for
 * missing ones. At start, getLocalSplashes keeps the configs that are in their time window and
 * whose image file exists, and pickLocalSplash or shuffleLocalSplash chooses one to show.
 * localImagePath alone decides whether an image is usable, and it needs both a record and the file
 * on disk. Any DAO may be null, and then each method does nothing or returns empty.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellatro.ad.data.SplashLocalImageDao;
import com.wellatro.ad.data.SplashScreenConfigDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The splash ads kept on the device: their configs (SPLASH_SCREEN_CONFIG) as the server last sent
 * them, and their images downloaded to the app's "splash" folder (SPLASH_LOCAL_IMAGE: url, local
 * path, end time). A splash is shown from here when it is in its time window and its image is on
 * disk.
 */
public class SplashAdUtils {
    public static final String TAG = "AdvertisementLog";

    /**
     * Shared by the weighted pick and the uniform pick.
     */
    private static final Random random = new Random();

    /** Told when a splash image is on disk, or could not be fetched; on the main thread. */
    public interface SplashLoadCallback {
        void onSuccess();

        void onFailure();
    }

    /** Opens the ad database. */
    public static void initialize() {
        AdDaoProvider.getDaoSession();
    }

    /** Called before the server is asked: drops the configs whose time is over. */
    public static void prepareCheck() {
        SplashScreenConfigDao dao = AdDaoProvider.getSplashScreenConfigDao();
        if (dao != null) {
            long now = System.currentTimeMillis();
            List<SplashScreenConfig> old = new ArrayList<SplashScreenConfig>();
            for (SplashScreenConfig config : dao.loadAll()) {
                // Strictly before now, so a config that ends exactly now is kept.
                if (config.getEndTime() < now) {
                    old.add(config);
                }
            }
            dao.deleteInTx(old);
        }
    }

    /** Called once the stored splashes were looked at for this start. */
    public static void onLocalSplashChecked() {
        LogUtils.d2(TAG, "local splash checked");
    }

    /** In its time window and with an image url; notes its image on disk (avatar) when fetched. */
    public static boolean isValidSplash(SplashScreenConfig splash) {
        // The literal text "null" counts as no image, just like an empty value.
        if (splash == null || TextUtils.isEmpty(splash.getImage()) || "null".equalsIgnoreCase(splash.getImage())) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Both bounds are inclusive: a splash whose start or end equals now still counts.
        if (splash.getStartTime() > now || splash.getEndTime() < now) {
            return false;
        }
        // the local image, if fetched: a splash without it is shown once its image is downloaded
        splash.setAvatarUrl(localImagePath(splash.getImage()));
        return true;
    }

    /** The stored splashes that can be shown now. */
    public static SplashScreenConfig[] getLocalSplashes() {
        List<SplashScreenConfig> valid = new ArrayList<SplashScreenConfig>();
        SplashScreenConfigDao dao = AdDaoProvider.getSplashScreenConfigDao();
        if (dao != null) {
            for (SplashScreenConfig config : dao.loadAll()) {
                // isValidSplash has just filled avatarUrl, so this test sees its result. A config
                // in its window but without a file on disk is left out.
                if (isValidSplash(config) && config.getAvatarUrl() != null) {
                    valid.add(config);
                }
            }
        }
        return valid.toArray(new SplashScreenConfig[valid.size()]);
    }

    /** The splashes for a return to the app (hot start): the same set. */
    public static SplashScreenConfig[] getHotLocalSplashes() {
        return getLocalSplashes();
    }

    /**
     * Picks one splash at random, each weighted by its display probability (0..1); what is left
     * of 1 shows none. Null when nothing is picked.
     */
    public static SplashScreenConfig pickLocalSplash(SplashScreenConfig[] splashes) {
        if (splashes == null) {
            return null;
        }
        // The roll lies in [0,1), and the first splash whose running sum passes it wins. For
        // example, with probabilities 0.3 and 0.5, a roll of 0.2 picks the first, 0.6 the second,
        // and 0.9 none. Once the sum reaches 1, later splashes are never picked.
        double roll = random.nextDouble();
        double sum = 0;
        for (SplashScreenConfig splash : splashes) {
            // Null entries add no weight.
            if (splash == null) {
                continue;
            }
            sum += splash.getDisplayProbability();
            if (roll < sum) {
                return splash;
            }
        }
        return null;
    }

    public static SplashScreenConfig pickHotLocalSplash(SplashScreenConfig[] splashes) {
        return pickLocalSplash(splashes);
    }

    /** Any one of the splashes, with equal chances; null when there is none. */
    public static SplashScreenConfig shuffleLocalSplash(SplashScreenConfig[] splashes) {
        if (splashes == null || splashes.length == 0) {
            return null;
        }
        // Ignores display probabilities; every entry is equally likely.
        return splashes[random.nextInt(splashes.length)];
    }

    public static void removeLocalSplash(String aid) {
        SplashScreenConfigDao dao = AdDaoProvider.getSplashScreenConfigDao();
        if (dao != null && !TextUtils.isEmpty(aid)) {
            // Deletes every config with that aid directly in the database. Entities already loaded
            // in the session are not detached.
            dao.queryBuilder().where(SplashScreenConfigDao.Properties.Aid.eq(aid)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Replaces the stored configs with the server's list, at once for readers. The fetch's answer
     * and its background task both save the same configs, so one save waits for the other.
     */
    public static synchronized void saveConfigs(SplashScreenConfig[] configs) {
        SplashScreenConfigDao dao = AdDaoProvider.getSplashScreenConfigDao();
        // A null array leaves the stored configs untouched. An empty one, as from clearSplashAds,
        // clears them.
        if (dao == null || configs == null) {
            return;
        }
        // The delete and the inserts share one transaction, so readers never see an empty table in
        // between. An exception skips setTransactionSuccessful, and endTransaction then rolls
        // everything back.
        dao.getDatabase().beginTransaction();
        try {
            dao.deleteAll();
            for (SplashScreenConfig config : configs) {
                if (config != null) {
                    // Clearing the id makes insert get a fresh row id instead of reusing one the
                    // object carried.
                    config.setId(null);
                    dao.insert(config);
                }
            }
            dao.getDatabase().setTransactionSuccessful();
        } finally {
            dao.getDatabase().endTransaction();
        }
    }

    /** Drops the images no config uses any more and fetches the missing ones. */
    public static void syncLocalSplashes(SplashScreenConfig[] configs) {
        // The urls used by the new configs. A null or empty array leaves this empty, so every
        // stored image is deleted.
        Set<String> urls = new HashSet<String>();
        if (configs != null) {
            for (SplashScreenConfig config : configs) {
                if (config != null && !TextUtils.isEmpty(config.getImage())) {
                    urls.add(config.getImage());
                }
            }
        }
        SplashLocalImageDao imageDao = AdDaoProvider.getSplashLocalImageDao();
        if (imageDao != null) {
            List<DownloadFileRecord> unused = new ArrayList<DownloadFileRecord>();
            for (DownloadFileRecord record : imageDao.loadAll()) {
                if (!urls.contains(record.getUrl())) {
                    if (record.getLocalPath() != null) {
                        // The file is removed before its record; the result of delete is not
                        // checked.
                        new File(record.getLocalPath()).delete();
                    }
                    unused.add(record);
                }
            }
            imageDao.deleteInTx(unused);
        }
        // Reads the configs back from the database, not from the argument, so it must run after
        // saveConfigs.
        downloadAdImages();
    }

    /** Stores the server's splash ads and fetches their images. */
    public static void saveSplashAds(SplashScreenConfig[] configs) {
        // The order matters: images are fetched for the configs that were just saved.
        saveConfigs(configs);
        syncLocalSplashes(configs);
    }

    public static void clearSplashAds() {
        // An empty array, not null, so saveConfigs clears the table and the sync deletes every
        // image file.
        saveSplashAds(new SplashScreenConfig[0]);
    }

    /** Fetches, one after the other in the background, the images of the stored configs not yet on disk. */
    public static void downloadAdImages() {
        SplashScreenConfigDao dao = AdDaoProvider.getSplashScreenConfigDao();
        if (dao == null) {
            return;
        }
        for (SplashScreenConfig config : dao.loadAll()) {
            // Starts one loader thread, with no callback, for each config whose image is not yet
            // on disk; all of them are started in this loop.
            if (!TextUtils.isEmpty(config.getImage()) && localImagePath(config.getImage()) == null) {
                new SplashImageLoader(config, null).start();
            }
        }
    }

    /** The local file of the image url when it is on disk, else null. */
    static String localImagePath(String url) {
        SplashLocalImageDao dao = AdDaoProvider.getSplashLocalImageDao();
        if (dao == null || TextUtils.isEmpty(url)) {
            return null;
        }
        // A url may have several records. The first whose file still exists is used, so a record
        // whose file is gone is passed over.
        List<DownloadFileRecord> records = dao.queryBuilder().where(SplashLocalImageDao.Properties.imageUrl.eq(url)).list();
        for (DownloadFileRecord record : records) {
            if (record.getLocalPath() != null && new File(record.getLocalPath()).exists()) {
                return record.getLocalPath();
            }
        }
        return null;
    }

    /**
     * Fetches the image of one splash into the "splash" folder and records it, then tells the
     * callback on the main thread. An image already on disk is not fetched again.
     */
    public static class SplashImageLoader extends Thread {
        private final SplashScreenConfig splash;
        private final SplashLoadCallback callback;

        public SplashImageLoader(SplashScreenConfig splash, SplashLoadCallback callback) {
            this.splash = splash;
            this.callback = callback;
        }

        @Override
        public void run() {
            boolean ok = false;
            try {
                ok = load();
            } catch (Exception e) {
                // Any failure, from the network or the file, is logged and reported as a failure
                // instead of leaving the thread.
                LogUtils.e2(TAG, "Splash image failed: " + e);
            }
            if (callback != null) {
                final boolean success = ok;
                // Posted to the main looper so the callback may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }

        private boolean load() throws Exception {
            String url = splash.getImage();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            String existing = localImagePath(url);
            // Already on disk: only avatarUrl is set, and nothing is fetched or recorded.
            if (existing != null) {
                splash.setAvatarUrl(existing);
                return true;
            }
            File dir = new File(AppContext.getContext().getFilesDir(), "splash");
            dir.mkdirs();
            // a file of its own: the splash and the background sync may fetch the same image at once
            File file = File.createTempFile(Integer.toHexString(url.hashCode()) + "_", "", dir);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 seconds to connect and 20 seconds between reads; a timeout throws, and run
            // reports a failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Any status other than 200 counts as a failure, and no record is written.
                    return false;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB blocks until read reports no more bytes.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Closed in finally blocks so a failed copy still closes the file, the stream
                    // and the connection.
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            SplashLocalImageDao dao = AdDaoProvider.getSplashLocalImageDao();
            if (dao != null) {
                // Written only after the whole file has arrived; the record keeps the splash's end
                // time beside the url and the path.
                dao.insert(new DownloadFileRecord(null, url, file.getAbsolutePath(), splash.getEndTime()));
            }
            // Points the splash at the new file so a caller holding this object can show it at
            // once.
            splash.setAvatarUrl(file.getAbsolutePath());
            return true;
        }
    }
}
