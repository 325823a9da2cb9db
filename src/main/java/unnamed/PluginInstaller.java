package unnamed;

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

    public boolean isInstalled(String packageName, int versionCode) {
        return packageName != null && new File(DownloadConfig.getApkPath(packageName, versionCode)).exists();
    }
}
