/*
 * Runs one news server for a whole test class and clears the "news.server" property after its last
 * test; awaitAnswers moves the main looper on.
 */
package newsserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * For tests whose Application talks to the news server as it starts: one news server stand-in for
 * the test class, with the app's server setting ("news.server") pointed at it before the first
 * test's Application is made (NewsServerRule starts its server only after that).
 */
public abstract class NewsServerPerClass {
    protected static NewsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 makes the server take any free port, which getAddress then reports.
        server = NewsServer.start(0);
        System.setProperty("news.server", server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared after the stop, so later classes do not point at a stopped server.
        System.clearProperty("news.server");
    }

    /** Lets the server's answers, which come on worker threads, reach the main looper (3 s of its time). */
    protected static void awaitAnswers() {
        try {
            // Gives worker threads real time to post their answers before the looper runs.
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        // Ten rounds of 300 ms of looper time, so delayed posts are run as well.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }
}
