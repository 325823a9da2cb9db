package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.wellatro.ad.ui.blossoms.FlowerView;

import newsserver.AdHandler;
import newsserver.NewsServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The pull-to-refresh and blossom ads of a channel: the splash task stores what the splash ad
 * request brought; a channel finds them by its promotion key (the server's channel field). The blossom falls over the screen, reports its impression, and a tap
 * opens its landing page and takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class BlossomAndPtrAdTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        AdDaoProvider.openDatabase();
        AdHandler.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            BlossomAdManager.hide(controller.get());
            controller.destroy();
        }
    }

    private void storeTheSplashRequestsAds() throws Exception {
        new SplashAdTask(new SplashAdController(null, null)).doInBackground(SplashAdUtilsTest.fetch());
    }

    @Test
    public void aChannelFindsItsPullToRefreshAdAndItsBlossom() throws Exception {
        storeTheSplashRequestsAds();
        // the channel as the server lists it
        String promotion = ChannelInfo2.fromJson(new JSONObject("{\"channel_id\":\"c_tech\",\"promotion\":\"c_tech\"}")).promotion;

        List<PullRefreshAd> ptr = AdPtrManager.loadAds(promotion);
        assertEquals(1, ptr.size());
        assertEquals(1002, ptr.get(0).getAid());

        controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        BlossomAdManager.show(activity, promotion);
        FlowerView flower = (FlowerView) decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(NewsServerRule.await(() -> has("view")));

        long now = SystemClock.uptimeMillis();
        flower.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 500, 0));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("http://" + news.server().getAddress() + "/ads/landing/1004.html", started.getStringExtra("url"));
        assertTrue(flower.getParent() == null);
        assertTrue(NewsServerRule.await(() -> has("click")));
    }

    private static boolean has(String event) {
        for (JsonObject report : AdHandler.reports()) {
            if (event.equals(report.get("event").getAsString()) && report.get("aid").getAsLong() == 1004) {
                return true;
            }
        }
        return false;
    }
}
