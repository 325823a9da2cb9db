package com.wellatro.ad.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.wellatro.ad.ui.content.AdVideoContentActivity;
import com.wellatro.ad.ui.content.ad_picture_gallery.AdPictureGalleryActivity;

import newsserver.AdHandler;
import newsserver.NewsServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AdView;
import unnamed.CardItem;
import unnamed.CardViewPool;
import unnamed.DeferredCallManager;
import unnamed.PlaybackController;

/**
 * A feed ad card, drawn by the feed's card pool from its template, opens what its template says
 * when tapped: a picture ad (template 43) the picture gallery, a video ad (template 7 with video
 * type 1) the ad's video page, each with the ad; both clicks are reported to the news.server().
 */
@RunWith(RobolectricTestRunner.class)
public class AdCardOpensTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;
    private ActivityController<Activity> feed;

    @Before
    public void setUp() throws Exception {
        base = "http://" + news.server().getAddress();
        AdHandler.clear();
        for (int i = 0; i < 500 && !DeferredCallManager.getInstance().isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        feed = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        feed.destroy();
    }

    /** The ad card the feed's pool draws for the ad, tapped; returns the page it started. */
    private Intent tap(JSONObject json) throws Exception {
        AdView ad = AdView.fromJson(json.put("tid", "t" + json.getLong("aid")).put("adsfrom", "lingxi")
                .put("title", "Ad " + json.getLong("aid")).put("click_type", 0).put("image", base + "/image/ad.png")
                .put("url", base + "/ads/landing/" + json.getLong("aid") + ".html"));
        CardViewPool pool = new CardViewPool(new Stopped(), LayoutInflater.from(feed.get()));
        View card = pool.getView(new CardItem(CardItem.CardType.fromTemplate(ad.getTemplate()), ad), 0, null,
                new ListView(feed.get()), false);
        assertTrue(card instanceof AdBaseCardView);
        card.performClick();
        Intent started = shadowOf(feed.get()).getNextStartedActivity();
        assertEquals(json.getLong("aid"), ((AdView) started.getSerializableExtra(
                started.hasExtra("card") ? "card" : "ad_card")).getAid());
        return started;
    }

    private static boolean clickReported(long aid) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            for (JsonObject report : AdHandler.reports()) {
                if (report.get("aid").getAsLong() == aid && "click".equals(report.get("event").getAsString())) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void pictureAndVideoCardsOpenTheirPages() throws Exception {
        JSONArray pictures = new JSONArray().put(new JSONObject().put("click_type", 0).put("ads_title", "Picture 1")
                .put("image", base + "/image/ad4302_1.png").put("url", base + "/ads/landing/4302-1.html"));
        Intent gallery = tap(new JSONObject().put("aid", 4302).put("template", 43)
                .put("image_urls", new JSONArray().put(base + "/image/ad4302_1.png")).put("MultiClickType", pictures));
        assertEquals(AdPictureGalleryActivity.class.getName(), gallery.getComponent().getClassName());

        Intent video = tap(new JSONObject().put("aid", 702).put("template", 7).put("video_type", 1)
                .put("videoUrl", base + "/media/ad702.mp4"));
        assertEquals(AdVideoContentActivity.class.getName(), video.getComponent().getClassName());

        assertTrue("no click report of the picture ad", clickReported(4302));
        assertTrue("no click report of the video ad", clickReported(702));
    }

    /** The feed list at rest: cards bind their pictures. */
    static class Stopped implements PlaybackController {
        public void onProgress(int videoId, long position) {}
        public void onAdChanged(AdView ad) {}
        public boolean isPlaying() { return false; }
        public boolean isStopped() { return true; }
    }
}
