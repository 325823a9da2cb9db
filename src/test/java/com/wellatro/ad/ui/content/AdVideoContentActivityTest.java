package com.wellatro.ad.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellatro.ad.R;

import newsserver.NewsServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import unnamed.AdView;
import unnamed.DeferredCallManager;
import unnamed.VideoPlayerManager;

/**
 * A video ad's page (a template 7/41 card opens it through the router's /m/advideo with the ad):
 * its video plays at the top, its landing page loads under it, and "see details" opens the
 * landing page in the app's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class AdVideoContentActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://" + news.server().getAddress();
        news.playable("/media/ad701.mp4", 15000);
        VideoPlayerManager.getInstance().onRelease();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theAdsVideoPlaysAboveItsLandingPage() throws Exception {
        AdView ad = AdView.fromJson(new JSONObject().put("aid", 701).put("tid", "t701").put("adsfrom", "lingxi")
                .put("template", 7).put("title", "Sponsor video").put("click_type", 0).put("buttonName", "See more")
                .put("image", base + "/image/ad701.png").put("videoUrl", base + "/media/ad701.mp4")
                .put("url", base + "/ads/landing/701.html"));
        Context app = RuntimeEnvironment.getApplication();
        // the page router is ready shortly after the app starts; then as AdCardTemplate7 opens it
        for (int i = 0; i < 500 && !DeferredCallManager.getInstance().isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        DeferredCallManager.getInstance().create("/m/advideo").put("ad_card", ad).start(app);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AdVideoContentActivity.class.getName(), intent.getComponent().getClassName());

        AdVideoContentActivity page = Robolectric.buildActivity(AdVideoContentActivity.class, intent).setup().get();
        idle();

        assertEquals("Sponsor video", ((TextView) page.findViewById(R.id.video_content_title)).getText().toString());
        assertEquals("See more", ((TextView) page.findViewById(R.id.see_details)).getText().toString());
        assertEquals(base + "/media/ad701.mp4",
                ((AndroidMediaPlayer) VideoPlayerManager.getInstance().getPlayer()).getDataSource());
        WebView landing = page.findViewById(R.id.webView);
        assertTrue(shadowOf(landing).getLastLoadedUrl().startsWith(base + "/ads/landing/701.html"));

        page.findViewById(R.id.see_details).performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals("com.wellatro.news.ui.content.HipuWebViewActivity", details.getComponent().getClassName());
        assertTrue(details.getStringExtra("url").startsWith(base + "/ads/landing/701.html"));
    }
}
