/*
 * Exercises ChannelListRequest end to end against a NewsServer: a normal round trip, an error code
 * in the server's reply, no active network, a refused connection and a body that is not JSON.
 * setUp starts the server and the request layer and points requests at it, and tearDown clears the
 * property and stops the server. run dispatches one request and await pumps the main looper until
 * the callback fills the one-slot array, so each test reads status, response and channels only
 * after completion. The status reflects transport and parsing, while the response carries the
 * server's own code and message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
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
 * The request layer against the stand-in server: the channel list round trip, then the error
 * paths ApiRequest handles (an error code from the server, no network, connection refused, a body
 * that is not JSON).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiRequestTest {
    private NewsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // as HipuApplication starts the request layer
        AppChannelUtil.setAppVersion("4.1.0.1");
        CommonBusinessModule.getInstance().init(app, false);
        ApiRequest.setContext(app);
        pointAt(server.getAddress());
    }

    @After
    public void tearDown() {
        System.clearProperty("news.server");
        server.stop();
    }

    /**
     * This is also called after the server has stopped, with the same address, so that the request
     * goes to a port where nothing is listening.
     */
    private static void pointAt(String address) {
        System.setProperty("news.server", address);
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
    }

    private ChannelListRequest run() throws Exception {
        final RequestResult[] done = new RequestResult[1];
        ChannelListRequest request = new ChannelListRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = result;
            }
        }, 0);
        request.dispatch();
        await(done);
        return request;
    }

    /** Runs the main looper until the callback has been called (at most 10 s). */
    private static void await(Object[] done) throws InterruptedException {
        // Each pass idles the looper and sleeps 10 ms so the worker can finish and its posted
        // callback can run; the deadline keeps a lost callback from hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("request did not finish", done[0]);
    }

    @Test
    public void channelListRoundTrip() throws Exception {
        ChannelListRequest request = run();
        assertTrue(request.getStatus().isSuccess());
        assertTrue(request.getResponse().isSuccess());
        // The server's default channel list gives six channels, with Technology first.
        assertEquals(6, request.getChannels().size());
        assertEquals("Technology", request.getChannels().get(0).name);
    }

    @Test
    public void serverErrorCodeReachesTheResponse() throws Exception {
        // server.api replaces only this endpoint, replying with code 5 and a message instead of
        // the channel data.
        server.api("channel/recommend-channel", req -> NewsServer.fail(5, "server busy"));
        ChannelListRequest request = run();
        // The transport worked, so the status is a success even though the response carries the
        // error; the code and message pass through unchanged and no channels are parsed.
        assertTrue(request.getStatus().isSuccess());
        assertFalse(request.getResponse().isSuccess());
        assertEquals(5, request.getResponse().getCode());
        assertEquals("server busy", request.getResponse().getMessage());
        assertNull(request.getChannels());
    }

    @Test
    public void noNetworkAbortsWithoutARequest() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The status code is the same as for the refused connection below, so only the response
        // code -9999 tells the two cases apart.
        shadowOf(cm).setActiveNetworkInfo(null);
        ChannelListRequest request = run();
        assertFalse(request.getStatus().isSuccess());
        assertEquals(ErrorCodes.EXECUTION_LIMIT, request.getStatus().getCode());
        assertEquals(-9999, request.getResponse().getCode());
    }

    @Test
    public void connectionRefusedFailsAfterTheRetries() throws Exception {
        String address = server.getAddress();
        // Stopping frees the port, and pointAt sets the old address again, so the request targets
        // a closed port.
        server.stop();
        pointAt(address);
        ChannelListRequest request = run();
        assertFalse(request.getStatus().isSuccess());
        assertEquals(ErrorCodes.EXECUTION_LIMIT, request.getStatus().getCode());
    }

    @Test
    public void badJsonIsNotParsed() throws Exception {
        // The handler writes the reply itself through send: a JSON content type with an HTML body.
        server.route(NewsServer.API + "channel/recommend-channel", req -> {
            NewsServer.send(req.exchange, 200, "application/json", "<html>oops</html>".getBytes());
            return null;
        });
        ChannelListRequest request = run();
        // A body that cannot be parsed makes the status a failure, unlike the server error code
        // case.
        assertFalse(request.getStatus().isSuccess());
        assertNull(request.getChannels());
    }
}
