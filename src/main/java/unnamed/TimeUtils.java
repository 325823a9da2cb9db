/*
 * Rounds a millisecond time down to its whole second, so 1234567 becomes 1234000.
 */
package unnamed;

/**
 * Time helpers of the session log.
 */
public class TimeUtils {

    /** A session's start as the log keeps it: the given time cut to whole seconds. */
    public static long toSessionStart(long millis) {
        return millis - millis % 1000;
    }
}
