/*
 * Purges expired documents from DocStore on a new thread named "startup-tasks". Each call to run
 * starts its own thread and returns at once without waiting for the purge.
 */
package unnamed;

/**
 * Runs the start's housekeeping off the main thread: expired documents leave the database.
 */
public class StartupTaskRunner {
    private static final StartupTaskRunner instance = new StartupTaskRunner();

    public static StartupTaskRunner getInstance() {
        return instance;
    }

    public void run() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DocStore.purgeExpired();
            }
        }, "startup-tasks").start();
    }
}
