/*
 * Wraps one RequestResult for an executor thread. run executes the request unless it was canceled
 * and records any exception on the request. It then always frees the request's dispatcher slot,
 * delivers the result and has the dispatcher start the next one.
 */
package unnamed;

/**
 * Runs one queued request on a pool thread, then frees its slot in the dispatcher and hands the
 * result to the main thread.
 */
public class TaskRunnable implements Runnable {
	private final RequestResult task;

	TaskRunnable(RequestResult task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			if (!task.isCanceled()) {
				task.executeSync();
			}
		} catch (Exception e) {
			task.setException(e);
		} finally {
			TaskDispatcher dispatcher = TaskDispatcher.getInstance(task.context);
			dispatcher.removeTask(task);
			task.deliverResult();
			dispatcher.dispatchTasks(true);
		}
	}
}
