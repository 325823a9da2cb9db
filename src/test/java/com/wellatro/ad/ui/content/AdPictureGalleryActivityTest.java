package com.wellatro.ad.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.wellatro.ad.R;
import com.wellatro.ad.ui.content.ad_picture_gallery.AdPictureGalleryActivity;

import newsserver.NewsServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdView;
import unnamed.DeferredCallManager;

/**
 * A picture-gallery ad (templates 43/44 open it with the ad): one page per picture of the ad's
 * items with the item's title under it; "details" opens the shown item's own landing page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPictureGalleryActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://" + news.server().getAddress();
    }

    private JSONObject item(int i) throws Exception {
        return new JSONObject().put("click_type", 0).put("ads_title", "Picture " + i).put("ads_summary", "About " + i)
                .put("image", base + "/image/ad4301_" + i + ".png").put("url", base + "/ads/landing/4301-" + i + ".html");
    }

    @Test
    public void showsTheItemsAndOpensTheShownOnesPage() throws Exception {
        AdView ad = AdView.fromJson(new JSONObject().put("aid", 4301).put("tid", "t4301").put("adsfrom", "lingxi")
                .put("template", 43).put("title", "Sponsor pictures")
                .put("MultiClickType", new JSONArray().put(item(1)).put(item(2)).put(item(3))));
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        AdPictureGalleryActivity.launchActivity(card, ad);
        Intent intent = shadowOf(card).getNextStartedActivity();

        AdPictureGalleryActivity gallery = Robolectric.buildActivity(AdPictureGalleryActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && !DeferredCallManager.getInstance().isReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.recyclerGallery)).getAdapter().getItemCount());
        assertEquals("Picture 1", ((TextView) gallery.findViewById(R.id.describeTitle)).getText().toString());

        gallery.findViewById(R.id.clickUrl).performClick();
        Intent page = shadowOf(gallery).getNextStartedActivity();
        assertEquals("com.wellatro.news.ui.content.HipuWebViewActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(base + "/ads/landing/4301-1.html"));
    }
}
