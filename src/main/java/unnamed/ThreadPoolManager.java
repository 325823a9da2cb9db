/*
 * Shares one lazily created thread pool whose bounded queue holds work the core threads cannot
 * take at once; resetExecutor drops queued work without shutting the pool down.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static ThreadPoolManager instance = null;
    private ThreadPoolExecutor executor = null;
    private ArrayBlockingQueue<Runnable> workQueue = null;

    private ThreadPoolManager() {
        workQueue = new ArrayBlockingQueue<>(20);
        int core = 4;
        if (Runtime.getRuntime().availableProcessors() < 3) {
            core = 2;
        } else {
            core = 4;
        }
        // Tasks go to core threads first, then to the 20-slot queue, then to one extra thread.
        // With 4 cores, the 26th concurrent task is rejected by the default policy, which throws
        // RejectedExecutionException. The extra thread exits after 1200 ms idle.
        executor = new ThreadPoolExecutor(core, core + 1, 1200, TimeUnit.MILLISECONDS, workQueue);
    }

    public static ThreadPoolManager getInstance() {
        if (null == instance) {
            synchronized (ThreadPoolManager.class) {
                if (null == instance) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * Drops queued tasks, creating the queue or the executor if missing.
     */
    public void resetExecutor() {
        if (workQueue != null) {
            // Clearing the queue discards tasks not yet started; running tasks continue.
            workQueue.clear();
        } else {
            workQueue = new ArrayBlockingQueue<>(20);
        }

        if (executor != null) {
            executor.purge();
        } else {
            executor = new ThreadPoolExecutor(4, 4, 1200, TimeUnit.MILLISECONDS, workQueue);
        }

    }
}
