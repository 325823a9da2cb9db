/*
 * Checks what AdClickHandler.handleClick does for each kind of ad. A landing url starts the web
 * view activity, a channel ad starts the content list with its channel, an app ad starts no
 * activity but stores the ad under its download id, and an ad with no target returns false. setUp
 * reopens the ad database and starts the request layer and the page router, and ad fills in the
 * fields every ad needs before AdView.fromJson. Started activities are read from the application's
 * shadow, one for each call of getNextStartedActivity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import newsserver.NewsServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A clicked ad does what it says: its landing page opens in the app's web view (with the click
 * url), a channel ad opens the channel, an app ad downloads the app from the server's file (and
 * the ad is stored under the download id); an ad with nothing to open does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdClickHandlerTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AdDaoProvider keeps its session in a static: it may still be an earlier test's database
        AdDaoProvider.openDatabase();
        // as HipuApplication starts the request layer, the app context and the page router
        NewsServerRule.startRequestLayer(app);
        NewsServerRule.startPageRouter(app);
    }

    private AdView ad(JSONObject json) throws Exception {
        // The tid is derived from aid, so the JSON passed in must already hold aid; getLong throws
        // when it is missing.
        json.put("tid", "t" + json.getLong("aid"));
        json.put("adsfrom", "lingxi");
        return AdView.fromJson(json);
    }

    @Test
    public void landingPageOpensInTheWebView() throws Exception {
        String landing = "http://" + news.server().getAddress() + "/ads/landing/4001.html";
        AdView ad = ad(new JSONObject().put("aid", 4001).put("template", 3).put("click_type", 0).put("url", landing));

        assertTrue(AdClickHandler.create(ad).handleClick(app));

        // getNextStartedActivity takes the intent off the queue, so a second call returns the next
        // one or null.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.wellatro.news.ui.content.HipuWebViewActivity", started.getComponent().getClassName());
        assertEquals(landing, started.getStringExtra("url"));
        // The ad itself travels as a Serializable under ad_card inside the bundle extra, and it
        // keeps its aid.
        assertEquals(4001, ((AdView) started.getBundleExtra("bundle").getSerializable("ad_card")).getAid());
    }

    @Test
    public void channelAdOpensTheChannel() throws Exception {
        // click_type 1 with a channel id and name takes the channel path instead of a url.
        AdView ad = ad(new JSONObject().put("aid", 4002).put("template", 3).put("click_type", 1)
                .put("ads_channel_id", "c_tech").put("ads_channel_name", "Technology"));

        assertTrue(AdClickHandler.create(ad).handleClick(app));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.wellatro.news.ui.lists.ContentListActivity", started.getComponent().getClassName());
        assertEquals("c_tech", ((ChannelInfo2) started.getSerializableExtra("channel")).channelId);
    }

    @Test
    public void appAdDownloadsTheApp() throws Exception {
        String apk = "http://" + news.server().getAddress() + "/ads/app/app_4003.apk";
        AdView ad = ad(new JSONObject().put("aid", 4003).put("template", 4).put("click_type", 0)
                .put("actionUrl", apk).put("appName", "Sponsor App").put("pn", "com.example.sponsor"));

        assertTrue(AdClickHandler.create(ad).handleClick(app));

        // No activity starts for an app ad, so the download is checked through the card store
        // instead.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        AdView stored = AdvertisementCardStore.findCardById(ad.getDownloadId());
        assertNotNull(stored);
        assertEquals(4003, stored.getAid());
        // The stored copy's event marks that the download started.
        assertEquals("app_start_download", stored.getEvent());
    }

    @Test
    public void adWithNothingToOpenDoesNothing() throws Exception {
        AdView ad = ad(new JSONObject().put("aid", 4004).put("template", 3).put("click_type", 0));

        assertFalse(AdClickHandler.create(ad).handleClick(app));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // create also accepts a null ad, which gives false rather than an exception.
        assertFalse(AdClickHandler.create(null).handleClick(app));
    }
}
