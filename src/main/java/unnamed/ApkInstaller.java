/*
 * Opens the system package installer for an APK on disk. installApk resolves the path, checks that
 * the file exists, builds an ACTION_VIEW intent with the APK MIME type and starts it; install and
 * installAdApk reach the same call. A null argument or a missing file returns false and starts
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands a downloaded APK to the system installer. From Android 7.0 the file goes out through the
 * app's FileProvider ("<package>.fileprovider"), as file uris may not leave the app.
 */
public class ApkInstaller {

    public static boolean installApk(String path, Context context) {
        if (path == null || context == null) {
            return false;
        }
        File file = new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
        if (!file.exists()) {
            return false;
        }
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // The installer can read the content uri only through this read grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context, such as the application, start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean install(String path, Context context) {
        return installApk(path, context);
    }

    /** An advertised app's APK is installed the same way; the card's download state is kept by the caller. */
    public static boolean installAdApk(Context context, String path, AdView card) {
        return installApk(path, context);
    }
}
