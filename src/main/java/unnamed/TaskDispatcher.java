/*
 * Runs requests on a fixed pool of four threads with a work queue of 20 slots. addTask submits a
 * job that appends the request to the shared TaskQueue and then calls dispatchTasks. dispatchTasks
 * pulls as many runnables as there are free slots and executes them on the same pool, counting
 * each one as running. runningCount is guarded by the instance lock and capped at four. A
 * TaskException from over- or under-counting, or from a rejected execute, triggers reset, which
 * shuts the pool down and replaces the singleton. The instance is obtained through init or
 * getInstance.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 多线程请求分发管理器，对请求队列统一管理
 */
public class TaskDispatcher {

	private final static String TAG = TaskDispatcher.class.getSimpleName();

	Context context;

	Handler mainHandler;

	/**
	 * volatile so other threads see the replacement instance that reset installs.
	 */
	static volatile TaskDispatcher instance = null;

	int runningCount = 0;

	// 单例模式
	TaskDispatcher(Context context, Handler mainHandler){
		this.context = context;
		this.mainHandler = mainHandler;
		taskQueue = new TaskQueue();
		workQueue = new ArrayBlockingQueue<Runnable>(20);
		// Core and maximum size are both 4, matching the four running slots tracked by
		// runningCount.
		executor = new ThreadPoolExecutor(4, 4, 1200, TimeUnit.MILLISECONDS, workQueue);

		// A new worker thread is started for every instance, including each one that reset
		// creates.
		workerThread = new HandlerThread("TaskDispatcher_worker");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());

	}

	public static synchronized void init(Context context, Handler mainHandler){
		if(instance == null){
			instance = new TaskDispatcher(context, mainHandler);
		}
	}

	public static synchronized TaskDispatcher getInstance(Context context){
		if(instance == null){
			// Uses the application context rather than the caller's context, with a handler on its
			// main looper.
			Context contextToUse = context.getApplicationContext();
			init(contextToUse, new Handler(contextToUse.getMainLooper()));
		}
		return instance;
	}

	public Handler getHandler(){
		return mainHandler;
	}


	List<TaskRunnable> pendingTasks = new ArrayList<TaskRunnable>();

	private TaskQueue taskQueue = null;

	private BlockingQueue<Runnable> workQueue = null;

	private ThreadPoolExecutor executor = null;

	private HandlerThread workerThread;
	private Handler workerHandler;


	/**
	 * 添加请求，线程池队列已满时拒绝添加
	 *
	 * @param task 请求
	 */
	public boolean addTask(final RequestResult task) {
		try{
			// This pre-check can pass while the queue fills before execute runs; that case ends in
			// the rejection branch below.
			if(executor.getQueue().size() >= 20){
				LogUtils.e2(TAG, "the thread pool's blocking queue is full now, reject to add new task");
				LogUtils.e2(TAG,task.toString());
				return false;
			}
			executor.execute(new Runnable(){

				@Override
				public void run() {
					// Runs on a pool thread, so both enqueuing and dispatching happen off the
					// caller's thread.
					taskQueue.addTask(task);
					dispatchTasks(false);
				}

			}
			);
		}catch(RejectedExecutionException e){
			e.printStackTrace();
			return false;
		}

		// Reached only when execute accepted the task.
		return true;
	}

	private synchronized void incrementRunning() throws TaskException {
		if(runningCount >= 4){
			throw new TaskException(ErrorCodes.TOO_MANY_RUNNING);
		}else{
			runningCount++;
		}
	}

	private synchronized void decrementRunning() throws TaskException {
		if(runningCount > 0){
			runningCount--;
		}else{
			throw new TaskException(ErrorCodes.NO_RUNNING_TASK);
		}
	}

	public int getAvailableSlots(){
		// Reads the count without the lock, so outside dispatchTasks the value can be stale.
		return 4 - runningCount;
	}

	synchronized void removeTask(RequestResult task){
		try {
			taskQueue.removeTask(task);
		} catch (QueueFullException e) {
			// Reached when the request was absent while the queue held 20 or more, and the whole
			// dispatcher is then rebuilt.
			reset();
		}
	}

	/**
	 * 分发可执行任务，出错时重置
	 */
	synchronized void dispatchTasks(boolean releaseThread) {
		try{
			if(releaseThread){
				decrementRunning();
			}

			int availableSlots = getAvailableSlots();
			// With four tasks running, 0 slots remain and nothing is collected.
			if(availableSlots == 0){
				//此时Slot没有可用，直接return不需要后面获取尝试获取可用的请求
				return;
			}

			// pendingTasks is reused across calls, so it is cleared first; the method lock keeps
			// concurrent dispatches from sharing it.
			pendingTasks.clear();
			taskQueue.collectTasks(pendingTasks, availableSlots);
			for(int i = 0; i < pendingTasks.size(); i++){
				TaskRunnable runnable = pendingTasks.get(i);
				try{
					executor.execute(runnable);
				}catch(RejectedExecutionException e){
					throw new TaskException(ErrorCodes.EXECUTION_REJECTED);
				}
				// The count rises only after execute accepts the runnable, so a rejected runnable
				// is never counted.
				incrementRunning();
			}
		}catch(TaskException e){
			reset();
		}
	}

	//任务重置时，调用该方法
	private void reset(){
		// shutdownNow interrupts running jobs and drops queued ones; the new instance starts with
		// an empty task queue and a running count of zero.
		executor.shutdownNow();
		instance = new TaskDispatcher(context, mainHandler);
	}

	/**
	 * 取消队列中的所有任务
	 */
	public void cancelAll() {
		if(taskQueue != null){
			// Only marks the requests cancelled; they stay in the queue.
			taskQueue.cancelAll();
		}
	}

	//释放线程后继续分发
	private Runnable releaseRunnable = new Runnable() {

		@Override
		public void run() {
			// Passes true, so one running slot is freed before new tasks are collected.
			dispatchTasks(true);
		}
	};



	private Runnable dispatchRunnable = new Runnable() {

		@Override
		public void run() {
			// Dispatches without freeing a slot.
			dispatchTasks(false);
		}
	};
}
