/*
 * Runs SearchChannelRequest against the local server held by NewsServerRule and reads the parsed
 * channel list off the request object. setUp configures the request layer. search() fills the
 * request, dispatches it and waits, and each test then checks the status and the channels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.List;

import newsserver.NewsServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Channel search (SearchChannelActivity's hint list): the typed word goes to the stand-in server
 * by the app's own request and the matching channels come back as channels to book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchChannelRequestTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
        Application app = RuntimeEnvironment.getApplication();
        // as HipuApplication starts the request layer
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        AppChannelUtil.setAppVersion("4.1.0.1");
        CommonBusinessModule.getInstance().init(app, false);
        ApiRequest.setContext(app);
    }

    @Test
    public void aWordFindsTheChannelsNamedLikeIt() throws Exception {
        SearchChannelRequest request = search("tech");
        assertTrue(request.getStatus().isSuccess());
        List<ChannelInfo2> channels = request.getChannels();
        assertEquals(1, channels.size());
        assertEquals("c_tech", channels.get(0).channelId);
        assertEquals("Technology", channels.get(0).name);
    }

    @Test
    public void aWordWithNoChannelGivesAnEmptyList() throws Exception {
        // The status is success here too, so the empty list means the server matched nothing, not
        // that the call failed.
        SearchChannelRequest request = search("zzz");
        assertTrue(request.getStatus().isSuccess());
        assertEquals(0, request.getChannels().size());
    }

    /**
     * Builds the request with the word, the group g90 and null as the third argument, then
     * dispatches it and waits for the callback.
     */
    private static SearchChannelRequest search(String word) throws InterruptedException {
        final RequestResult[] done = new RequestResult[1];
        // The callback only records that a result arrived. The tests read status and channels from
        // the request itself.
        SearchChannelRequest request = new SearchChannelRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = result;
            }
        });
        // SearchChannelActivity sends the current group with the word
        request.requestSearch(word, "g90", null);
        request.dispatch();
        // Idles the main looper in rounds with 10 ms sleeps until the callback fires or ten
        // seconds pass. The request is returned either way, so a timeout surfaces in the caller's
        // assertions.
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return request;
    }
}
