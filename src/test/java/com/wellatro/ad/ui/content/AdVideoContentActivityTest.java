/*
 * Opens the Ads channel list through the rule and polls its adapter for a card whose AdView has
 * template 7, then taps that row. From the resulting intent it opens AdVideoContentActivity and
 * checks the title, the button text, the shared player's data source, the web view's URL, a click
 * report for aid 5007 and the intent that "see details" starts. setUp registers the ad's video on
 * the server, releases the shared player and clears the reports.
 */
package com.wellatro.ad.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellatro.ad.R;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import newsserver.AdHandler;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import unnamed.AdView;
import unnamed.CardItem;
import unnamed.NewsListFragment;
import unnamed.VideoPlayerManager;

/**
 * A video ad's page, opened by a tap on the ad channel's template 7 card (video type 1): its video
 * plays at the top, its landing page loads under it, the click is reported, and "see details"
 * opens the landing page in the app's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class AdVideoContentActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private String base;

    @Before
    public void setUp() throws Exception {
        base = "http://" + news.server().getAddress();
        // Serves the ad's video from the rule's server, so the player's data source can be checked
        // against base.
        news.playable("/media/ad_5007.mp4", 15000);
        // VideoPlayerManager is shared across tests, so it starts released and the player read
        // later belongs to this test.
        VideoPlayerManager.getInstance().onRelease();
        AdHandler.clear();
    }

    /**
     * Twenty rounds of main-looper idling with a 20 ms sleep each, roughly 400 ms, give background
     * work time to post its results back to the main thread.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theAdsVideoPlaysAboveItsLandingPage() throws Exception {
        // the ad channel as its row on the Technology feed's card of channels opens it
        ContentListActivity screen = news.channelCardList("Ads");
        NewsListView listView = (NewsListView) ((NewsListFragment) screen.getSupportFragmentManager()
                .findFragmentById(com.wellatro.news.R.id.fragment_container)).getListView();
        ListAdapter adapter = listView.getAdapter();
        int row = -1;
        // Up to 50 idle rounds while the list loads. The inner loop does not stop at a match, so
        // if several template 7 rows exist the last one wins.
        for (int k = 0; k < 50 && row < 0; k++) {
            idle();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof CardItem && ((CardItem) item).data instanceof AdView
                        && ((AdView) ((CardItem) item).data).getTemplate() == 7) {
                    row = i;
                }
            }
        }
        ListView rows = listView.getRefreshableView();
        // ListView positions count the header views, so with one header, adapter row 3 is tapped
        // at position 4.
        Views.tap(rows, rows.getHeaderViewsCount() + row);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdVideoContentActivity.class.getName(), intent.getComponent().getClassName());

        AdVideoContentActivity page = news.open(AdVideoContentActivity.class, intent);
        idle();

        assertEquals("Ad card 7", ((TextView) page.findViewById(R.id.video_content_title)).getText().toString());
        assertEquals("See more", ((TextView) page.findViewById(R.id.see_details)).getText().toString());
        // The shared player is cast to AndroidMediaPlayer to read the URL it was given to play.
        assertEquals(base + "/media/ad_5007.mp4",
                ((AndroidMediaPlayer) VideoPlayerManager.getInstance().getPlayer()).getDataSource());
        WebView landing = page.findViewById(R.id.webView);
        assertTrue(shadowOf(landing).getLastLoadedUrl().startsWith(base + "/ads/landing/5007.html"));
        // The condition scans every report for aid 5007 with event "click", and await retries it
        // until it holds or gives up.
        assertTrue("no click report", NewsServerRule.await(() -> {
            for (JsonObject report : AdHandler.reports()) {
                if (report.get("aid").getAsLong() == 5007 && "click".equals(report.get("event").getAsString())) {
                    return true;
                }
            }
            return false;
        }));

        // "See details" is expected to open the same landing page that the embedded web view
        // loaded.
        page.findViewById(R.id.see_details).performClick();
        Intent details = shadowOf(page).getNextStartedActivity();
        assertEquals("com.wellatro.news.ui.content.HipuWebViewActivity", details.getComponent().getClassName());
        assertTrue(details.getStringExtra("url").startsWith(base + "/ads/landing/5007.html"));
    }
}
