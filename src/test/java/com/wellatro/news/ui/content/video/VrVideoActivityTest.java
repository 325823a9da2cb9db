/*
 * Builds a panorama splash ad and routes it to "/m/vr" through DeferredCallManager, the way a
 * tapped splash ad is routed. It then checks that the started intent targets VrVideoActivity.
 * setUp points the ad's media at the rule's server and releases the shared player first. The page
 * built from that intent must show the ad's image url on its thumbnail and stay open, although
 * nothing is played.
 */
package com.wellatro.news.ui.content.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import newsserver.NewsServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;

import unnamed.DeferredCallManager;
import unnamed.SplashScreenConfig;
import unnamed.VideoPlayerManager;

/**
 * A panorama splash ad tapped (click type 3: SplashScreenFragment opens /m/vr with the ad): the VR
 * video page opens with the ad's picture. (No panorama engine here: the VR presenter passes no URL
 * on to the player, so nothing plays.)
 */
@RunWith(RobolectricTestRunner.class)
public class VrVideoActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * The server's http root, set in setUp, so the ad's image and panorama urls resolve against
     * the local server.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://" + news.server().getAddress();
        // Registers the panorama path named in the ad on the server, so the url the ad carries
        // exists there.
        news.playable("/media/vr1001.mp4", 30000);
        // VideoPlayerManager is a shared singleton; releasing it first keeps a player left over
        // from another test out of this page.
        VideoPlayerManager.getInstance().onRelease();
    }

    @Test
    public void aPanoramaSplashAdOpensItsVideoPage() throws Exception {
        // Type 3 is the click type that the class comment ties to opening /m/vr. Both img_url and
        // panoramaUrl point at the local server, so the thumbnail check below compares against
        // base.
        SplashScreenConfig ad = SplashScreenConfig.parse(new JSONObject().put("aid", 1001).put("tid", "t_splash")
                .put("adsfrom", "lingxi").put("template", 6).put("type", 3).put("start_time", "2020-01-01").put("end_time", "2099-12-31")
                .put("viewMonitorUrls", new org.json.JSONArray()).put("clickMonitorUrls", new org.json.JSONArray())
                .put("img_url", base + "/image/splash_1001.png").put("panoramaUrl", base + "/media/vr1001.mp4"));
        Context app = RuntimeEnvironment.getApplication();
        // The loop waits for DeferredCallManager to report ready before create() is called. Each
        // of up to 500 rounds idles the main looper and sleeps 10 ms, so it gives up after about
        // five seconds; the intent assertion below then decides the outcome.
        for (int i = 0; i < 500 && !DeferredCallManager.getInstance().isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The ad travels under the "card" key, and start() is given the application context, so
        // the started intent is recorded on the application's shadow.
        DeferredCallManager.getInstance().create("/m/vr").put("card", ad).start(app);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(VrVideoActivity.class.getName(), intent.getComponent().getClassName());

        // setup() drives the page through create, start and resume with the routed intent, so it
        // reads the ad from that intent's extras.
        VrVideoActivity page = Robolectric.buildActivity(VrVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the ad's picture stands in while the video loads
        YdNetworkImageView thumb = page.findViewById(R.id.ivThumb);
        assertEquals(base + "/image/splash_1001.png", thumb.getImageUrl());
        // The page must still be open, which shows it accepted the ad's intent even though no url
        // reaches the player.
        assertTrue(!page.isFinishing());
    }
}
