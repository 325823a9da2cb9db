package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes of the request layer, with the text ErrorCodeException reports for each.
 */
public class ErrorCodes {
	public static final int CANCELED = 1;
	public static final int UNKNOWN = 2;
	public static final int EXECUTION_LIMIT = 3;
	public static final int IO_ERROR = 4;
	// Short names kept as ApiRequest uses them.
	public static final int n = 5; // no body writer or raw parser in the subclass
	public static final int o = 6; // empty or unreadable response
	public static final int p = 7; // response is not JSON
	public static final int q = 8; // malformed URL
	public static final int t = 9; // raw response could not be parsed
	public static final int API_READ_RESPONSE_FAILED = o;
	public static final int API_PARSE_FAILED = p;
	public static final int PARSE_ERROR = p;
	public static final int TOO_MANY_RUNNING = 10;
	public static final int NO_RUNNING_TASK = 11;
	public static final int EXECUTION_REJECTED = 12;
	public static final int QUEUE_FULL = 13;

	public static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

	static {
		MESSAGES.put(CANCELED, "task cancelled");
		MESSAGES.put(UNKNOWN, "unknown error");
		MESSAGES.put(EXECUTION_LIMIT, "no network or no attempts left");
		MESSAGES.put(IO_ERROR, "read error");
		MESSAGES.put(n, "not implemented");
		MESSAGES.put(o, "empty or unreadable response");
		MESSAGES.put(p, "response is not JSON");
		MESSAGES.put(q, "malformed url");
		MESSAGES.put(t, "raw response not parsed");
		MESSAGES.put(TOO_MANY_RUNNING, "too many running tasks");
		MESSAGES.put(NO_RUNNING_TASK, "no running task");
		MESSAGES.put(EXECUTION_REJECTED, "execution rejected");
		MESSAGES.put(QUEUE_FULL, "task queue full");
	}
}
