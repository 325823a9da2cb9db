/*
 * Broadcasts plugin reports as intents with one fixed action, sent through the context stored in
 * AppContext. Type 1 is a result for an apk path, with an ok flag and a message, plus its package
 * name and version code when the archive can be parsed. Type 2 reports only a package name and
 * version code.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

public class PluginReporter {

    /**
     * Identical to sendFailureReport except that ok is true.
     */
    public static void sendSuccessReport(String apk,String message) {
        Intent intent = new Intent();
        intent.setAction("com.wellatro.frameworks.plugin.ACTION_REPORTER");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putBoolean("ok", true);
        bundle.putString("msg", message);
        bundle.putString("apkPath", apk);

        // Reads the package name and version code from the archive file without installing it;
        // flag 0 asks for no extra details. If the file cannot be parsed, info is null and both
        // keys are left out.
        PackageInfo info = AppContext.getContext().getPackageManager().getPackageArchiveInfo(apk, 0);
        if(info != null) {
            bundle.putString("packageName", info.packageName);
            bundle.putInt("versionCode", info.versionCode);
        }

        intent.putExtras(bundle);
        // AppContext.init or setContext must have stored a context first, or getContext returns
        // null here.
        AppContext.getContext().sendBroadcast(intent);
    }

    public static void sendFailureReport(String apk,String message) {
        Intent intent = new Intent();
        intent.setAction("com.wellatro.frameworks.plugin.ACTION_REPORTER");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putBoolean("ok", false);
        bundle.putString("msg", message);
        bundle.putString("apkPath", apk);

        PackageInfo info = (AppContext.getContext().getPackageManager()).getPackageArchiveInfo(apk, 0);
        if(info != null) {
            bundle.putString("packageName", info.packageName);
            bundle.putInt("versionCode", info.versionCode);
        }

        intent.putExtras(bundle);
        AppContext.getContext().sendBroadcast(intent);
    }

    public static void sendVersionReport(String pkgName, int versionCode) {
        Intent intent = new Intent();
        intent.setAction("com.wellatro.frameworks.plugin.ACTION_REPORTER");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 2);
        bundle.putString("packageName", pkgName);
        bundle.putInt("versionCode", versionCode);

        intent.putExtras(bundle);
        // No archive lookup happens here; the report is sent with whatever name and code the
        // caller passes.
        AppContext.getContext().sendBroadcast(intent);
    }

}
