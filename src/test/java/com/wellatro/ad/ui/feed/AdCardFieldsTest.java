/*
 * Checks every feed ad template in TEMPLATES the same way. For each one it builds an AdView from
 * server-shaped JSON with aid 6000 plus the template, gets a card from CardViewPool with a fresh
 * ListView as parent and sets it as a bare activity's content. After idling the main looper it
 * walks the visible views, collecting their texts and image URLs. It then asserts the title, the
 * source (the headlines for template 8), at least one picture, and that every picture URL belongs
 * to this ad.
 */
package com.wellatro.ad.ui.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.image.YdNetworkImageView;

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

import java.util.ArrayList;
import java.util.List;

import unnamed.AdView;
import unnamed.CardItem;
import unnamed.CardViewPool;
import unnamed.PlaybackController;

/**
 * Each feed ad template the card pool maps, laid out as the feed's list lays it out, shows its
 * ad's fields: the title, the source, the ad's pictures, and template 8 its headlines. Not here:
 * template 23 (its gif view needs a native library the JVM lacks) and 70 (CardListBuilder never
 * puts it in a feed).
 */
@RunWith(RobolectricTestRunner.class)
public class AdCardFieldsTest {
    /**
     * Each entry yields its own aid, for example 203 gives 6203, so image URLs are expected to
     * start with base plus "/image/ad_6203". Every aid here has four digits, so no ad's prefix
     * matches another ad's URLs.
     */
    private static final int[] TEMPLATES = {3, 4, 5, 7, 8, 9, 10, 11, 13, 15, 19, 20, 21, 25, 26, 29, 30, 31, 33,
            39, 40, 41, 43, 44, 45, 46, 49, 56, 59, 203, 207, 221, 241};
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<Activity> feed;

    @Before
    public void setUp() throws Exception {
        // One bare activity hosts each card in turn and is destroyed in tearDown.
        feed = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        feed.destroy();
    }

    /**
     * A view that is not VISIBLE is skipped along with its whole subtree. The checks run in this
     * order, so a view matched as TextView or YdNetworkImageView is not descended into.
     */
    private static void collect(View view, List<String> texts, List<String> images) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof YdNetworkImageView) {
            images.add(((YdNetworkImageView) view).getImageUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, images);
            }
        }
    }

    @Test
    public void eachTemplateShowsItsAdsFields() throws Exception {
        String base = "http://" + news.server().getAddress();
        CardViewPool pool = new CardViewPool(new Stopped(), LayoutInflater.from(feed.get()));
        for (int template : TEMPLATES) {
            long aid = 6000 + template;
            // a feed ad as the server sends it (newsserver.AdHandler.feedAd), with the fields of
            // the multi-picture, headline and form templates
            JSONArray pictures = new JSONArray();
            // Template 8 gets two pictures and every other template gets four.
            for (int i = 1; i <= (template == 8 ? 2 : 4); i++) {
                pictures.put(base + "/image/ad_" + aid + "_" + i + ".png");
            }
            // expireTime is an hour from now, so the ad stays unexpired while the loop runs.
            JSONObject json = new JSONObject().put("aid", aid).put("tid", "t" + aid).put("adsfrom", "lingxi")
                    .put("template", template).put("title", "Title " + template).put("summary", "About " + template)
                    .put("source", "Sponsor").put("image", base + "/image/ad_" + aid + ".png").put("click_type", 0)
                    .put("url", base + "/ads/landing/" + aid + ".html").put("image_urls", pictures)
                    .put("iconUrl", base + "/image/ad_" + aid + "_icon.png").put("buttonName", "Join")
                    .put("multi_headlines", new JSONArray().put("Headline 1").put("Headline 2").put("Headline 3"))
                    .put("expireTime", System.currentTimeMillis() + 3600 * 1000);
            AdView ad = AdView.fromJson(json);

            // A null convertView makes the pool build a fresh card for every template instead of
            // recycling the previous one.
            View card = pool.getView(new CardItem(CardItem.CardType.fromTemplate(template), ad), 0, null,
                    new ListView(feed.get()), false);
            feed.get().setContentView(card);
            // Lets posted binding and layout work finish before the views are read.
            shadowOf(Looper.getMainLooper()).idle();

            List<String> texts = new ArrayList<String>();
            List<String> images = new ArrayList<String>();
            collect(card, texts, images);
            // The failure message lists everything that was collected, so a failing template shows
            // what it did show.
            String shown = "template " + template + ": " + texts + " " + images;
            assertTrue(shown, texts.contains("Title " + template));
            if (template == 8) {
                // the headline card names no source
                assertTrue(shown, texts.contains("Headline 1") && texts.contains("Headline 3"));
            } else {
                assertTrue(shown, texts.contains("Sponsor"));
            }
            assertFalse(shown, images.isEmpty());
            for (String image : images) {
                // The null check covers an image view that was never given a URL.
                assertTrue(shown, image != null && image.startsWith(base + "/image/ad_" + aid));
            }
        }
    }

    /** The feed list at rest: cards bind their pictures. */
    static class Stopped implements PlaybackController {
        public void onProgress(int videoId, long position) {}
        public void onAdChanged(AdView ad) {}
        public boolean isPlaying() { return false; }
        public boolean isStopped() { return true; }
    }
}
