/*
 * Dispatcher and task-queue failure, identified only by the error code passed to
 * ErrorCodeException.
 */
package unnamed;

/**
 * Error of the task queue or dispatcher itself.
 */
public class TaskException extends ErrorCodeException
{
	public TaskException(int errorCode)
	{
		super(errorCode);
	}
}
