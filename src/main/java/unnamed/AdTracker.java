/*
 * Turns ad url templates into sendable urls and fires monitor requests. buildUrl fills __AID__ and
 * then hands on to replaceMacros, which strips the macro prefix and fills the time and the OS; all
 * the build* names make the same call. track builds each monitor url, keeps only those whose host
 * and port match the API base url, and queues them on one background thread.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ad urls: fills the macros of landing, click and monitor urls, and sends monitor urls. Only urls
 * on the app's own server (BaseRequest.getApiBaseUrl) are sent; third-party monitor urls are
 * dropped, because the server also gets them in the ad reports (AdEventReport).
 */
public class AdTracker {
    private static final String TAG = "AdvertisementLog";
    /** Prefix AdView puts before a url whose macros are still to fill. */
    private static final String MACRO_PREFIX = "macro";
    /**
     * A single thread, so queued monitor requests go out one at a time in the order they were
     * queued.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    /** A url with a macro holds at least one __NAME__ place holder. */
    public static boolean isMacro(String url) {
        // The (?s) flag lets .* cross line breaks, so a url with a newline still matches. For
        // example, "x?t=__TS__" matches but "x?t=__ts__" does not, because names must be upper
        // case.
        return url != null && url.matches("(?s).*__[A-Z_]+__.*");
    }

    /** Fills the macros that need no ad: __TS__ the time in milliseconds, __OS__ 0 for android. */
    public static String replaceMacros(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith(MACRO_PREFIX)) {
            url = url.substring(MACRO_PREFIX.length());
        }
        return url.replace("__TS__", String.valueOf(System.currentTimeMillis())).replace("__OS__", "0");
    }

    /** Fills the macros, __AID__ with the ad's id. With encode the ad id is url-encoded. */
    public static String buildUrl(String url, String aid, boolean encode) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // A null id fills __AID__ with nothing rather than the text null.
        String id = aid != null ? aid : "";
        if (encode) {
            try {
                id = java.net.URLEncoder.encode(id, "utf-8");
            } catch (java.io.UnsupportedEncodingException e) {
                // utf-8 is always there
            }
        }
        // __AID__ is filled before replaceMacros runs, so the macro prefix is stripped from the
        // filled url; e.g. aid "a b" with encode gives "a+b".
        return replaceMacros(url.replace("__AID__", id));
    }

    public static String buildClickUrl(String url, String aid, boolean encode) {
        return buildUrl(url, aid, encode);
    }

    public static String buildClickUrl(String url, String aid) {
        return buildUrl(url, aid, true);
    }

    public static String buildLandingUrl(String url, String aid, boolean encode) {
        return buildUrl(url, aid, encode);
    }

    public static String buildMonitorUrl(String url, String aid, boolean encode) {
        return buildUrl(url, aid, encode);
    }

    /** Sends each monitor url once, in the background. */
    public static void track(String[] urls, final String aid, final boolean encode) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            final String target = buildMonitorUrl(url, aid, encode);
            if (!isOwnServer(target)) {
                Log.d(TAG, "Drop third-party monitor url " + target);
                continue;
            }
            SENDER.execute(new Runnable() {
                @Override
                public void run() {
                    send(target);
                }
            });
        }
    }

    public static void reportMonitorUrls(String[] urls, String aid, boolean encode) {
        track(urls, aid, encode);
    }

    public static void sendTrackingUrls(String[] urls, String aid, boolean encode) {
        track(urls, aid, encode);
    }

    /** True when the url's host and port are those of the app's server. */
    static boolean isOwnServer(String url) {
        String base = BaseRequest.getApiBaseUrl();
        // An empty base url makes every url count as third-party, so nothing is sent.
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URL own = new URL(base);
            URL target = new URL(url);
            // Ports are compared as URL.getPort gives them, which is -1 when no port is written,
            // so an explicit default port does not match an implied one.
            return own.getHost().equalsIgnoreCase(target.getHost()) && own.getPort() == target.getPort();
        } catch (Exception e) {
            return false;
        }
    }

    private static void send(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode is what sends the request and waits for the answer, bounded by the
            // 10 s connect and read timeouts; the body is never read.
            Log.d(TAG, "Monitor url " + url + " : " + connection.getResponseCode());
        } catch (Exception e) {
            Log.d(TAG, "Monitor url " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
