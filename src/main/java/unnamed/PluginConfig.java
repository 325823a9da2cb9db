/*
 * Holds one process-wide set of plugin settings that other code reads: an APK source path and a
 * class loader, each falling back to the host application's own value while unset, plus a stored
 * version number.
 */
package unnamed;

import android.text.TextUtils;

public final class PluginConfig {
    private static volatile PluginConfig instance = null;

    private String sourcePath;
    private ClassLoader classLoader;
    private int version;

    private PluginConfig() {

    }

    /**
     * Double-checked locking on the class; the volatile field keeps other threads from seeing a
     * partly built instance.
     */
    public static PluginConfig getInstance() {
        if (instance == null) {
            synchronized (PluginConfig.class) {
                if (instance == null) {
                    instance = new PluginConfig();
                }
            }
        }
        return instance;
    }

    public void setSourcePath(String sourcePath) {
        // Empty or unchanged paths are ignored, so once a path is set this setter cannot reset it
        // to null.
        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.equals(this.sourcePath, sourcePath)) {
            this.sourcePath = sourcePath;
        }
    }

    public String getSourcePath() {
        if (sourcePath == null) {
            return AppContext.getContext().getApplicationInfo().sourceDir;
        }
        return sourcePath;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public ClassLoader getClassLoader() {
        if (classLoader == null) {
            return AppContext.class.getClassLoader();
        }
        return classLoader;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
