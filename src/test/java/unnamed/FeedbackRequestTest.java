/*
 * Sends feedback with FeedbackRequest and reads it back with FeedbackListRequest. Each test starts
 * a fresh NewsServer, so the list holds exactly what that test sent. setUp initialises the request
 * layer, ImageLoader and GlobalDataCache, and publishes the server address in the news.server
 * property; tearDown clears it and stops the server. Done collects the callback's result and pumps
 * the main looper until it arrives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Feedback as FeedbackActivity sends it (FeedbackRequest) and as the feedback screen's poller reads
 * it back (FeedbackListRequest -> FeedbackMessage), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackRequestTest {
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        AppChannelUtil.setAppVersion("4.1.0.1");
        CommonBusinessModule.getInstance().init(app, false);
        ApiRequest.setContext(app);
        ImageLoader.init(app);
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        System.setProperty("news.server", server.getAddress());
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
    }

    @After
    public void tearDown() {
        System.clearProperty("news.server");
        server.stop();
    }

    /**
     * await idles the main looper every 10 ms until onResponse fills result and fails after 10
     * seconds; onCancel leaves result null, which then also ends in that failure.
     */
    private static final class Done implements RequestCallback {
        RequestResult result;

        @Override
        public void onResponse(RequestResult r) {
            result = r;
        }

        @Override
        public void onCancel() {
        }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (result == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("request did not finish", result);
        }
    }

    @Test
    public void sentFeedbackComesBackInTheList() throws Exception {
        Done sent = new Done();
        FeedbackRequest feedback = new FeedbackRequest(sent);
        // The text is what the list returns later; the contact goes along with it.
        feedback.setFeedback("The font is too small", "reader@example.com");
        feedback.dispatch();
        sent.await();
        assertTrue(feedback.getResponse().isSuccess());

        Done listed = new Done();
        FeedbackListRequest list = new FeedbackListRequest(listed);
        // No paging markers and a page size of 20, which is more than the one message this server
        // holds.
        list.setPaging(null, null, 20);
        list.dispatch();
        listed.await();
        // Exactly one message, because this test's server has received only this one.
        assertEquals(1, list.getFeedbacks().size());
        FeedbackMessage msg = list.getFeedbacks().get(0);
        assertEquals("The font is too small", msg.text);
        // The text sent comes back as a plain-type message.
        assertTrue(msg.isPlainType());
    }

    @Test
    public void emptyListLeavesNoMessages() throws Exception {
        Done listed = new Done();
        FeedbackListRequest list = new FeedbackListRequest(listed);
        list.setPaging(null, null, 20);
        list.dispatch();
        listed.await();
        assertTrue(list.getResponse().isSuccess());
        // With nothing sent, a successful answer leaves getFeedbacks null rather than an empty
        // list.
        assertNull(list.getFeedbacks());
    }
}
