/*
 * Builds the plug-in paths as plain strings under the app's files directory; no folder is created
 * here. The APK, dex and lib folders sit under a per-version folder of the package, while data is
 * shared by all versions of that package. For example, package p at version 3 gives
 * <files>/plugins/installed/p/3/base.apk.
 */
package unnamed;

import java.io.File;

/**
 * Where plug-in files live under the app's files directory: downloads, and per plug-in the
 * installed APK, its optimized dex, native libraries and data.
 */
public class DownloadConfig {

    public static String getRootDir() {
        return AppContext.getContext().getFilesDir().getAbsolutePath() + File.separator + "plugins";
    }

    public static String getDownloadDir() {
        return getRootDir() + File.separator + "download";
    }

    public static String getPluginDir() {
        return getRootDir() + File.separator + "installed";
    }

    public static String getPluginDir(String packageName) {
        return getPluginDir() + File.separator + packageName;
    }

    public static String getApkPath(String packageName, int version) {
        return getPluginDir(packageName) + File.separator + version + File.separator + "base.apk";
    }

    public static String getDexDir(String packageName, int version) {
        return getPluginDir(packageName) + File.separator + version + File.separator + "dex";
    }

    public static String getLibDir(String packageName, int version) {
        return getPluginDir(packageName) + File.separator + version + File.separator + "lib";
    }

    /**
     * Has no version segment, so a plug-in's data stays in place when a newer version is
     * installed.
     */
    public static String getDataDir(String packageName) {
        return getPluginDir(packageName) + File.separator + "data";
    }
}
