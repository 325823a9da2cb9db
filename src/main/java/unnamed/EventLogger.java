package unnamed;

/**
 * The analytics events under the name the joke cards call; ReportTracker sends them.
 */
public class EventLogger extends ReportTracker {
}
