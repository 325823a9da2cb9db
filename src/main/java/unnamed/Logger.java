/*
 * Every method here forwards to the LogUtils call of matching priority, and the one-argument forms
 * log under the fixed tag "Logger". check and its aliases are the exception: they write straight
 * to android.util.Log, so LogUtils' level does not hide them, and they never stop execution.
 */
package unnamed;

import android.util.Log;

/**
 * Older name of the log helper; it logs through LogUtils, so one level governs both.
 */
public class Logger {
    /**
     * Tag for the one-argument forms and for failed checks.
     */
    private static final String TAG = "Logger";

    public static int getLevel() {
        return LogUtils.getLevel();
    }

    public static void v(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void d2(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void log(String msg) {
        LogUtils.d(TAG, msg);
    }

    public static void info(String tag, String msg) {
        LogUtils.i(tag, msg);
    }

    public static void warn(String msg) {
        LogUtils.w(TAG, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    public static void e2(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    public static void error(String msg) {
        LogUtils.e(TAG, msg);
    }

    /**
     * Same as error(msg): error priority under the fixed tag.
     */
    public static void a(String msg) {
        LogUtils.e(TAG, msg);
    }

    /**
     * A failed check is only logged (with the caller's stack), never thrown.
     */
    public static void check(boolean condition, String msg) {
        if (!condition) {
            // Calls Log.e directly, so a failed check is written even when LogUtils' level is set
            // above error; the new Throwable supplies the stack trace of the call site.
            Log.e(TAG, "check failed: " + msg, new Throwable());
        }
    }

    public static void assertTrue(boolean condition, String msg) {
        // Alias of check; a false condition is logged, not thrown.
        check(condition, msg);
    }

    public static void checkArgument(boolean condition, String msg) {
        check(condition, msg);
    }
}
