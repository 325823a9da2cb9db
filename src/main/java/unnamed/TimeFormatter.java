/*
 * Converts device times to server times with the offset stored in GlobalDataCache, and formats
 * times for display. Many methods here are aliases for toServerTime, format, isFastClick or
 * DateFormatter calls. Relative list labels compare a parsed server time with the server-adjusted
 * reference time, so they stay right when the device clock is off.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the server keeps them (its clock differs from the device's by the offset
 * GlobalDataCache stores from the open-app log's "systime") and as the lists show them
 * ("刚刚", "5分钟前", "3小时前", a date).
 */
public class TimeFormatter {
    /**
     * Shared by every isFastClick caller in the process, so a click on any screen restarts the
     * interval for all of them.
     */
    private static long lastClickTime = 0;

    /**
     * The offset to store for a server "systime" in seconds: server ms minus device ms.
     */
    public static long fromServerTime(long serverSeconds) {
        // Example: serverSeconds 1000 with the device clock at 999500 ms gives 500, which
        // toServerTime later adds back to device times.
        return serverSeconds * 1000L - System.currentTimeMillis();
    }

    /** Device time (ms) to server time (ms). */
    public static long toServerTime(long localMs) {
        // With a stored offset of 500, the device time 999600 becomes the server time 1000100.
        return localMs + GlobalDataCache.getInstance().getDiffTime();
    }

    public static long format(long localMs) {
        return toServerTime(localMs);
    }

    public static long toExpireTime(long localMs) {
        return toServerTime(localMs);
    }

    public static long convertTime(long localMs) {
        return toServerTime(localMs);
    }

    public static long currentTime() {
        return toServerTime(System.currentTimeMillis());
    }

    /** "yyyy-MM-dd HH:mm:ss" of now. */
    public static String now() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII whatever the device language is. The device clock and zone are used
        // here, not the server offset.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String formatNow() {
        return now();
    }

    /** "HH:mm" of now. */
    public static String getTimeString() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    public static String toDateString(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMs));
    }

    /** Midnight (ms) of the day of the given time. */
    public static long startOfDay(long timeMs) {
        // Uses the default time zone, so the result is local midnight.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMs);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static Date parseDate(String text) {
        return DateFormatter.parseDateFallback(text);
    }

    public static Date parseDateTime(String text) {
        return DateFormatter.parseDate(text);
    }

    public static long daysFromNow(String text) {
        return DateFormatter.daysFromNow(text);
    }

    public static int parseHour(String time) {
        return DateFormatter.parseHour(time);
    }

    public static int parseMinute(String time) {
        return DateFormatter.parseMinute(time);
    }

    /** "mm:ss" (or "h:mm:ss") of a length in seconds. */
    public static String formatDuration(long seconds) {
        return DateFormatter.formatDuration(seconds);
    }

    public static String formatTime(long seconds) {
        return DateFormatter.formatDuration(seconds);
    }

    /**
     * A server "yyyy-MM-dd HH:mm:ss" time as the lists show it, measured from referenceMs (the
     * last refresh; now when 0): under a minute "刚刚", then minutes, hours, "昨天", and the
     * date itself after that. Text that doesn't parse is shown as it is.
     */
    public static String format(String date, Context context, long referenceMs) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        Date time = DateFormatter.parseDate(date);
        if (time == null) {
            return date;
        }
        long reference = referenceMs > 0 ? referenceMs : System.currentTimeMillis();
        // Future times give a negative diff and show as "刚刚". Example: a time 90 minutes before
        // the reference gives 5,400,000 ms, which divided by 3,600,000 gives "1小时前"; a time 30
        // hours before gives "昨天".
        long diff = toServerTime(reference) - time.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (diff < 48 * 60 * 60 * 1000L) {
            return "昨天";
        }
        // Keeps the "yyyy-MM-dd" part; shorter text is returned whole.
        return date.length() >= 10 ? date.substring(0, 10) : date;
    }

    public static String formatTime(String date, Context context, long referenceMs) {
        return format(date, context, referenceMs);
    }

    public static String formatDisplayTime(String date, Context context, long referenceMs) {
        return format(date, context, referenceMs);
    }

    /** True when the previous click was under intervalMs ago; each call counts as a click. */
    public static boolean isFastClick(long intervalMs) {
        // elapsedRealtime is monotonic, so a change of the device clock cannot fake or block a
        // fast click; the first call compares against 0.
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < intervalMs;
        lastClickTime = now;
        return fast;
    }

    public static boolean isRapidClick(long intervalMs) {
        return isFastClick(intervalMs);
    }

    public static boolean checkInterval(long intervalMs) {
        return isFastClick(intervalMs);
    }
}
