package unnamed;

import android.util.Log;

/**
 * A class for logging.
 */
public class Logger2 {
    // messages are logged while logLevel does not exceed the method's threshold
    private static int logLevel = 0;

    public static void verbose(String logTag, String msg) {
        if (logLevel <= 0) {
            Log.v(logTag, msg);
        }
    }

    /**
     * The message is only formatted when there are arguments, so a message containing a literal
     * '%' and no arguments is printed as is.
     */
    public static void info(String logTag, String msg, Object... args) {
        if (logLevel <= 2) {
            if (args.length > 0) {
                msg = String.format(msg, args);
            }
            Log.i(logTag, msg);
        }
    }

    public static void error(String logTag, String msg) {
        if (logLevel <= 4) {
            Log.e(logTag, msg);
        }
    }
}
