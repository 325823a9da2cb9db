package newsserver;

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
        server = NewsServer.start(0);
        System.setProperty("news.server", server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("news.server");
    }
}
