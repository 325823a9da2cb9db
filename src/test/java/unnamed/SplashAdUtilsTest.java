package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import newsserver.NewsServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The splash ad from the news server stand-in to the device: the splash ad request brings the
 * splash, pull-to-refresh, floating and blossom ads; the splash is stored, its image fetched, and
 * it is picked for the next start. Then the rules: a splash out of its time or without its image
 * on disk is not shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashAdUtilsTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as HipuApplication starts the request layer and the app context
        NewsServerRule.startRequestLayer(app);
        // AdDaoProvider keeps its session in a static: it may still be an earlier test's database
        AdDaoProvider.openDatabase();
        SplashAdUtils.saveConfigs(new SplashScreenConfig[0]);
    }

    /** The splash ads request as the splash sends it, answered by the news server. */
    static SplashAdRequest fetch() throws Exception {
        final RequestResult[] done = new RequestResult[1];
        SplashAdRequest request = new SplashAdRequest(new RequestCallback() {
            @Override
            public void onResponse(RequestResult result) {
                done[0] = result;
            }
        });
        request.addDeviceParams();
        request.dispatch();
        assertTrue("request did not finish", NewsServerRule.await(() -> done[0] != null));
        return request;
    }

    @Test
    public void fetchesStoresAndPicksTheSplashAd() throws Exception {
        SplashAdRequest request = fetch();
        SplashScreenConfig[] splashes = request.getSplashAds();
        assertEquals(1, splashes.length);
        assertEquals(1001, splashes[0].getAid());
        assertEquals(1, request.getPtrAds().size());
        assertEquals(1, request.getFloatingAds().size());
        assertEquals(1, request.getBlossomAds().size());
        assertEquals("127.0.0.1", AdActionHelper.clientIp);

        SplashAdUtils.saveConfigs(splashes);
        // not shown before its image is on disk
        assertEquals(0, SplashAdUtils.getLocalSplashes().length);
        new SplashAdUtils.SplashImageLoader(splashes[0], null).run();

        SplashScreenConfig[] local = SplashAdUtils.getLocalSplashes();
        assertEquals(1, local.length);
        assertTrue(new File(local[0].getAvatarUrl()).exists());
        // display probability 1: always picked
        SplashScreenConfig picked = SplashAdUtils.pickLocalSplash(local);
        assertEquals(1001, picked.getAid());
        assertTrue(picked.getUrl().startsWith("http://" + news.server().getAddress() + "/ads/landing/"));
    }

    @Test
    public void splashOutOfItsTimeIsNotShown() throws Exception {
        JSONObject json = new JSONObject();
        json.put("aid", 77);
        json.put("type", 0);
        json.put("img_url", "http://" + news.server().getAddress() + "/image/old.png");
        json.put("start_time", "2020-01-01");
        json.put("end_time", "2020-01-31");
        json.put("displayType", 1);
        json.put("displayProbability", 1.0);
        SplashScreenConfig old = SplashScreenConfig.parse(json);
        SplashAdUtils.saveConfigs(new SplashScreenConfig[]{old});
        new SplashAdUtils.SplashImageLoader(old, null).run();

        assertFalse(SplashAdUtils.isValidSplash(old));
        assertEquals(0, SplashAdUtils.getLocalSplashes().length);
        assertNull(SplashAdUtils.pickLocalSplash(SplashAdUtils.getLocalSplashes()));
    }

    @Test
    public void aBlossomWithoutItsEndTimeLeavesTheStoredOneInPlace() throws Exception {
        new SplashAdTask(new SplashAdController(null, null)).doInBackground(fetch());
        assertEquals(1004, BlossomConfigManager.findActiveConfig("c_tech").getAid());

        // a later answer carries the same blossom without its end time
        JSONObject blossom = new JSONObject();
        blossom.put("aid", 1004);
        blossom.put("tid", "t_blossom");
        blossom.put("eid", "e1004");
        blossom.put("start_time", "2020-01-01");
        blossom.put("fromId", new JSONArray().put("c_tech"));
        SplashAdRequest later = new SplashAdRequest(null);
        later.parseResponse(new JSONObject().put("blossoms", new JSONArray().put(blossom)));
        BlossomAdManager.preloadImages(later.getBlossomAds());

        assertEquals(1004, BlossomConfigManager.findActiveConfig("c_tech").getAid());
    }

    @Test
    public void removedSplashIsNoLongerPicked() throws Exception {
        SplashScreenConfig[] splashes = fetch().getSplashAds();
        SplashAdUtils.saveConfigs(splashes);
        new SplashAdUtils.SplashImageLoader(splashes[0], null).run();
        assertEquals(1, SplashAdUtils.getLocalSplashes().length);

        SplashAdUtils.removeLocalSplash("1001");
        assertEquals(0, SplashAdUtils.getLocalSplashes().length);
    }
}
