/*
 * An error-code exception subtype whose constructor only passes the code to its parent.
 */
package unnamed;

public class ExecutionLimitException extends ErrorCodeException
{
	public ExecutionLimitException(int errorCode)
	{
		super(errorCode);
	}
}
