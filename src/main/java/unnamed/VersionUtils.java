package unnamed;

import android.os.Build;

/**
 * Helper class to provide easy checks of support of specific versions for supporting devices.
 */
public class VersionUtils {
    /**
     * True on API level 19 and above.
     */
    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

}
