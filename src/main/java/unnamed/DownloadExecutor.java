/*
 * Lazily created singleton, built with the holder-class idiom. On first request it builds the
 * thread pool that DownloadManager2 runs download runnables on, and the pool's threads are
 * numbered by a counter.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadExecutor {

    private ThreadPoolExecutor executor;

    private int cpuCount = Runtime.getRuntime().availableProcessors();

    private int corePoolSize = 2;
    private int maxPoolSize = 5;
    private long keepAliveSeconds = 10L;

    static class Holder {
        private static final DownloadExecutor INSTANCE = new DownloadExecutor();
    }

    private DownloadExecutor() {
    }

    public static DownloadExecutor getInstance() {
        return Holder.INSTANCE;
    }

    public ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // Because the LinkedBlockingDeque has no capacity bound, tasks beyond the two core
            // threads wait in the queue and do not start extra threads.
            executor = new ThreadPoolExecutor(
                    corePoolSize,
                    maxPoolSize,
                    keepAliveSeconds,
                    TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(),
                    threadFactory
            );
        }
        return executor;
    }


    /**
     * This field initializer runs during construction, before any getExecutor call can pass it to
     * the pool.
     */
    private ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            // getAndIncrement starts at 0, so the threads are named download_task#0,
            // download_task#1 and so on.
            return new Thread(r, "download_task#" + counter.getAndIncrement());
        }
    };

}
