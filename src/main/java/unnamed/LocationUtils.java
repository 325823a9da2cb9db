/*
 * Caches one position in two static doubles and mirrors it into PrefsStore as raw long bits, so
 * init() restores the last position after a restart. startLocate() reads the platform's last known
 * position, updates both the fields and the store, then tells a snapshot of the registered
 * listeners: onLocated when a position was found, and onFinished in every case. The server's geo
 * answer is stored as a JSON string by saveGeoInfo and parsed again on each read by
 * getAddressForReport, getCityCode and getWeatherCityId. Until init() runs, getLatitude and
 * getLongitude return the field default 0.0.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the device's last known position and the geo info the server returned for it (both in
 * PrefsStore), and tells the listeners when a position is found.
 */
public class LocationUtils {

    /**
     * startLocate always passes null as reGeoCoding, so implementations must accept a null third
     * argument.
     */
    public interface LocationListener {
        void onLocated(double latitude, double longitude, String reGeoCoding);

        void onFinished();
    }

    /**
     * Only addListener adds to it, and every access is guarded by the list's own monitor.
     */
    private static final List<LocationListener> listeners = new ArrayList<LocationListener>();
    private static double latitude;
    private static double longitude;

    public static void init() {
        // Reverses the Double.doubleToLongBits encoding used in startLocate, so the stored double
        // comes back bit for bit.
        latitude = Double.longBitsToDouble(PrefsStore.getLong("location_latitude"));
        longitude = Double.longBitsToDouble(PrefsStore.getLong("location_longitude"));
    }

    public static void addListener(LocationListener listener) {
        synchronized (listeners) {
            // Null and duplicate (by equals) registrations are ignored, so a listener hears each
            // event once.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Takes the last known position of the network or GPS provider. Without the location
     * permission, or with no position known, the listeners only hear onFinished.
     */
    public static void startLocate() {
        Context context = CommonBusinessModule.getInstance().getContext();
        Location location = null;
        // Either fine or coarse permission is enough; the manager is queried only when one of them
        // is granted.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                try {
                    // The network provider's cached fix is preferred; GPS is asked only when the
                    // network has none. Neither call starts a new fix.
                    location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location == null) {
                        location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    location = null;
                }
            }
        }
        List<LocationListener> copy;
        // Snapshot taken under the lock, so the callbacks run outside it and a listener may
        // register during them without a ConcurrentModificationException.
        synchronized (listeners) {
            copy = new ArrayList<LocationListener>(listeners);
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Persisted before any listener runs, so a later init() after a restart restores this
            // position.
            PrefsStore.putLong("location_latitude", Double.doubleToLongBits(latitude));
            PrefsStore.putLong("location_longitude", Double.doubleToLongBits(longitude));
            for (LocationListener l : copy) {
                l.onLocated(latitude, longitude, null);
            }
        }
        // Runs after every onLocated call and in both outcomes, so a listener can treat it as the
        // end of one attempt.
        for (LocationListener l : copy) {
            l.onFinished();
        }
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    /**
     * Stored as given; a string that is not a JSON object later reads as no geo info.
     */
    public static void saveGeoInfo(String geoInfo) {
        PrefsStore.putString("location_geo_info", geoInfo);
    }

    public static void saveReportTime() {
        PrefsStore.putLong("location_report_time", System.currentTimeMillis());
    }

    /**
     * "province,city,district" from the saved geo info; ",," when there is none.
     */
    public static String getAddressForReport() {
        org.json.JSONObject geo = getGeoInfo();
        if (geo == null) {
            return ",,";
        }
        // optString gives "" for absent keys, so a partial answer still yields three fields; only
        // a province X gives "X,,".
        return geo.optString("province") + "," + geo.optString("city") + "," + geo.optString("district");
    }

    public static String getCityCode() {
        org.json.JSONObject geo = getGeoInfo();
        // An empty string, not null, when nothing is stored or the key is absent.
        return geo == null ? "" : geo.optString("cityCode");
    }

    public static String getWeatherCityId(Context context) {
        org.json.JSONObject geo = getGeoInfo();
        // Unlike getCityCode, gives null both when nothing is stored and when weatherCityId is
        // absent.
        return geo == null ? null : geo.optString("weatherCityId", null);
    }

    public static String getEncodedPlace() {
        return PrefsStore.getString("location_encoded_place");
    }

    public static void setEncodedPlace(String place) {
        PrefsStore.putString("location_encoded_place", place);
    }

    /**
     * Parses on every call with no caching; empty and malformed stored text both give null, so
     * callers need only the null check.
     */
    private static org.json.JSONObject getGeoInfo() {
        String geoInfo = PrefsStore.getString("location_geo_info");
        if (TextUtils.isEmpty(geoInfo)) {
            return null;
        }
        try {
            return new org.json.JSONObject(geoInfo);
        } catch (org.json.JSONException e) {
            return null;
        }
    }
}
