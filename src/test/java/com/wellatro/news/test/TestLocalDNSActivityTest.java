/*
 * Fills in TestLocalDNSActivity's add panel to map a host and port onto another host and port. It
 * then asks HttpDnsManager to resolve a URL on the first host and expects the second host and port
 * back. The cache belongs to the process-wide HttpDnsManager, so its entries are read first and
 * re-added in the finally block.
 */
package com.wellatro.news.test;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.wellatro.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.List;

import unnamed.DnsCache;
import unnamed.HttpDnsManager;

@RunWith(RobolectricTestRunner.class)
public class TestLocalDNSActivityTest {

    @Test
    public void anAddedHostMappingPointsTheHostAtTheTestServer() throws Exception {
        DnsCache cache = HttpDnsManager.getInstance().getCache();
        // Read before the activity runs, so that the restore uses the entries the app started
        // with.
        List<DnsCache.DnsCacheEntry> saved = cache.getEntries();
        ActivityController<TestLocalDNSActivity> controller = Robolectric.buildActivity(TestLocalDNSActivity.class).setup();
        try {
            TestLocalDNSActivity activity = controller.get();
            // The add panel shows only after the toggle, and its fields are filled next.
            activity.findViewById(R.id.toggle_add).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.add_panel).getVisibility());
            ((EditText) activity.findViewById(R.id.host)).setText("a1.newsapp.example");
            ((EditText) activity.findViewById(R.id.port)).setText("80");
            ((EditText) activity.findViewById(R.id.org_protocol)).setText("http");
            ((EditText) activity.findViewById(R.id.no_scheme_host)).setText("mptest.example");
            ((EditText) activity.findViewById(R.id.no_scheme_port)).setText("3080");
            ((EditText) activity.findViewById(R.id.protocol)).setText("http");
            ((EditText) activity.findViewById(R.id.ttl)).setText("10");
            activity.findViewById(R.id.add).performClick();
            controller.pause();
            // The URL carries no port, so it uses the http default of 80, which is the port
            // entered in the form. That makes it match the mapping and resolve to
            // mptest.example:3080.
            URL resolved = HttpDnsManager.getInstance().resolveUrl(new URL("http://a1.newsapp.example/api"));
            assertEquals("mptest.example", resolved.getHost());
            assertEquals(3080, resolved.getPort());
            controller.stop().destroy();
        } finally {
            // Put back the mapping the app started with, for the tests after this one.
            cache.clear();
            // Each saved source and target pair is re-added, walking the list from its last entry
            // to its first.
            for (int i = saved.size() - 1; i >= 0; i--) {
                cache.addEntry(saved.get(i).source, saved.get(i).target);
            }
        }
    }
}
