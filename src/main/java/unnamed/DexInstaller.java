/*
 * Logs and returns on API 21 and above, and throws IllegalStateException below that. A caller on
 * an older system therefore fails at once instead of running without its secondary dex files.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Makes the app's secondary dex files loadable. Since Android 5.0 (ART) the platform loads every
 * dex file of the APK itself, so there is nothing left to do there; the manifest's minimum is
 * API 21, so MultidexErector's wait for DexLoadActivity (below API 21) never runs.
 */
public class DexInstaller {
    private static final String TAG = "DexInstaller";

    public static void install(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "secondary dex files are loaded by the platform");
            return;
        }
        throw new IllegalStateException("multidex before API 21 is not supported");
    }
}
