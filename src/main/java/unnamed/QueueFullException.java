/*
 * An error-code exception that TaskQueue.removeTask throws; its constructor passes the code
 * straight to the parent.
 */
package unnamed;

public class QueueFullException extends ErrorCodeException
{
	public QueueFullException(int errorCode)
	{
		super(errorCode);
	}
}
