package newsserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.rules.ExternalResource;

/**
 * Starts the news server stand-in on a free port for one test and points the app's server setting
 * ("news.server") at it; stops it after the test's own @After.
 */
public class NewsServerRule extends ExternalResource {
    private NewsServer server;

    @Override
    protected void before() throws Throwable {
        server = NewsServer.start(0);
        System.setProperty("news.server", server.getAddress());
    }

    @Override
    protected void after() {
        System.clearProperty("news.server");
        server.stop();
    }

    public NewsServer server() {
        return server;
    }

    /** Lets the server's answers, which come on worker threads, reach the main looper. */
    public static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
