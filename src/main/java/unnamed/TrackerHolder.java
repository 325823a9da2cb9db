/*
 * A single ManYunTracker, created when the class loads and shared by every caller.
 */
package unnamed;

/**
 * Holds the one ManYun analytics tracker ReportTracker sends through.
 */
public class TrackerHolder {
    private static final ManYunTracker tracker = new ManYunTracker();

    public static ManYunTracker getTracker() {
        return tracker;
    }
}
