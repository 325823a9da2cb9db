/*
 * Checks that ActionReporter sends a click report to the NewsServer and sends nothing when there
 * is no active network. setUp starts the server and sets up network utilities, the request
 * context, the app version and the config module. It then points requests at the server through
 * the news.server system property, and tearDown clears the property and stops the server.
 * sendClick builds one report, dispatches it and pumps the main looper until the callback lands;
 * the tests then read the status and the actions the server recorded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.Map;

import newsserver.NewsServer;
import newsserver.ReportHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A card tap's click report goes to the app's server (interact/report-action) with the
 * document, card type and impression; without a network nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionReporterTest {
    private NewsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start(0);
        app = RuntimeEnvironment.getApplication();
        NetworkUtils.init(app);
        ApiRequest.setContext(app);
        // as HipuApplication.onCreate does
        AppChannelUtil.setAppVersion("4.1.0.1");
        AppConfig.getInstance().createModule(app, false);
        // This is set only after start, because the server's address is known only from then on.
        System.setProperty("news.server", server.getAddress());
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
    }

    @After
    public void tearDown() {
        System.clearProperty("news.server");
        server.stop();
    }

    private ActionReporter sendClick() throws Exception {
        // A one-element array lets the anonymous callback write its result back to this method.
        final RequestResult[] done = new RequestResult[1];
        ActionReporter reporter = new ActionReporter(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = result;
            }
        });
        reporter.setClickInfo("doc42", "news", "imp7", "2");
        reporter.dispatch();
        // The wait is bounded at 10 s: the loop idles the main looper so that posted callbacks
        // run, and sleeps 10 ms between checks so work on other threads can finish.
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A report that never finishes fails here, with this message, before any check of its
        // content.
        assertNotNull("report did not finish", done[0]);
        return reporter;
    }

    @Test
    public void clickReportReachesTheServer() throws Exception {
        ActionReporter reporter = sendClick();
        assertTrue(reporter.getStatus().isSuccess());
        ReportHandler.Reports reports = ReportHandler.of(server);
        // Exactly one action is expected, so a report sent twice also fails the test.
        assertEquals(1, reports.actions.size());
        Map<String, String> action = reports.actions.get(0);
        assertEquals("clickDoc", action.get("action"));
        assertEquals("doc42", action.get("docid"));
        assertEquals("news", action.get("ctype"));
        assertEquals("imp7", action.get("impid"));
    }

    @Test
    public void noNetworkSendsNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself as offline; the report still completes
        // with a failed status, so the wait in sendClick returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActionReporter reporter = sendClick();
        assertFalse(reporter.getStatus().isSuccess());
        assertTrue(ReportHandler.of(server).actions.isEmpty());
    }
}
