/*
 * Accepts an APK only when the package manager can parse it and its signature set matches the host
 * app's. The sets match when they have the same size and every APK signature is among the host's.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

/**
 * Checks a plug-in APK before it is used: it must be a readable package signed with the host's
 * own certificates.
 */
public class ApkVerifier {

    public static boolean verify(String apkPath) {
        return verifySignature(apkPath);
    }

    @SuppressWarnings("deprecation")
    public static boolean verifySignature(String apkPath) {
        if (apkPath == null) {
            return false;
        }
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            PackageInfo apk = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo host = pm.getPackageInfo(AppContext.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            if (apk == null || apk.signatures == null || host.signatures == null) {
                return false;
            }
            Signature[] a = apk.signatures.clone();
            Signature[] b = host.signatures.clone();
            // Equal length plus containment makes the two arrays the same set when neither holds
            // duplicates. Any exception, such as the host package not being found, yields false.
            return a.length == b.length && Arrays.asList(b).containsAll(Arrays.asList(a));
        } catch (Exception e) {
            return false;
        }
    }
}
