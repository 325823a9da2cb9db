/*
 * Carries an API status code as its error code, passing null upward.
 */
package unnamed;

public class ApiStatusException extends ErrorCodeException {
	public ApiStatusException(int code) {
		super(null);

		errorCode = code;
	}
}
