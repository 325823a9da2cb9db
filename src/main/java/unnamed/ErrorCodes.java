/*
 * Defines integer error codes and a static map from each code to a short message. The map is
 * filled once, in the static initializer, when the class loads. The codes run from 1 to 13 with no
 * gaps. PARSE_ERROR is an alias that shares 7 with API_PARSE_FAILED, so both look up the same
 * message.
 */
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
	public static final int NOT_IMPLEMENTED = 5; // no body writer or raw parser in the subclass
	public static final int API_READ_RESPONSE_FAILED = 6; // empty or unreadable response
	public static final int API_PARSE_FAILED = 7; // response is not JSON
	public static final int MALFORMED_URL = 8; // malformed URL
	public static final int RAW_PARSE_FAILED = 9; // raw response could not be parsed
	/**
	 * An alias, not a new code: it has no MESSAGES entry of its own and reads the API_PARSE_FAILED
	 * text.
	 */
	public static final int PARSE_ERROR = API_PARSE_FAILED;
	public static final int TOO_MANY_RUNNING = 10;
	public static final int NO_RUNNING_TASK = 11;
	public static final int EXECUTION_REJECTED = 12;
	public static final int QUEUE_FULL = 13;

	/**
	 * Keyed by the codes above; get returns null for a code with no entry.
	 */
	public static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

	static {
		MESSAGES.put(CANCELED, "task cancelled");
		MESSAGES.put(UNKNOWN, "unknown error");
		MESSAGES.put(EXECUTION_LIMIT, "no network or no attempts left");
		MESSAGES.put(IO_ERROR, "read error");
		MESSAGES.put(NOT_IMPLEMENTED, "not implemented");
		MESSAGES.put(API_READ_RESPONSE_FAILED, "empty or unreadable response");
		MESSAGES.put(API_PARSE_FAILED, "response is not JSON");
		MESSAGES.put(MALFORMED_URL, "malformed url");
		MESSAGES.put(RAW_PARSE_FAILED, "raw response not parsed");
		MESSAGES.put(TOO_MANY_RUNNING, "too many running tasks");
		MESSAGES.put(NO_RUNNING_TASK, "no running task");
		MESSAGES.put(EXECUTION_REJECTED, "execution rejected");
		MESSAGES.put(QUEUE_FULL, "task queue full");
	}
}
