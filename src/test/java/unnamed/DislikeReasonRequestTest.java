/*
 * Checks DislikeReasonRequest against a NewsServer started for each test. setUp brings up the
 * request layer and points it at that server through the "news.server" system property, and
 * tearDown undoes both. The helper run builds a request for the given document ids, dispatches it
 * and drives the main looper until the callback has delivered a result. Each test then reads the
 * status, the response or the per-document reasons off the returned request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * The reasons the dislike screen offers for a document, fetched from the stand-in by the app's
 * own request; then a server that refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DislikeReasonRequestTest {
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        // The server's real address is read back through getAddress rather than fixed in the test.
        server = NewsServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // as HipuApplication starts the request layer
        AppChannelUtil.setAppVersion("4.1.0.1");
        CommonBusinessModule.getInstance().init(app, false);
        ApiRequest.setContext(app);
        // This must be set before any dispatch; tearDown clears it so a later test does not reach
        // a stopped server.
        System.setProperty("news.server", server.getAddress());
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
    }

    @After
    public void tearDown() {
        System.clearProperty("news.server");
        server.stop();
    }

    private DislikeReasonRequest run(String... docIds) throws Exception {
        // The callback can only capture an effectively final local, so it writes its result into
        // this one-slot array.
        final RequestResult[] done = new RequestResult[1];
        DislikeReasonRequest request = new DislikeReasonRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = result;
            }
        });
        for (String docId : docIds) {
            request.addDocId(docId, null);
        }
        request.dispatch();
        // The callback is posted to the main looper, which under Robolectric runs only when idled.
        // The loop idles it until a result arrives or 10 seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout fails here with a message instead of as a null dereference later.
        assertNotNull("request did not finish", done[0]);
        return request;
    }

    @Test
    public void reasonsOfTheDocument() throws Exception {
        DislikeReasonRequest request = run("doc001");
        assertTrue(request.getResponse().isSuccess());
        assertEquals(3, request.getReasons("doc001").size());
        assertEquals("Poor quality", request.getReasons("doc001").get(1));
    }

    @Test
    public void eachDocumentKeepsItsOwnReasons() throws Exception {
        // doc002 has no reasons on the server
        DislikeReasonRequest request = run("doc001", "doc002");
        assertEquals(3, request.getReasons("doc001").size());
        // A document the server gives no reasons for yields null, not an empty list, even when
        // another document in the same request has reasons.
        assertNull(request.getReasons("doc002"));
    }

    @Test
    public void refusedRequestHasNoReasons() throws Exception {
        // The server handler is replaced for this test only, so the dislike-reason call is
        // answered with failure code 5 and message "busy".
        server.api("contents/dislike-reason", req -> NewsServer.fail(5, "busy"));
        DislikeReasonRequest request = run("doc001");
        // DislikeActivity reads the reasons only from a successful answer
        assertFalse(request.getStatus().isSuccess() && request.getResponse().isSuccess());
    }
}
