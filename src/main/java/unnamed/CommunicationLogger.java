/*
 * A process-wide singleton that holds an on/off flag, plus static helpers that each write one
 * debug line per request event under the tag "Communication". The helpers do not read the flag
 * themselves, so whoever calls them decides when logging happens.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

/**
 * Logs the app's server traffic while switched on (from the search box's debug command).
 */
public class CommunicationLogger {
    private static final String TAG = "Communication";
    private static final CommunicationLogger instance = new CommunicationLogger();
    /**
     * volatile, so a change made on one thread is seen at once by the network threads that read
     * it.
     */
    private volatile boolean enabled = false;

    public static CommunicationLogger getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static void log(Request request, NetworkResponse response) {
        // networkTimeMs is the round trip that Volley measured, in milliseconds.
        LogUtils.d(TAG, request.getUrl() + " -> " + response.statusCode + " in " + response.networkTimeMs + " ms");
    }

    public static void logRequest(ApiRequest request) {
        LogUtils.d(TAG, request.apiName + " sent");
    }

    public static void logLatency(ApiRequest request, long latency, int statusCode) {
        LogUtils.d(TAG, request.apiName + " failed with " + statusCode + " after " + latency + " ms");
    }

    public static void logResponse(ApiRequest request, long latency) {
        LogUtils.d(TAG, request.apiName + " answered in " + latency + " ms");
    }
}
