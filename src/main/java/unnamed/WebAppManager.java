/*
 * Manages a downloadable bundle of web pages that can replace the copy packaged under the assets
 * www folder. On first getInstance, loadConfig compares the "version" in the installed bundle's
 * config.json with the asset copy and keeps the newer one. checkUpdate hands a download job to a
 * service, doUpdateCheck queues the fetch, and WebAppDownloadListener hash-checks, unzips,
 * version-checks and installs the archive. The install folder name, a per-URL failure count and a
 * per-file MD5 map live in preferences, so they survive restarts and verifyFiles can recheck files
 * later. resolveUrl turns routed page URLs into file URLs in the installed folder or the assets.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.HipuService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class WebAppManager {
    public static final String TAG = WebAppManager.class.getSimpleName();

    /**
     * Name of the preferences file that maps each unpacked file's relative path to its expected
     * MD5.
     */
    private static final String PREFERENCES_FILE_NAME = "hybrid_md5_store";
    /**
     * Preference key for the installed folder name relative to the app files dir, such as www_15;
     * when empty there is no downloaded bundle.
     */
    private static final String LOCATION_STORE_KEY = "hybrid_app_location";

    /**
     * Together these hold the last URL whose install failed and how many times in a row it failed;
     * downloadWebApp stops fetching that URL once the count exceeds MAX_RETRY_COUNT.
     */
    private static final String FAILURE_URL = "hybrid_app_failure_url";
    private static final String FAILURE_COUNT = "hybrid_app_failure_count";
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Stays -1 until verifyFiles has run once.
     */
    private long verifyDuration = -1;
    private WebAppListener updateListener;
    /**
     * Taken from the application, so the singleton holds no activity.
     */
    private Context context = HipuApplication.getInstanceApplication().getApplicationContext();
    private HashStore md5Store = new HashStore(context, PREFERENCES_FILE_NAME);
    /**
     * Set by loadConfig when the asset bundle wins, which makes resolveUrl serve assets; cleared
     * after a successful install.
     */
    private boolean usingLocalCopy = false;//是否使用的是本地资源
    public HashStore getMd5Store() {
        return md5Store;
    }


    /**
     * 10000 ms; checkUpdate drops calls that arrive sooner than this after the last accepted one.
     */
    private static final int CHECK_UPDATE_MIN_INTERVAL = 5000 * 2;


    /**
     * Versions come from the "version" field of config.json; -1 means not yet read or unavailable.
     */
    private long lastCheckTime = -1;
    private int assetVersion = -1;
    private int currentVersion = -1;

    private WebAppManager() {

    }

    /**
     * volatile so the double-checked locking in getInstance sees a fully assigned reference.
     */
    private static volatile WebAppManager instance;

    private boolean useRemote = false;

    /**
     * Builds the singleton under the class lock, runs loadConfig once and passes its result to a
     * new listener; updateListener is assigned only after that callback returns, so
     * getUpdateListener gives null during it.
     */
    public static WebAppManager getInstance() {
        if (instance == null) {
            synchronized (WebAppManager.class) {
                if (instance == null) {
                    instance = new WebAppManager();
                    WebAppListener listener = new WebAppListener();
                    listener.onConfigLoaded(instance, instance.loadConfig());
                    instance.updateListener = listener;
                }
            }
        }
        return instance;
    }

    public WebAppListener getUpdateListener() {
        return updateListener;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

    public int getAssetVersion() {
        return assetVersion;
    }

    /**
     * Expects "num", and when num is 1 also "name" (the download URL) and "md5"; any other num
     * means no update, and empty name or md5 starts nothing.
     */
    public void checkUpdate(JSONObject json) {
        LogUtils.d2(TAG, "checkUpdate is called. Current version = " + getInstance().getCurrentVersion());
        if (json == null) {
            LogUtils.d2(TAG, "No Update find. Return");
            return;
        }

        long now = System.currentTimeMillis();
        // Example: with lastCheckTime 1000, a call at 8000 is dropped (7000 < 10000) and one at
        // 12000 goes on.
        if (lastCheckTime != -1 && now - lastCheckTime < CHECK_UPDATE_MIN_INTERVAL) {
            LogUtils.e2(TAG, "Update check exceed min check interval:" + CHECK_UPDATE_MIN_INTERVAL);
            return;
        }
        // Updated before num is read, so a reply with no update also starts a new interval.
        lastCheckTime = now;
        int num = json.optInt("num");
        if (num == 1) {
            LogUtils.d2(TAG, "One update found.");
            String file = json.optString("name");
            String md5 = json.optString("md5");
            if (!TextUtils.isEmpty(file) && !TextUtils.isEmpty(md5)) {
                LogUtils.d2(TAG, "Start service to download " + file + " md5 = " + md5);
                // The fetch is started through the service with type 100 and the URL and hash as
                // extras, not from here.
                Intent intent = new Intent(context, HipuService.class);
                intent.putExtra("service_type", 100);
                intent.putExtra("download_url", file);
                intent.putExtra("md5", md5);
                HipuService.launchService(context, intent);
            }
        } else {
            LogUtils.d2(TAG, "No Update find.");
            return;
        }

    }

    /**
     * Passes straight to downloadWebApp, which ignores empty arguments and URLs past the failure
     * limit.
     */
    public void doUpdateCheck(String file, String md5) {
        LogUtils.d2(TAG, "doUpdateCheck file = " + file);
        downloadWebApp(file, md5);
    }

    public String resolveUrl(String url) {
        LogUtils.v(TAG, "getURL:"+url);
        String webAppPath;
        // In remote mode the route lookup is skipped and the URL is rewritten to plain http on a
        // development host, with a toast on every call.
        if(useRemote && url!=null){
            Toast.makeText(HipuApplication.getInstanceApplication(), "remote:使用dev.news.example:5556", Toast.LENGTH_SHORT).show();
            if(url.startsWith("https"))
                url = url.replace("https", "http");
            return url.replaceAll("m.news.example", "dev.news.example:5556");
        }
        String path = RouteTable.resolvePath(url, routeRules);
        LogUtils.v(TAG, "path:" + path);
        if (!TextUtils.isEmpty(path)) {

            webAppPath=getWebAppPath();
            if(null!=webAppPath&& !usingLocalCopy){
                path = "file://" + webAppPath + "/" + path;
            }else{
                path = "file:///android_asset/www/" + path;
            }
        }
        if (!TextUtils.isEmpty(path)) {
            LogUtils.d2(TAG, "Find entry (" + url + ", " + path + ") in store.");
        }
        return path;
    }

    public boolean isUsingLocalCopy() {
        return usingLocalCopy;
    }

    /**
     * Example: installed version 12 and asset version 15 make the asset win, so the installed
     * folder, stored location and failure record are dropped and currentVersion becomes 15.
     * Installed 15 and asset 12 keep the download. A missing or unreadable installed config counts
     * as -1, so a readable asset config then always wins. If the asset config is null, the
     * installed config is returned as is and assetVersion stays -1. The version is reported on
     * every call.
     */
    public JSONObject loadConfig() {
        JSONObject webAppJson = null;
        String configPath = null;
        String webAppPath = getWebAppPath();

        if (!TextUtils.isEmpty(webAppPath)) {
            configPath = webAppPath + "/" + "config.json";
            InputStream stream = null;
            try {
                stream = new FileInputStream(configPath);
                webAppJson = WebAppFileUtil.readJson(stream);
                LogUtils.v(TAG,"readConfigFromPath:"+configPath);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        JSONObject assertWebApp = readAssetConfig();

        currentVersion = (webAppJson == null ? -1 : getVersion(webAppJson));
        LogUtils.v(TAG,"configPathVersion:"+currentVersion);
        if (assertWebApp != null) {
            assetVersion = getVersion(assertWebApp);
            if (currentVersion == -1 || assetVersion > currentVersion) {//如果历史版本文件损坏，则删除
                usingLocalCopy=true;
                WebAppFileUtil.deleteRecursively(getWebAppPath());
                PrefsStore.remove(LOCATION_STORE_KEY);
                clearFailureRecord();
                webAppJson = assertWebApp;
                currentVersion = assetVersion;
            }
        } else {
            LogUtils.v(TAG, "assert failed. Asset configuration is null.");
        }
        UserActionReporter.report(3008,String.valueOf(currentVersion));
        ReportTracker.reportEventPair(context,"webApp","version",String.valueOf(currentVersion));
        return webAppJson;
    }

    public void setUseRemote(boolean remote) {
        this.useRemote = remote;
    }

    /**
     * Any exception, including a parse failure, is logged and yields null.
     */
    private JSONObject readAssetConfig() {
        LogUtils.v(TAG, "readConfigFromAssetFolder");
        InputStream stream = null;
        JSONObject json = null;
        try {
            stream = context.getAssets().open("www/config.json");
            json = WebAppFileUtil.readJson(stream);

        } catch (Exception e) {
            LogUtils.e2(TAG, "Read webapp version failed.");
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Only IOException is caught; a missing file yields null.
     */
    private JSONObject readConfigFromFile(String path) {
        InputStream stream = null;
        JSONObject json = null;
        try {
            stream = new FileInputStream(path);
            json = WebAppFileUtil.readJson(stream);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * A config without "version", or a null one, counts as 0, so it loses to any copy with a
     * positive version.
     */
    private int getVersion(JSONObject json) {
        int version;
        if (json != null) {
            version = json.optInt("version", 0);
        } else {
            version = 0;
        }
        return version;
    }

    /**
     * Rehashes every file listed in md5Store under the current install folder. The first mismatch
     * or unreadable file returns false, and an empty store returns true. The finally block records
     * the time even on an early return.
     */
    public boolean verifyFiles() {
        long startTime = System.currentTimeMillis();
        try {
            Map<String, String> md5 = md5Store.getAllEntries();
            for (Map.Entry<String, String> entry : md5.entrySet()) {
                String file = getWebAppPath() + "/" + entry.getKey();
                if (!verifyFileHash(file, entry.getValue())) {
                    return false;
                }
            }
            return true;
        } finally {
            verifyDuration = (System.currentTimeMillis() - startTime);
            LogUtils.d2(TAG, "Verification files spent " + verifyDuration + "ms.");
        }
    }

    public long getVerifyDuration() {
        return verifyDuration;
    }

    /**
     * Joins the stored folder name onto the files dir; when nothing is stored, the stored value
     * comes back unchanged, and callers test it with isEmpty or null.
     */
    public String getWebAppPath() {
        String path = PrefsStore.getString(LOCATION_STORE_KEY);
        if (!TextUtils.isEmpty(path)) {
            path = context.getFilesDir().getAbsolutePath() + "/" + path;
        }
        return path;
    }

    /**
     * Clears the install folder, expected hashes, location and failure record, so the next
     * loadConfig falls back to the assets.
     */
    public void reset() {
        WebAppFileUtil.deleteRecursively(getWebAppPath());
        md5Store.clearAll();
        PrefsStore.remove(LOCATION_STORE_KEY);
        clearFailureRecord();
    }

    private void clearFailureRecord() {
        PrefsStore.remove(FAILURE_URL);
        // The count is set to 0 rather than removed, so later reads see 0.
        PrefsStore.putInt(FAILURE_COUNT, 0);
    }

    /**
     * Empty path or hash gives false, and an IOException leaves the result false. The file is read
     * in 5 KB chunks, and the hex digest must equal fileHash exactly, character for character.
     */
    private boolean verifyFileHash(String filePath, String fileHash) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileHash)) {
            return false;
        }

        boolean result = false;

        InputStream stream = null;
        try {
            stream = new FileInputStream(filePath);

            int count;
            byte[] buffer = new byte[1024 * 5];
            Md5Digest md5 = new Md5Digest();
            while ((count = stream.read(buffer)) > 0) {
                md5.update(buffer, count);
            }

            String calculatedHash = md5.hexDigest();
            result = fileHash.equals(calculatedHash);

            if (LogUtils.getLevel() <= Log.DEBUG) {
                LogUtils.d2(TAG, "File(" + filePath + ") is " + (result ? "" : "NOT ") + "valid. Calculate hash is " + calculatedHash + ". Expected value is " + fileHash);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Volley success callback for one download, holding the URL for failure counting and the
     * expected archive MD5.
     */
    class WebAppDownloadListener implements Response.Listener<byte[]> {

        private String url;
        private String md5;

        public WebAppDownloadListener(String url, String md5) {
            this.url = url;
            this.md5 = md5;
        }

        @Override
        public void onResponse(byte[] bytes) {
            saveAndInstall(bytes);
        }

        /**
         * Order matters: the zip is hashed before extraction, the config version is checked before
         * hashes and location are replaced, and the old folder is removed before the rename. Any
         * exception lands in the catch, which counts a failure for this URL and deletes the
         * working folder. The temp zip is always deleted in finally.
         */
        public void saveAndInstall(byte[] bytes) {
            FileOutputStream fos = null;
            int version = -1;
            String zipFileName = null;
            String newDirectory = null;
            try {
                long timestamp = System.currentTimeMillis();
                // One timestamp names both the temp zip and the working folder www_<timestamp>, so
                // the rename step can find that suffix later.
                zipFileName = context.getCacheDir().getAbsolutePath() + "/" + "tmp_" + timestamp + ".zip";

                fos = new FileOutputStream(zipFileName);
                fos.write(bytes);
                fos.flush();
                fos.close();

                // A corrupt download is rejected before any installed file is touched.
                if (!verifyFileHash(zipFileName, md5)) {
                    throw new AppException("Download file is corrupted.");
                }

                newDirectory = createVersionFolder(timestamp);
                if (TextUtils.isEmpty(newDirectory)) {
                    throw new AppException("Cannot create output folder");
                }

                Map<String, String> md5List = unzipArchive(zipFileName, newDirectory);
                if (md5List.isEmpty()) {
                    throw new AppException("Extract failed. Quit");
                }

                JSONObject json = readConfigFromFile(newDirectory + "/config.json");
                if (json == null) {
                    WebAppFileUtil.deleteRecursively(newDirectory);
                    throw new AppException("Cannot read config from new archive. Quit");
                }
                version = json.optInt("version");
                // The new version must be strictly higher; current 12 and archive 12 is rejected.
                if (version <= getCurrentVersion()) {
                    WebAppFileUtil.deleteRecursively(newDirectory);
                    throw new AppException("Download an old version archive. Quit");
                }

                // Store extracted md5 into SharedPreferences.
                if (md5List.size() > 0) {
                    // Clearing first drops hashes for files that are not in the new bundle.
                    md5Store.clearAll();
                    md5Store.saveAll(md5List);
                }

                // Delete old www folder.
                try {
                    // A failure here is only logged, and the install goes on.
                    WebAppFileUtil.deleteRecursively(getWebAppPath());
                } catch (Exception e) {
                    LogUtils.e2(TAG, "Catch file delete exception:" + e.getMessage());
                }

                // rename the directory.
                String newName = "www_" + timestamp;
                String newPath;
                File newDirFile = new File(newDirectory);
                // Example: timestamp 1700 and version 15 rename .../www_1700 to .../www_15 and
                // store www_15; if the rename fails, the folder and the stored name stay www_1700.
                int index = newDirectory.indexOf("_" + timestamp);
                if (index == -1) {
                    newPath = newDirectory;
                } else {
                    newPath = newDirectory.substring(0, index) + "_" + version;

                    File f = new File(newPath);
                    // An existing folder for the same version is removed so the rename target is
                    // free.
                    if (f.exists()) {
                        WebAppFileUtil.deleteRecursively(newPath);
                        LogUtils.d2(TAG, "Folder " + newPath + ". Delete it recursively.");
                    }

                    boolean rename = newDirFile.renameTo(f);
                    if (!rename) {
                        LogUtils.d2(TAG, "Cannot rename to new folder name:" + newPath);
                        newPath = newDirectory;
                    } else {
                        newName = "www_" + version;
                    }
                }
                newDirectory = newPath;
                // The stored name is relative; getWebAppPath adds the files dir.
                PrefsStore.putString(LOCATION_STORE_KEY, newName);
                clearFailureRecord();

                LogUtils.d2(TAG, "Download and update web app to new version:" + version);
                currentVersion = version;
                usingLocalCopy =false;
                // Called only after location and version are stored, so getWebAppPath already
                // points at the new folder.
                updateListener.onConfigLoaded(WebAppManager.this, json);
                ContentValues values = new ContentValues();
                values.put("version",String.valueOf(version));
                UserActionReporter.reportValues(3025,values);
                ReportTracker.reportEventPair(context,"webAppUpdate","version",String.valueOf(version));
            } catch (Exception e) {
                LogUtils.e2(TAG, "Unable to extract file. Error = " + e.getMessage());
                e.printStackTrace();
                recordFailure(url);
                // newDirectory is null when the failure came before folder creation; deleteFolder
                // ignores null.
                deleteFolder(newDirectory);
                ReportTracker.reportEventPair(context,"webAppUpdateFailed","version",String.valueOf(version));
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(zipFileName)) {
                    File zipFile = new File(zipFileName);
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                }
            }
        }

        private void deleteFolder(String path) {
            if (path != null) {
                WebAppFileUtil.deleteRecursively(path);
            }
        }

        /**
         * Returns the absolute path of www_<timestamp> under the files dir, or null when the
         * folder cannot be prepared.
         */
        private String createVersionFolder(long timestamp) {
            String path = context.getFilesDir().getAbsolutePath() + "/" + "www_" + timestamp;
            File newDirFile = new File(path);
            if (newDirFile.exists()) {
                LogUtils.e2(TAG, "File " + path + " is existed. Clean folder.");
                if (!newDirFile.delete()) {
                    return null;
                }
            } else if (!newDirFile.mkdir()) {
                return null;
            }
            return path;
        }
    }

    /**
     * Network errors are only logged and not counted; only failures inside saveAndInstall go
     * through recordFailure.
     */
    private void downloadWebApp(String url, String md5) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            return;
        }

        if (isFailureLimitReached(url)) {
            LogUtils.d2(TAG, "Reach max failure count. Don't download");
            return;
        }

        WebAppDownloadRequest request = new WebAppDownloadRequest(url, new WebAppDownloadListener(url, md5), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                LogUtils.e2(TAG, "Download web app zip error.");
            }
        });

        RequestManager queue = RequestManager.getInstance();
        queue.addRequest(request);
        LogUtils.d2(TAG, "Start to download file = " + url);
    }

    /**
     * Returns each extracted entry name mapped to the MD5 of the bytes written, which becomes the
     * md5Store content. Any IOException, including a rejected entry, deletes the whole output
     * folder and returns an empty map, and an empty archive also gives an empty map;
     * saveAndInstall treats both as failure.
     */
    private Map<String, String> unzipArchive(String archive, String outputDirectory) {

        long start = System.currentTimeMillis();
        LogUtils.d2(TAG, "Start to unzip archive....");

        byte[] buffer = new byte[1024];
        Map<String, String> md5Result = new HashMap<String, String>(10);
        ZipInputStream zin = null;
        try {
            File unzipDir = new File(outputDirectory);
            if (!unzipDir.exists()) {
                if (!unzipDir.mkdir()) {
                    return md5Result;
                }
            }

            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(archive)));
            String canonicalDir = unzipDir.getCanonicalPath();
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                String name = ze.getName();

                File unzipFile = new File(outputDirectory + File.separator + name);
                if (LogUtils.getLevel() <= Log.DEBUG) {
                    LogUtils.d2(TAG, "file unzip : " + unzipFile.getAbsoluteFile());
                }
                // Reject entries that would be written outside the output directory.
                String canonicalFile = unzipFile.getCanonicalPath();
                // Example: an entry named ../x resolves beside the output folder and aborts
                // extraction. The separator is appended so a sibling such as www_1700x does not
                // pass the prefix test.
                if (!canonicalFile.equals(canonicalDir) && !canonicalFile.startsWith(canonicalDir + File.separator)) {
                    throw new IOException("Invalid zip entry: " + name);
                }
                if (!ze.isDirectory()) {
                    // Parents are created because a file entry can come before its directory
                    // entry.
                    unzipFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(unzipFile);
                    int count;
                    Md5Digest md5 = new Md5Digest();
                    while ((count = zin.read(buffer)) > 0) {
                        fout.write(buffer, 0, count);
                        md5.update(buffer, count);
                    }
                    // Keyed by the raw entry name, which verifyFiles joins onto the install path.
                    md5Result.put(name, md5.hexDigest());
                    fout.close();

                } else {
                    unzipFile.mkdirs();
                }
            }
            zin.closeEntry();
            zin.close();

            long duration = (System.currentTimeMillis() - start);
            LogUtils.d2(TAG, "Unzip file spent " + duration + "ms.");
        } catch (IOException e) {
            e.printStackTrace();

            WebAppFileUtil.deleteRecursively(outputDirectory);
            md5Result.clear();
        } finally {
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return md5Result;
    }

    /**
     * The same URL increments the count, and a different URL restarts it at 1; after failures on
     * A, A, B the record is B with count 1.
     */
    private void recordFailure(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.equals(PrefsStore.getString(FAILURE_URL))) {
            int count = PrefsStore.getInt(FAILURE_COUNT);
            PrefsStore.putInt(FAILURE_COUNT, count + 1);
        } else {
            PrefsStore.putString(FAILURE_URL, url);
            PrefsStore.putInt(FAILURE_COUNT, 1);
        }
    }

    /**
     * Blocks only when count > 5, so five failures still allow a sixth try and six consecutive
     * failures stop further downloads of that URL. The count resets on a successful install, on an
     * asset fallback in loadConfig, or on reset.
     */
    private boolean isFailureLimitReached(String url) {
        boolean result = false;
        String failureRecord = PrefsStore.getString(FAILURE_URL);
        if (TextUtils.equals(url, failureRecord)) {
            int count = PrefsStore.getInt(FAILURE_COUNT);
            LogUtils.d2(TAG, "Url(" + failureRecord + ") failed count:" + count);
            if (count > MAX_RETRY_COUNT) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Empty until updateRouteRules is called.
     */
    private List<RouteTable> routeRules = Collections.emptyList();

    public List<RouteTable> getRouteRules() {
        return routeRules;
    }

    /**
     * Replaces the whole list with the rules parsed from the JSON.
     */
    public synchronized void updateRouteRules(JSONObject route) {
        routeRules = RouteTable.parseRules(route);
    }
}
