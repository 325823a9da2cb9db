/*
 * Verifies that the items a channel saved through ChannelInfo2.release are read back by
 * LocalDataSource into a fresh ChannelInfo2 with the same channelId. sourceFor wires a source to a
 * channel and to a callback that appends each delivered list to results; startLoadMore begins the
 * load, and waitForResult idles the main looper until a list, or null, arrives. isEnd and reset
 * show that one cache load is the whole feed until the source is reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The we-media feed's cache: what the feed channel saved (ChannelInfo2.release) is its first page
 * on the next start (NewsListManager.loadFromCache through LocalDataSource).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataSourceTest {
    /**
     * Each onSuccess call adds one entry, a null list included, so its size counts deliveries.
     */
    private final List<List<NewsItem>> results = new ArrayList<>();

    @Before
    public void setUp() {
        ImageLoader.init(RuntimeEnvironment.getApplication());
    }

    private LocalDataSource sourceFor(ChannelInfo2 channel) {
        LocalDataSource source = new LocalDataSource();
        // Only the channel and "g90" are set; the second argument stays null in both tests.
        source.setRequestParams(channel, null, "g90");
        source.setCallback(new NewsDataSource.DataCallback() {
            @Override
            public void onSuccess(List<NewsItem> items) {
                results.add(items);
            }

            @Override
            public void onFailure(int error) {
            }
        });
        return source;
    }

    private void waitForResult() throws InterruptedException {
        // Waits at most about 50 × 20 ms = 1 s, ending early once any delivery has been recorded.
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theSavedListIsTheFirstPageOfTheNextStart() throws Exception {
        ChannelInfo2 feed = new ChannelInfo2();
        feed.channelId = "u25582";
        NewsItem2 news = new NewsItem2();
        news.docId = "d1";
        news.title = "Saved story";
        feed.items.add(news);
        // release stores the items so that a new ChannelInfo2 with the same channelId can load
        // them.
        feed.release();

        ChannelInfo2 nextStart = new ChannelInfo2();
        nextStart.channelId = "u25582";
        LocalDataSource source = sourceFor(nextStart);
        // startLoadMore returns true when it starts a load; the items arrive later through the
        // main looper.
        assertTrue(source.startLoadMore());
        waitForResult();

        assertEquals(1, nextStart.items.size());
        assertEquals("d1", nextStart.items.get(0).docId);
        // After the cache load the source reports the end, since the cache gives a single page;
        // reset clears that flag for another load.
        assertTrue(source.isEnd());
        source.reset();
        assertTrue(!source.isEnd());
    }

    @Test
    public void aChannelWithNothingSavedReportsNoItems() throws Exception {
        ChannelInfo2 channel = new ChannelInfo2();
        channel.channelId = "never_saved";
        LocalDataSource source = sourceFor(channel);
        assertTrue(source.startLoadMore());
        waitForResult();

        assertEquals(1, results.size());
        // A channel with nothing saved gets one onSuccess call with null, not onFailure, and its
        // items stay empty.
        assertNull(results.get(0));
        assertTrue(channel.items.isEmpty());
    }
}
