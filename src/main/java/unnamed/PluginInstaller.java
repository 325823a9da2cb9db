/*
 * Records which plug-in versions are installed by combining a file check with per-version flags in
 * the private "plugin_installer" preferences. isInstalled needs both the APK at
 * DownloadConfig.getApkPath and a flag not set to false, and setInstalled flips that flag around
 * an install. A separate per-package flag records whether the APK has resources. All state lives
 * in preferences, so the single instance holds none itself.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Knows which plug-in versions are installed: a version is installed when its APK is in place
 * under DownloadConfig.
 */
public class PluginInstaller {
    private static final PluginInstaller instance = new PluginInstaller();

    public static PluginInstaller getInstance() {
        return instance;
    }

    /**
     * The flag defaults to true, so a version whose APK exists but was never marked counts as
     * installed. For example, key "installed_pkg_3" set to false hides version 3 until it is set
     * true again. A null package name returns false before any file lookup.
     */
    public boolean isInstalled(String packageName, int versionCode) {
        // A version being (re)installed is marked not installed until its install finishes.
        return packageName != null && new File(DownloadConfig.getApkPath(packageName, versionCode)).exists()
                && prefs().getBoolean("installed_" + packageName + "_" + versionCode, true);
    }

    /** Marks a version installed (true when its install finished) or not (while it is copied). */
    public void setInstalled(String packageName, int versionCode, boolean installed) {
        prefs().edit().putBoolean("installed_" + packageName + "_" + versionCode, installed).apply();
    }

    /** Whether the installed plug-in's APK has resources (resources.arsc). */
    public boolean hasResources(String packageName) {
        // False when never set, so a package counts as having no resources until setHasResources
        // records it; one value is kept per package, not per version.
        return prefs().getBoolean("resources_" + packageName, false);
    }

    public void setHasResources(String packageName, boolean hasResources) {
        prefs().edit().putBoolean("resources_" + packageName, hasResources).apply();
    }

    /**
     * Looked up on every call rather than cached; values written with apply() are visible to the
     * next read at once.
     */
    private SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences("plugin_installer", Context.MODE_PRIVATE);
    }
}
