/*
 * Static front that forwards every network question to NetworkUtils. Apart from refresh, each call
 * asks the system again rather than reading a cached value. isImageEnabled combines the live Wi-Fi
 * check with the image mode held by HipuApplication.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import com.wellatro.news.HipuApplication;

/**
 * Network state as the screens ask for it, handed on to NetworkUtils, which holds it (with the type
 * before the last refresh, so a change of network can be told).
 */
public class NetworkUtil {
    /**
     * Called when the connectivity changes.
     */
    public static void refresh() {
        NetworkUtils.refresh();
    }

    public static boolean isConnected() {
        // Answered live by the system, so it can differ from what the last refresh saw.
        return NetworkUtils.isConnected();
    }

    public static boolean isNetworkAvailable() {
        // Same answer as isConnected; both names reach the same check.
        return NetworkUtils.isConnected();
    }

    public static int getNetworkType() {
        // A live look-up, not the value stored by the last refresh; -1 when nothing is connected.
        return NetworkUtils.getType();
    }

    public static int getPreviousNetworkType() {
        return NetworkUtils.getPreviousType();
    }

    public static String getNetworkType(Context context) {
        // The context is ignored, and the result is the short name ("wifi", "3g", ...), not an int
        // type.
        return NetworkUtils.getNetworkName();
    }

    public static String getNetworkName() {
        return NetworkUtils.getNetworkName();
    }

    public static boolean isWifi() {
        // With no connection getType gives -1, so this is false rather than failing.
        return NetworkUtils.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Images load unless the image mode is "never" (2), or "smart"/"only wifi" (1, 3) off Wi-Fi.
     */
    public static boolean isImageEnabled() {
        // The mode is read on every call, so a changed setting applies to the next image at once;
        // for example, mode 3 on mobile data goes to isWifi, gets false, and images are not
        // loaded.
        int mode = HipuApplication.getInstance().mLoadingImage;
        if (mode == 2) {
            return false;
        }
        if (mode == 1 || mode == 3) {
            return isWifi();
        }
        // Any other mode, 0 included, loads images whatever the network.
        return true;
    }
}
