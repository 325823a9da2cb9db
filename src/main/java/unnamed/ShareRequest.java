/*
 * Fills the inherited request's action, videoid and net parameters from report's arguments and
 * sends it with dispatch. The callback given to the constructor is handed to ActionReporter.
 */
package unnamed;

/**
 * Reports an event of a live video (EVENT_CLICK when its player is ready) with the network
 * type, as one more user action ("interact/report-action"), in the background.
 */
public class ShareRequest extends ActionReporter {

    public ShareRequest(RequestCallback callback) {
        super(callback);
    }

    public void report(String videoId, String event, String network) {
        request.putParam("action", event);
        request.putParam("videoid", videoId);
        request.putParam("net", network);
        dispatch();
    }
}
