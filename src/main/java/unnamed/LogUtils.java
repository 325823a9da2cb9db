/*
 * Holds one global minimum priority in a static field; each output method compares it with its own
 * android.util.Log priority and writes only at or above it. The d2, debug, log and e2 variants
 * just forward to d and e, so setLevel changes what every caller writes at once.
 */
package unnamed;

import android.util.Log;

/**
 * App-wide log helper. Messages go to android.util.Log while the level allows them
 * (2 verbose ... 6 error, as android.util.Log numbers them).
 */
public class LogUtils {
    /**
     * VERBOSE lets everything through; setLevel(Log.WARN), for example, drops v, d and i but keeps
     * w and e.
     */
    private static int level = Log.VERBOSE;

    public static int getLevel() {
        return level;
    }

    public static int getLogLevel() {
        return level;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static boolean isLoggable(String tag, int priority) {
        // The tag is ignored; only the priority is compared, the same test the output methods
        // apply.
        return priority >= level;
    }

    public static void v(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            // String.valueOf makes a null message print as "null" instead of being passed on as
            // null.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d2(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e2(String tag, String msg) {
        e(tag, msg);
    }
}
