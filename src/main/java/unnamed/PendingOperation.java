/*
 * A plain row object of the pending_operation table. It holds what a request needs to be sent
 * again: its api path, URL and body, plus a date and a retry value.
 */
package unnamed;

/**
 * A request that failed while offline, kept in DocStore's pending_operation table and sent again
 * when the network is back.
 */
public class PendingOperation {
    public int id;
    /** The api path, e.g. "interact/like-news". */
    public String operation;
    public String requestUrl;
    /** The POST body; empty for a GET. */
    public String postParams;
    public long date;
    public int retry;
}
