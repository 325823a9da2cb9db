/*
 * Carries the error code of a request that never reached the server, passed unchanged to
 * ErrorCodeException.
 */
package unnamed;

/**
 * The request could not reach the server.
 */
public class NetworkException extends ErrorCodeException
{
	public NetworkException(int errorCode)
	{
		super(errorCode);
	}
}
