/*
 * Reflection helpers that fetch the process's ActivityThread object, and that load a plug-in
 * package on demand before one of its components is made.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;

/**
 * The process's ActivityThread, and loading a plug-in before one of its components is made.
 */
public class ActivityThreadUtils {

    public static Object currentActivityThread() {
        try {
            return MethodInvoker.invokeStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
        } catch (ClassNotFoundException e) {
            // A missing ActivityThread class is rethrown unchecked, so callers need no checked
            // exception handling.
            throw new IllegalStateException(e);
        }
    }

    /** Makes sure the plug-in package that owns the component is loaded in this process. */
    public static void ensurePluginLoaded(ApplicationInfo appInfo, ComponentInfo info) {
        // The component's own package wins over the application's; when both are null, nothing is
        // loaded.
        String packageName = info != null ? info.packageName : appInfo != null ? appInfo.packageName : null;
        if (packageName != null && PackageNameMapper.isPluginPackage(packageName)) {
            PackageNameMapper.loadPlugin(packageName);
        }
    }
}
