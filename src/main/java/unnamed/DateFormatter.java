/*
 * Static helpers that parse server date text with fixed US-locale patterns and turn dates into
 * short display text, day offsets and durations; one helper also throttles repeated clicks.
 * Parsing never throws: empty or malformed text becomes null, Long.MIN_VALUE or 0, and formatDate
 * falls back to its input text. The click throttle keeps one timestamp shared by all callers.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text as the server sends it ("yyyy-MM-dd HH:mm:ss", or a bare "yyyy-MM-dd") and
 * as the app shows it.
 */
public class DateFormatter {
    /**
     * Elapsed-realtime of the latest isFastClick call; starting at 0 means a first call counts as
     * fast only when the device has been up for less than the interval.
     */
    private static long lastClickTime = 0;

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null when the text has another form.
     */
    public static Date parseDate(String text) {
        return parse(text, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Parses a date without a time, "yyyy-MM-dd" (midnight); null when that fails too.
     */
    public static Date parseDateFallback(String text) {
        return parse(text, "yyyy-MM-dd");
    }

    private static Date parse(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made per call, so no formatter instance is shared between
            // threads. parse reads from the start of the text and may stop before its end, so a
            // full timestamp also parses with the date-only pattern and its time part is ignored.
            return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "M月d日" for a "yyyy-MM-dd..." date; the text itself when it doesn't parse.
     */
    public static String formatDate(String text) {
        // The date-only parse is used so a full timestamp still yields its date.
        Date date = parseDateFallback(text);
        if (date == null) {
            return text;
        }
        // Month and day have no leading zeros: month 3, day 3 shows as 3月3日.
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
    }

    /**
     * Whole days from today to the date (0 today, 1 tomorrow, negative in the past);
     * Long.MIN_VALUE when it doesn't parse.
     */
    public static long daysFromNow(String text) {
        Date date = parseDateFallback(text);
        if (date == null) {
            return Long.MIN_VALUE;
        }
        // Today's local midnight is the reference, so both ends of the difference are midnights.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Rounding instead of truncating absorbs a 23- or 25-hour day; for example, a date two
        // days ahead gives 172800000 / 86400000 = 2.0, which rounds to 2.
        return Math.round((date.getTime() - today.getTimeInMillis()) / (24.0 * 60 * 60 * 1000));
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Year and day-of-year are compared in the default time zone, so two times a minute apart
        // on either side of midnight are different days.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static String formatDuration(long seconds) {
        // Example: 3725 seconds gives h=1, m=2, s=5, formatted as 1:02:05; 125 seconds gives
        // 02:05.
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * True when the previous call was less than intervalMs ago; each call counts as a click.
     */
    public static boolean isFastClick(long intervalMs) {
        // elapsedRealtime is monotonic, so changing the wall clock can't make a click look fast or
        // slow.
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < intervalMs;
        // The timestamp moves on every call, fast or not, so tapping steadily faster than the
        // interval keeps returning true.
        lastClickTime = now;
        return fast;
    }

    /**
     * The hour of an "H:mm" time; 0 when it doesn't parse.
     */
    public static int parseHour(String time) {
        return parseField(time, 0);
    }

    /**
     * The minute of an "H:mm" time; 0 when it doesn't parse.
     */
    public static int parseMinute(String time) {
        return parseField(time, 1);
    }

    private static int parseField(String time, int index) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        // Exactly two colon-separated parts are required: "7:30" gives hour 7 and minute 30, while
        // "7:30:00" or "730" give 0.
        String[] parts = time.trim().split(":");
        if (parts.length != 2) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
