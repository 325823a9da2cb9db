/*
 * A checked exception that carries an integer error code. When no explicit message was given, its
 * message falls back to the text ErrorCodes.MESSAGES maps to that code.
 */
package unnamed;

public class ErrorCodeException extends Exception {
	/**
	 * Stays 2 when the message constructor is used.
	 */
	public int errorCode = 2;
	
	public ErrorCodeException(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public ErrorCodeException(String message) {
		super(message);
	}
	
	@Override
	public String getMessage() {
		String message  = super.getMessage();
		
		return message == null ? ErrorCodes.MESSAGES.get(errorCode) : message;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
}
