package com.wellatro.ad.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.ad.R;
import com.wellatro.ad.ui.content.ad_picture_gallery.AdPictureGalleryActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AdView;
import unnamed.CardItem;
import unnamed.ChannelInfo2;

/**
 * A picture-gallery ad (a template 43/44 card in the ad channel opens it with the ad): one page per
 * picture of the ad's items with the item's title under it; "details" opens the shown item's own landing page.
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

    @Test
    public void showsTheItemsAndOpensTheShownOnesPage() throws Exception {
        // the ad channel, as a channel link opens it (no screen of the app links it), and its gallery ad's card tapped
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelInfo2 channel = new ChannelInfo2();
        channel.channelId = "c_ads";
        channel.name = "Ads";
        ContentListActivity.launch(caller, channel, 1);
        ContentListActivity feed = news.open(ContentListActivity.class, shadowOf(caller).getNextStartedActivity());
        View[] card = {null};
        assertTrue("no gallery ad card", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            NewsListView list = Views.find(feed.getWindow().getDecorView(), NewsListView.class);
            ListView rows = list == null ? null : list.getRefreshableView();
            for (int i = 0; rows != null && i < rows.getCount() && card[0] == null; i++) {
                Object item = rows.getItemAtPosition(i);
                card[0] = item instanceof CardItem && ((CardItem) item).data instanceof AdView
                        && ((AdView) ((CardItem) item).data).getTemplate() == 43 ? Views.row(rows, i) : null;
            }
            return card[0] != null;
        }));
        Views.click(card[0]);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(AdPictureGalleryActivity.class.getName(), intent.getComponent().getClassName());

        AdPictureGalleryActivity gallery = Robolectric.buildActivity(AdPictureGalleryActivity.class, intent).setup().get();
        NewsServerRule.idle();

        assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.recyclerGallery)).getAdapter().getItemCount());
        assertEquals("Picture 1 of ad 43", ((TextView) gallery.findViewById(R.id.describeTitle)).getText().toString());

        gallery.findViewById(R.id.clickUrl).performClick();
        Intent page = shadowOf(gallery).getNextStartedActivity();
        assertEquals("com.wellatro.news.ui.content.HipuWebViewActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(base + "/ads/landing/5043-1.html"));
    }
}
