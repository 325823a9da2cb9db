/*
 * init keeps the context from CommonBusinessModule, and the permission checks are made against it.
 * checkPermissions loads the device ids through DeviceIdentity only when the phone-state
 * permission is held.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks against the application context.
 */
public class PermissionUtils {
    private static Context context;

    public static void init() {
        context = CommonBusinessModule.getInstance().getContext();
    }

    public static boolean hasPermission(String permission) {
        // Before init the context is null, so every check returns false.
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the device ids once the phone permission is granted.
     */
    public static void checkPermissions() {
        if (hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            DeviceIdentity.loadImei(context);
        }
    }
}
