/*
 * Answers static questions about other installed packages through the package manager of
 * AppContext's context. Both methods treat a null name as absent and turn NameNotFoundException
 * into false or null.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questions about other installed apps, through the host's package manager.
 */
public class PackageUtil {

    public static boolean isAppInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            // Flags 0 ask for the basic PackageInfo only. Reaching the next line means the package
            // exists.
            AppContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's label, version name and version code as {"name", "version", "versionCode"}; null
     * when the package is not installed.
     */
    public static JSONObject getAppInfo(String packageName) {
        if (packageName == null) {
            return null;
        }
        PackageManager pm = AppContext.getContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            JSONObject json = new JSONObject();
            ApplicationInfo app = info.applicationInfo;
            // Without applicationInfo the package name itself is used as the label; for example,
            // "com.example.app" becomes the name.
            json.put("name", app == null ? packageName : String.valueOf(pm.getApplicationLabel(app)));
            json.put("version", info.versionName);
            json.put("versionCode", info.versionCode);
            return json;
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            return null;
        }
    }
}
