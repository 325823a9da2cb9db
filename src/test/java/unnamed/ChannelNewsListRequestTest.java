package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * The home feed's news list, fetched from the stand-in server by the app's own request and
 * parsed into its news items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelNewsListRequestTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        BaseRequest.setWebsiteBaseUrl("http://a1.newsapp.example/Website/");
        Application app = RuntimeEnvironment.getApplication();
        // as HipuApplication starts them
        ImageLoader.init(app);
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        // as HipuApplication starts the request layer
        AppChannelUtil.setAppVersion("4.1.0.1");
        CommonBusinessModule.getInstance().init(app, false);
        ApiRequest.setContext(app);
        // the global cache lives on from earlier tests, with the documents they deleted
        GlobalDataCache.getInstance().deletedDocIds.clear();
    }

    @Test
    public void fetchesAndParsesTheNewsList() throws Exception {
        final RequestResult[] done = new RequestResult[1];
        ChannelNewsListRequest request = new ChannelNewsListRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = result;
            }
        });
        request.dispatch();
        await(done);

        assertTrue(request.getStatus().isSuccess());
        assertEquals(0, request.getResponse().getCode());
        List<NewsItem> news = request.getNewsList();
        assertNotNull(news);
        assertEquals(22, news.size());
        assertEquals("doc001", news.get(0).docId);
        assertEquals("Tiny robot learns to sort socks", news.get(0).title);
    }

    /** Runs the main looper until the callback has been called (at most 10 s). */
    private static void await(Object[] done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("request did not finish", done[0]);
    }
}
