/*
 * Keeps pending requests in insertion order and hands their runnables to the dispatcher up to a
 * given limit. Every method locks the queue object itself, on top of the synchronized list
 * wrapper.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskQueue {

	private final static String TAG = TaskQueue.class.getSimpleName();

	List<RequestResult> tasks =Collections.synchronizedList(new ArrayList<RequestResult>());

	/**
	 * 添加任务时检测是否超过容量，超过容量的情况下，先将已有任务全部出队并取消，再添加
	 */
	synchronized void addTask(RequestResult task){
		LogUtils.v(TAG, "addTask  " + task.toString() + " before size:" + tasks.size());
		int size = tasks.size();
		// The purge starts only when more than 20 requests are queued; with 21 queued, adding
		// another first empties all 21.
		if(size > 20){
			for(int i = 0; i < size; i ++){
				try{
					RequestResult lastBeyond = tasks.get(0);
					tasks.remove(0);
					lastBeyond.cancel();
					lastBeyond.setException(new TaskException(1));
					lastBeyond.deliverResult();
				}catch(Exception e){
					// Any failure stops the purge and leaves the remaining requests queued.
					break;
				}
			}
		}
		tasks.add(task);
	}

	synchronized void removeTask(RequestResult task) throws QueueFullException{

		// Throws only when the request was not present and at least 20 requests remain.
		if(!tasks.remove(task) && tasks.size() >= 20)
		{
			throw new QueueFullException(ErrorCodes.QUEUE_FULL);
		}
	}

	public synchronized void collectTasks(List<TaskRunnable> pendingTasks, int limit){
		int rest = limit;
		for(int i = 0; i < tasks.size(); i++){
			RequestResult rr = tasks.get(i);
			rr.collectRunnables(pendingTasks, rest);
			// rest is recomputed from the total collected; with limit 3 and 2 runnables from the
			// first request, rest becomes 1 for the next one.
			rest = limit - pendingTasks.size();
			if(rest == 0){
				return;
			}
		}
	}

	synchronized void cancelAll() {
		LogUtils.d2(TAG, "Cancel tasks count:" + tasks.size() + " threadID:" + Thread.currentThread().getId());
		// Cancels each request without removing it from the list.
		for(RequestResult task : tasks){
			task.cancel();
		}
	}
}
