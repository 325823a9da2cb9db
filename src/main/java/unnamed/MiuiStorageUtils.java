/*
 * Two static checks on system values, both read afresh on each call: the manufacturer string and
 * the app's uid.
 */
package unnamed;

import android.os.Build;
import android.os.Process;

/**
 * Tells whether the device runs MIUI and which Android user (MIUI second space) the app runs as.
 */
public class MiuiStorageUtils {

    public static boolean isMiui() {
        // Compares Build.MANUFACTURER only, ignoring case.
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Android puts 100000 uids in each user, so uid / 100000 is the user id.
     */
    public static int getUserId() {
        // A uid of 1010123 gives user 10; apps of the primary user give 0.
        return Process.myUid() / 100000;
    }
}
