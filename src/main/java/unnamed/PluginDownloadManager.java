/*
 * Keeps plug-in descriptions by name and, while NetworkUtils.getType() returns 1, downloads each
 * plug-in that is missing or newer than the installed package. A finished file is installed on a
 * new thread only if its MD5 matches the description; a mismatch or a failed install deletes the
 * file. Every stage is reported through ReportTracker with the plug-in's package name. On any
 * other network type, onNetworkChanged pauses each plug-in's download instead. The single instance
 * is shared, and a plug-in is fetched only if addPlugin registered it before downloadPlugins runs.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PluginDownloadManager {
    public static String hostPackage = "com.wellatro.news.tvlive";

    /**
     * Keyed by pluginName, so adding the same name again replaces the earlier PluginInfo.
     */
    private HashMap<String, PluginInfo> pluginMap = new HashMap<>(2);
    /**
     * Declared volatile so that the double-checked getInstance never hands out an instance that
     * another thread has not fully published.
     */
    private static volatile PluginDownloadManager instance;

    public static PluginDownloadManager getInstance() {
        if (null == instance) {
            // The second null check, made under the class lock, stops two threads that both saw
            // null from creating two instances.
            synchronized (PluginDownloadManager.class) {
                if (null == instance) {
                    instance = new PluginDownloadManager();
                }
            }
        }
        return instance;
    }

    public void addPlugin(String pluginName, PluginInfo info) {
        // A null or empty name is ignored. A null info is stored, but both loops below skip it.
        if (!TextUtils.isEmpty(pluginName)) {
            pluginMap.put(pluginName, info);
        }
    }

    public void onNetworkChanged() {
        // This is the same test as in downloadPlugins, so a change to type 1 starts downloads and
        // any other type pauses them.
        if (1 == NetworkUtils.getType()) {
            downloadPlugins();
        } else {
            for (Map.Entry<String, PluginInfo> item : pluginMap.entrySet()) {
                PluginInfo info = item.getValue();
                if (info != null) {
                    // Pauses by download URL for every registered plug-in, whether or not its
                    // download was ever started.
                    DownloadManager2.getInstance().pause(info.downloadUrl);
                }
            }
        }
    }

    public void downloadPlugins() {
        // Checked again so that a direct call on any other network type does nothing.
        if (1 == NetworkUtils.getType()) {
            for (Map.Entry<String, PluginInfo> item : pluginMap.entrySet()) {
                final PluginInfo plugin = item.getValue();
                if (plugin != null) {
                    PackageSettings info = PackageNameMapper.getPackageSettings(plugin.packageName);
                    // 未安装该插件或插件版本更新则进行下载
                    if (info == null || plugin.version > info.versionCode) {
                        // There is one map per plug-in, shared by all its download callbacks and
                        // its install thread, so a FailReason added on an install failure stays in
                        // the map.
                        final HashMap<String, String> extras = new HashMap<>();
                        extras.put("packageName", plugin.packageName);
                        // The lock is held only while the download is built and started, not while
                        // its callbacks run.
                        synchronized (this) {
                            // The file is saved as the package name plus .apk, so every download
                            // of the same plug-in targets the same file name.
                            new DownloadManager2.Builder().url(plugin.downloadUrl)
                                    .dir(DownloadConfig.getDownloadDir())
                                    .fileName(plugin.packageName + ".apk")
                                    .listener(new DownloadListener() {

                                        @Override
                                        public void onCancel(String url) {
                                            log("onCancel: " + plugin.packageName);
                                            ReportTracker.reportEventMap(
                                                    AppContext.getContext(),
                                                    "PluginDownloadCancel",
                                                    extras);
                                        }

                                        @Override
                                        public void onComplete(String url,
                                                               final File file) {
                                            ReportTracker.reportEventMap(
                                                    AppContext.getContext(),
                                                    "PluginDownloadSuccess",
                                                    extras);
                                            // The downloaded file's hash is compared with the
                                            // described md5. A null md5 never matches, so that
                                            // file is deleted as wrong.
                                            final String newMD5 = CryptoUtils
                                                    .getFileMd5(file);
                                            if (plugin.md5 != null && plugin.md5.equals(newMD5)) {

                                                // Installation runs on its own thread, so onComplete
                                                // returns without waiting for the install.
                                                new Thread(
                                                        new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                int installStatus = PackageNameMapper
                                                                        .install(file
                                                                                .getAbsolutePath(),
                                                                                true, 0);
                                                                // Only status 1 is reported as success; any other
                                                                // value is recorded as FailReason and the file is
                                                                // deleted.
                                                                if (installStatus == 1) {
                                                                    ReportTracker
                                                                            .reportEventMap(
                                                                                    AppContext
                                                                                            .getContext(),
                                                                                    "PluginInstallSuccess",
                                                                                    extras);
                                                                    log("install success: "
                                                                            + plugin.packageName);

                                                                } else {
                                                                    extras.put("FailReason",
                                                                            String.valueOf(installStatus));
                                                                    ReportTracker
                                                                            .reportEventMap(
                                                                                    AppContext
                                                                                            .getContext(),
                                                                                    "PluginInstallFail",
                                                                                    extras);
                                                                    log("install fail: "
                                                                            + installStatus
                                                                            + " :"
                                                                            + plugin.packageName);
                                                                    // Deleting the file leaves no APK behind from the
                                                                    // failed install.
                                                                    file.delete();
                                                                }
                                                            }

                                                        }).start();
                                            } else {
                                                log("PluginMD5Wrong: "
                                                        + plugin.packageName);
                                                ReportTracker
                                                        .reportEventMap(
                                                                AppContext
                                                                        .getContext(),
                                                                "PluginMD5Wrong",
                                                                extras);
                                                file.delete();
                                            }
                                        }

                                        @Override
                                        public void onFailure(String url,
                                                              String error) {
                                            ReportTracker.reportEventMap(
                                                    AppContext.getContext(),
                                                    "PluginDownloadError",
                                                    extras);
                                            log("onError: " + plugin.packageName);
                                            // The error text is logged only when it is present,
                                            // under the YdPluginManager tag.
                                            if (!TextUtils.isEmpty(error)) {
                                                Log.e("YdPluginManager", error);
                                            }
                                        }

                                        @Override
                                        public void onPause(String url) {
                                            log("onPause: " + plugin.packageName);
                                            ReportTracker.reportEventMap(
                                                    AppContext.getContext(),
                                                    "PluginDownloadPause",
                                                    extras);
                                        }

                                        // Progress is neither logged nor reported.
                                        @Override
                                        public void onProgress(String url,
                                                               long sofar, long total, float speed) {

                                        }

                                        @Override
                                        public void onStart(String url,
                                                            long total, long totalCurrent, float totalPercent) {
                                            log("onStart: " + plugin.packageName);
                                            ReportTracker.reportEventMap(
                                                    AppContext.getContext(),
                                                    "PluginDownloadStart",
                                                    extras);

                                        }

                                    }).build().start();
                        }
                    }
                }
            }
        }
    }

    private void log(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Log.VERBOSE is Android's lowest priority, so these messages appear only when
            // LogUtils.getLevel() returns that level or less.
            if (LogUtils.getLevel() <= Log.VERBOSE) {
                Log.d("YdPluginManager", message);
            }
        }
    }

}
