package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.wellatro.news.HipuApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import newsserver.ConfigHandler;
import newsserver.NewsServer;
import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The badge state the open-app log keeps: the app group the server names in its answer is the one
 * the next start's log reports back ("atid"); the feedback it reports ("fid") is the newest message
 * the server numbered.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeStateTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void theAppGroupNamedAtOneStartIsReportedAtTheNext() throws Exception {
        List<Map<String, String>> reports = ConfigHandler.openAppReports(news.server());
        news.server().api("proxy/open-app-log", req -> {
            reports.add(new HashMap<>(req.params));
            JsonObject appTab = new JsonObject();
            appTab.addProperty("num", 1);
            appTab.addProperty("name", "g_apps");
            JsonObject json = NewsServer.ok();
            json.add("apptab", appTab);
            return json;
        });
        BadgeState.instance = null;
        HipuApplication.getInstance().reportOpenApp();
        assertTrue(NewsServerRule.await(() -> reports.size() == 1));
        assertTrue(NewsServerRule.awaitRequests());
        assertEquals("-1", reports.get(0).get("atid"));

        // the next start reads the badge state back from the preferences
        BadgeState.instance = null;
        HipuApplication.getInstance().reportOpenApp();
        assertTrue(NewsServerRule.await(() -> reports.size() == 2));
        assertTrue(NewsServerRule.awaitRequests());
        assertEquals("g_apps", reports.get(1).get("atid"));
        assertFalse(BadgeState.getInstance().isAppGroupChanged());
    }

    @Test
    public void theLastNumberedFeedbackIsReported() throws Exception {
        // the server's message 1, and after it one still pending, which has no server id
        FeedbackMessageDao.clear();
        for (String[] row : new String[][] {{"1", "2020-01-01 10:00:00"}, {"", "2020-01-01 10:05:00"}}) {
            FeedbackMessage message = new FeedbackMessage();
            message.msgId = row[0];
            message.date = row[1];
            FeedbackMessageDao.save(message);
        }
        List<Map<String, String>> reports = ConfigHandler.openAppReports(news.server());
        HipuApplication.getInstance().reportOpenApp();
        assertTrue(NewsServerRule.await(() -> reports.size() == 1));
        assertTrue(NewsServerRule.awaitRequests());
        FeedbackMessageDao.clear();
        assertEquals("1", reports.get(0).get("fid"));
    }
}
