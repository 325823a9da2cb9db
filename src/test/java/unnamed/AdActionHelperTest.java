/*
 * Checks that ad click reports from AdActionHelper and monitor calls from AdTracker reach the
 * test's NewsServer with the expected fields. NewsServerRule runs the server for each test, and
 * setUp starts the request layer and empties the reports and hits that AdHandler records. ad
 * builds an AdView from JSON whose landing page points at that server. Both tests wait through
 * NewsServerRule.await, because the requests are sent asynchronously.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;

import newsserver.AdHandler;
import newsserver.NewsServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Ad reports reach the app's own server: a click report of an ad carries its id and its click
 * monitor urls; monitor urls are called only on the app's server, a third-party one is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdActionHelperTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as HipuApplication starts the request layer and the app context
        NewsServerRule.startRequestLayer(app);
        // AdHandler's records are reached through static calls and outlive a test, so they are
        // cleared here or an earlier test's reports would be counted.
        AdHandler.clear();
    }

    private AdView ad(long aid, String monitorUrl) throws Exception {
        JSONObject json = new JSONObject();
        json.put("aid", aid);
        // The tid is derived from the aid: aid 3001 gives t3001.
        json.put("tid", "t" + aid);
        json.put("adsfrom", "lingxi");
        json.put("template", 3);
        json.put("url", "http://" + news.server().getAddress() + "/ads/landing/" + aid + ".html");
        // Only one click monitor url is set, so the report's clickmonitor_urls array is checked at
        // index 0.
        json.put("clickMonitorUrls", new org.json.JSONArray().put(monitorUrl));
        return AdView.fromJson(json);
    }

    @Test
    public void clickReportReachesTheServer() throws Exception {
        String monitor = "http://" + news.server().getAddress() + "/ads/monitor?aid=3001&event=click";
        // The log id passed here comes back as the report's uuid field.
        AdActionHelper.reportClick(ad(3001, monitor), true, "log-1");

        assertTrue("no report", NewsServerRule.await(() -> !AdHandler.reports().isEmpty()));
        JsonObject report = AdHandler.reports().get(0);
        assertEquals("click", report.get("event").getAsString());
        assertEquals(3001, report.get("aid").getAsLong());
        assertEquals("log-1", report.get("uuid").getAsString());
        assertEquals(monitor, report.getAsJsonArray("clickmonitor_urls").get(0).getAsString());
    }

    @Test
    public void onlyMonitorUrlsOnTheAppsServerAreCalled() throws Exception {
        String own = "http://" + news.server().getAddress() + "/ads/monitor?aid=3002&event=view";
        // The first url points away from the server and the second points at it, so exactly one
        // hit is expected.
        AdTracker.track(new String[]{"http://tracker.example/pixel?aid=3002", own}, "3002", true);

        assertTrue("no monitor hit", NewsServerRule.await(() -> !AdHandler.monitorHits().isEmpty()));
        // After the first hit, this short wait gives a late second request time to arrive, so the
        // size check below can catch a call to the other url.
        Thread.sleep(200);
        List<String> hits = AdHandler.monitorHits();
        assertEquals(1, hits.size());
        assertEquals("/ads/monitor?aid=3002&event=view", hits.get(0));
    }
}
