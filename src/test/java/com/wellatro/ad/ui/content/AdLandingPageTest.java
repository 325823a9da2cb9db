package com.wellatro.ad.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.wellatro.news.R;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.ui.content.HipuWebViewActivity;

import newsserver.AdHandler;
import newsserver.NewsServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AdClickHandler;
import unnamed.AdView;
import unnamed.DeferredCallManager;

/**
 * An ad's landing page: a tapped ad (AdClickHandler) opens it in the app's web screen, which loads
 * the landing page from the ad's server; when the user leaves it, how long it was viewed is
 * reported for the ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLandingPageTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://" + news.server().getAddress();
        AdHandler.clear();
    }

    private static boolean reported(long aid, String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (JsonObject report : AdHandler.reports()) {
                if (report.get("aid").getAsLong() == aid && event.equals(report.get("event").getAsString())) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void theLandingPageLoadsAndItsViewingTimeIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 500 && !DeferredCallManager.getInstance().isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AdView ad = AdView.fromJson(new JSONObject().put("aid", 5001).put("tid", "t5001").put("adsfrom", "lingxi")
                .put("template", 3).put("title", "Sponsor").put("click_type", 0).put("url", base + "/ads/landing/5001.html"));
        AdClickHandler.create(ad).handleClick(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HipuWebViewActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<HipuWebViewActivity> screen = Robolectric.buildActivity(HipuWebViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        YdWebViewFragment page = (YdWebViewFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.webFragment);
        assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().startsWith(base + "/ads/landing/5001.html"));
        assertTrue("no click report", reported(5001, "click"));

        Thread.sleep(150);
        screen.pause();
        assertTrue("no viewing time report", reported(5001, "duration"));
    }
}
