/*
 * Asks Android's ConnectivityManager for the active network and turns it into a connected flag, a
 * type number and a short name. Until init has stored a context every query gets no network, so it
 * reads as not connected, -1 and "none". refresh keeps two types, the one found now and the one
 * found the time before. getNetworkName also stores its result, so getCachedNetworkName returns
 * whatever the most recent look-up found.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state of the device: connected or not, its type and a short name
 * ("wifi", "2g", "3g", "4g", "none") that requests send as the net parameter.
 */
public class NetworkUtils {
    /**
     * Null until init; every look-up checks it first.
     */
    private static Context context;
    private static String cachedName = "none";
    /**
     * Written only by refresh and read only when the next refresh moves it into previousType.
     */
    private static int cachedType = -1;
    private static int previousType = -1;

    /**
     * Called once at start with the application.
     */
    public static void init(Context appContext) {
        // The application context is kept, so the static field holds no screen.
        context = appContext.getApplicationContext();
        refresh();
    }

    /**
     * Looks the network up again, at start and when the connectivity changes; the type found the
     * time before is kept, so that a change of network can be told.
     */
    public static void refresh() {
        // Must run before cachedType is overwritten, or the old type would be lost and the
        // previous and current types would always be equal.
        previousType = cachedType;
        cachedType = getType();
        // Called for its side effect of updating cachedName; the returned name is dropped.
        getNetworkName();
    }

    /**
     * The type found by the look-up before the last one (-1 with none).
     */
    public static int getPreviousType() {
        return previousType;
    }

    private static NetworkInfo getActiveNetwork() {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both give null, and the callers treat null as
        // not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    /**
     * The ConnectivityManager type of the connected network (1 is Wi-Fi), or -1 with none.
     */
    public static int getType() {
        NetworkInfo info = getActiveNetwork();
        // A network that is known but not connected counts as none, so this gives -1 and not its
        // type.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static String getNetworkName() {
        NetworkInfo info = getActiveNetwork();
        if (info == null || !info.isConnected()) {
            cachedName = "none";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            cachedName = "wifi";
        } else {
            // A connected network that is not Wi-Fi is named by its telephony subtype: the five
            // listed older kinds give "2g", LTE gives "4g", and every other value gives "3g", so
            // an unknown subtype of 0 is also reported as "3g".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    cachedName = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    cachedName = "4g";
                    break;
                default:
                    cachedName = "3g";
                    break;
            }
        }
        // The name is stored on every call, not only during refresh.
        return cachedName;
    }

    public static String getNetworkType() {
        // Despite its name this returns the short name string, not the int type.
        return getNetworkName();
    }

    /**
     * The name found by the last look-up, without asking the system again.
     */
    public static String getCachedNetworkName() {
        return cachedName;
    }
}
