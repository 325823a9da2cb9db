/*
 * Starts a NewsServer on a free port, points the "news.server" system property at it and
 * initializes ParseUrl2, then has MiaopaiVideoParser turn a video page URL into a stream URL.
 * parse waits for the single callback by idling the main looper and returns whatever URL it
 * delivered, null included. isMiaopaiVideo decides from the item whether parsing applies at all.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miteto.zhongduomei.videoparsesdk.parseurl.ParseUrl2;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A miaopai page URL becomes a stream URL through the video-parse SDK and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MiaopaiVideoParserTest {
    private NewsServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose a free port; getPort gives the chosen one, used by the
        // property and the expected URLs.
        server = NewsServer.start(0);
        System.setProperty("news.server", "127.0.0.1:" + server.getPort());
        ParseUrl2.init(RuntimeEnvironment.getApplication(), "android", "1.0", "secret");
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so clearing this one keeps the stopped server's address
        // out of later tests.
        System.clearProperty("news.server");
        server.stop();
    }

    static VideoItem video(String source, String url) {
        VideoItem item = new VideoItem();
        item.videoSource = source;
        item.videoUrl = url;
        return item;
    }

    private String parse(VideoItem item) throws InterruptedException {
        final String[] result = new String[1];
        final boolean[] done = new boolean[1];
        MiaopaiVideoParser.parse(RuntimeEnvironment.getApplication(), item, new MiaopaiVideoParser.Callback() {
            @Override
            public void onStreamUrl(String streamUrl) {
                result[0] = streamUrl;
                done[0] = true;
            }
        });
        // Up to 100 rounds of 100 ms of looper time plus 20 ms of real sleep; done is set only by
        // the callback, so a parse that never answers fails the "no answer" assertion.
        for (int i = 0; i < 100 && !done[0]; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("no answer", done[0]);
        // A callback with null still counts as an answer, which is how the unknown-page case
        // returns null.
        return result[0];
    }

    @Test
    public void aMiaopaiPageGivesItsStream() throws Exception {
        VideoItem item = video("miaopai", "http://www.miaopai.com/show/abc123");
        assertTrue(MiaopaiVideoParser.isMiaopaiVideo(item));
        // The stream is served by the local server, so its URL holds the chosen port, and the page
        // id abc123 reappears in the file name.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/media/miaopai/abc123.mp4", parse(item));
    }

    @Test
    public void aPageTheServiceDoesNotKnowGivesNoStream() throws Exception {
        assertNull(parse(video("miaopai", "http://example.org/show/abc123")));
    }

    @Test
    public void otherVideosAreNotParsed() {
        // A page URL alone is not enough: with another source the item is rejected, and a null
        // item is rejected rather than throwing.
        assertFalse(MiaopaiVideoParser.isMiaopaiVideo(video("kuaishou", "http://www.miaopai.com/show/x")));
        assertFalse(MiaopaiVideoParser.isMiaopaiVideo(null));
    }
}
