/*
 * Sends the message to LogUtils.e under the fixed tag "ErrorLog".
 */
package unnamed;

/**
 * Logs errors that the app swallows.
 */
public class ErrorLog {
    private static final String TAG = "ErrorLog";

    public static void log(String message) {
        LogUtils.e(TAG, message);
    }
}
