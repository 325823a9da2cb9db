/*
 * Uses DnsAdapter as the local DNS screen does, adding, clearing and saving entries into a
 * DnsCacheImpl, then checks what DnsCache.resolve returns. A saved entry swaps the URL's host and
 * port for the target's and keeps the path and query, so only the authority changes. An expired or
 * cleared entry leaves the URL unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The local DNS screen's list: an added mapping, once saved, sends the host's requests elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class DnsAdapterTest {

    /**
     * Builds a plain HTTP ServerAddress; an expire of -1 is used for entries that should stay
     * valid, 1000 for one whose time has passed.
     */
    private static ServerAddress address(String host, int port, long expire) throws Exception {
        return new ServerAddress(host, port, expire, Protocol.fromScheme("http"), false);
    }

    @Test
    public void aSavedMappingRewritesTheHostsUrls() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DnsCache cache = new DnsCacheImpl();
        DnsAdapter adapter = new DnsAdapter(activity, cache);

        // Source is the original host on port 80, target a local address on port 3080; the adapter
        // lists the entry at once, and saveRecords writes its items to the cache.
        adapter.addItem(new DnsCache.DnsCacheEntry(address("a1.newsapp.example", 80, -1L), address("127.0.0.1", 3080, -1L)));
        assertEquals(1, adapter.getCount());
        adapter.saveRecords();

        URL resolved = cache.resolve(new URL("http://a1.newsapp.example/Website/channel/best-news?cstart=0"));
        assertEquals("http://127.0.0.1:3080/Website/channel/best-news?cstart=0", resolved.toString());
    }

    @Test
    public void clearedAndExpiredMappingsNoLongerApply() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DnsCache cache = new DnsCacheImpl();
        DnsAdapter adapter = new DnsAdapter(activity, cache);
        URL url = new URL("http://a1.newsapp.example/Website/x");

        // an entry whose time has run out is dropped when a url is resolved
        adapter.addItem(new DnsCache.DnsCacheEntry(address("a1.newsapp.example", 80, -1L), address("127.0.0.1", 3080, 1000L)));
        adapter.saveRecords();
        // The expired entry gives back a URL equal to the input.
        assertEquals(url, cache.resolve(url));

        adapter.addItem(new DnsCache.DnsCacheEntry(address("a1.newsapp.example", 80, -1L), address("127.0.0.1", 3080, -1L)));
        // clearItems empties the adapter's list, and saving the empty list also removes the
        // mapping from the cache.
        adapter.clearItems();
        adapter.saveRecords();
        assertEquals(url, cache.resolve(url));
    }
}
