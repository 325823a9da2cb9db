/*
 * Opens the ad channel's feed through NewsServerRule, loads every page of it, and checks each ad
 * template's card against the AdView it was bound to. It then follows the reports and monitor
 * calls those cards cause on the server. Every test calls openAdChannel first: it fills the screen
 * field that the gallery test later reads started activities from, and it returns the list the
 * assertions walk. idle() is the shared pump that lets server answers and looper work settle
 * between steps. events() flattens AdHandler's reports into strings such as view5003, so whole
 * sets can be compared.
 */
package com.wellatro.ad.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellatro.ad.ui.content.ad_picture_gallery.AdPictureGalleryActivity;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.SlideViewItem;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.newslist.NewsListView;
import com.wellatro.news.ui.widgets.IndicatorView;

import java.util.HashSet;
import java.util.Set;

import newsserver.AdHandler;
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
import unnamed.NewsListFragment;

/**
 * The ad channel's news list (newsserver.AdHandler: one ad card of each template) reaches the
 * channel's feed; each template's card view is drawn from its ad, the cards' impressions and a
 * tapped card's click are reported to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdCardsTest {
    /**
     * Supplies channelCardList, which opens the screen, and the await helpers used for every
     * server-side check.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * Set by openAdChannel, so it holds the right activity only after that call; the gallery test
     * reads its started activities.
     */
    private ContentListActivity screen;

    @Before
    public void setUp() throws Exception {
        // AdHandler's reports and monitor hits are reached statically, so they are cleared before
        // each test; otherwise the containsAll and contains checks could pass on an earlier test's
        // events.
        AdHandler.clear();
    }

    /**
     * Sleeps 100 ms of real time, then advances the main looper ten times by 300 ms, 3 s of looper
     * time in all, so that delayed messages run.
     */
    private static void idle() {
        try {
            // A real sleep comes first because worker threads run on real time: their results have
            // to be posted before the looper is idled.
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    /** The ad channel as its row on the Technology feed's card of channels opens it, the whole channel loaded. */
    private NewsListView openAdChannel() throws Exception {
        screen = news.channelCardList("Ads");
        idle();
        // The container holds the NewsListFragment once idle() has run the activity's fragment
        // transactions.
        NewsListFragment fragment = (NewsListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        NewsListView listView = (NewsListView) fragment.getListView();
        // Up to 50 rounds of idle(), about 5 s of real sleep and 150 s of looper time, waiting for
        // at least two adapter rows.
        for (int i = 0; i < 50 && listView.getAdapter().getCount() < 2; i++) {
            idle();
        }
        // the rest of the channel, as the list loads it when scrolled to its end
        for (int i = 0; i < 5 && !listView.getDataSource().isAllLoaded(); i++) {
            // At most five further pages are requested; isAllLoaded ends the loop early once the
            // data source has the last page.
            listView.getDataSource().loadMore();
            idle();
        }
        return listView;
    }

    @Test
    public void eachTemplateDrawsItsCardAndReportsReachTheServer() throws Exception {
        // The inner ListView, whose positions count its header rows; the adapter's indexes do not.
        ListView rows = openAdChannel().getRefreshableView();
        // Templates met, whether drawn as a card or expected empty; the end of the test wants 34
        // distinct ones.
        Set<Integer> drawn = new HashSet<Integer>();
        // Expected report keys, in the form events() builds, one for each card drawn as an
        // AdBaseCardView.
        Set<String> shown = new HashSet<String>();
        // List position of the template 3 card, which is tapped after the scroll; it stays -1 if
        // no such card is seen.
        int tapped = -1;
        // a screen at a time, as a scroll shows the rows, its reports sent before the next screen
        for (int top = rows.getHeaderViewsCount(); top < rows.getCount(); top = rows.getLastVisiblePosition() + 1) {
            Views.row(rows, top);
            for (int i = rows.getFirstVisiblePosition(); i <= rows.getLastVisiblePosition(); i++) {
                Object item = rows.getItemAtPosition(i);
                if (!(item instanceof CardItem) || !(((CardItem) item).data instanceof AdView)) {
                    continue;
                }
                AdView ad = (AdView) ((CardItem) item).data;
                // getChildAt takes an index among the children on screen, hence the subtraction of
                // the first visible position.
                View view = rows.getChildAt(i - rows.getFirstVisiblePosition());
                if (ad.getTemplate() == 9) {
                    // a content list keeps template 9's slot empty
                    assertTrue(!(view instanceof AdBaseCardView));
                    drawn.add(9);
                    continue;
                }
                if (ad.getTemplate() == 23) {
                    // the gif card's GifTextureView needs its native library, which the JVM lacks: the
                    // list keeps a placeholder in its slot
                    assertTrue(!(view instanceof AdBaseCardView));
                    drawn.add(23);
                    continue;
                }
                assertTrue("template " + ad.getTemplate() + " drew " + view, view instanceof AdBaseCardView);
                assertTrue("template " + ad.getTemplate(), Views.hasText(view, "Ad card " + ad.getTemplate()));
                drawn.add(ad.getTemplate());
                // Only cards drawn as ad views add a view report to wait for; templates 9 and 23
                // count in drawn but not in shown.
                shown.add("view" + ad.getAid());
                if (ad.getTemplate() == 3) {
                    tapped = i;
                }
            }
            // Waits for the requests this screen triggered before the next scroll, so each
            // screen's reports are sent before the next screen's.
            assertTrue(NewsServerRule.awaitRequests());
        }
        // 34 distinct templates, 9 and 23 included even though their slots hold no ad card.
        assertEquals(34, drawn.size());
        // the reports and the monitor calls go out one after the other on the request queue
        assertTrue(events().toString(), NewsServerRule.await(() -> events().containsAll(shown)));

        assertTrue(tapped >= 0);
        // Views.row fetches the row again at the recorded position, which may have scrolled off
        // screen, before the click.
        Views.row(rows, tapped).performClick();
        // The template 3 card is expected to carry aid 5003, so its click shows up as click5003 in
        // events().
        assertTrue("no click report", NewsServerRule.await(() -> events().contains("click5003")));
        // the shown and the tapped cards' monitor urls were called
        assertTrue(NewsServerRule.await(() -> AdHandler.monitorHits().contains("/ads/monitor?aid=5003&event=view")
                && AdHandler.monitorHits().contains("/ads/monitor?aid=5003&event=click")));
    }

    @Test
    public void theSlideAdWrapsToItsLastPictureWithItsDotLit() throws Exception {
        ListView rows = openAdChannel().getRefreshableView();
        // Walks the list by position and stops at the first template 19 ad.
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
            Object item = rows.getItemAtPosition(i);
            if (item instanceof CardItem && ((CardItem) item).data instanceof AdView
                    && ((AdView) ((CardItem) item).data).getTemplate() == 19) {
                View card = Views.row(rows, i);
                // a swipe back from the first of the three pictures lands on the padding page
                ((ViewPager) card.findViewById(R.id.ad_image_pager)).setCurrentItem(0);
                idle();
                // Index 2 is the last of the three pictures: going back from the first one wraps
                // to the end, with that dot lit.
                assertEquals(2, ((IndicatorView) card.findViewById(R.id.indicator)).getCurrentIndex());
                return;
            }
        }
        // Reached only when the loaded channel holds no template 19 card.
        throw new AssertionError("no slide ad in the channel");
    }

    /**
     * Joins each report's event with its aid, as in view5003; duplicate reports collapse into one
     * entry.
     */
    private static Set<String> events() {
        Set<String> events = new HashSet<String>();
        for (JsonObject report : AdHandler.reports()) {
            events.add(report.get("event").getAsString() + report.get("aid").getAsLong());
        }
        return events;
    }

    @Test
    public void galleryAdsOpenWithTheirPictures() throws Exception {
        NewsListView listView = openAdChannel();
        // The loop walks the adapter, whose index i is list position i plus the header count, as
        // the row lookup below adds.
        ListAdapter adapter = listView.getAdapter();
        ListView rows = listView.getRefreshableView();
        int opened = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (!(item instanceof CardItem) || !(((CardItem) item).data instanceof AdView)) {
                continue;
            }
            int template = ((AdView) ((CardItem) item).data).getTemplate();
            // Only templates 43 and 44 are checked here; the final count expects one card of each.
            if (template != 43 && template != 44) {
                continue;
            }
            Views.row(rows, rows.getHeaderViewsCount() + i).performClick();
            // The tap starts the gallery from screen, so the next started activity recorded on its
            // shadow is the gallery's intent.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(AdPictureGalleryActivity.class.getName(), intent.getComponent().getClassName());
            // The gallery is built from the recorded intent, so it gets exactly what the card
            // passed to it.
            AdPictureGalleryActivity gallery = Robolectric.buildActivity(AdPictureGalleryActivity.class, intent).setup().get();
            idle();
            assertEquals(3, ((RecyclerView) gallery.findViewById(R.id.recyclerGallery)).getAdapter().getItemCount());
            assertEquals("Picture 1 of ad " + template,
                    ((TextView) gallery.findViewById(R.id.describeTitle)).getText().toString());
            // the first picture comes from the server (160 px wide)
            SlideViewItem picture = Views.find(gallery.getWindow().getDecorView(), SlideViewItem.class);
            // Polls up to 30 rounds of idle() for the image's width, since the picture is
            // downloaded from the server.
            for (int k = 0; k < 30 && picture.getImageView().getSWidth() <= 0; k++) {
                idle();
            }
            assertEquals(160, picture.getImageView().getSWidth());
            // "details" opens the shown item's own landing page
            gallery.findViewById(R.id.clickUrl).performClick();
            Intent page = shadowOf(gallery).getNextStartedActivity();
            assertEquals("com.wellatro.news.ui.content.HipuWebViewActivity", page.getComponent().getClassName());
            // Landing paths join 50 with the template and -1: for template 43 the url must contain
            // /ads/landing/5043-1.html.
            assertTrue(page.getStringExtra("url").contains("/ads/landing/50" + template + "-1.html"));
            opened++;
        }
        // Exactly the two gallery cards, templates 43 and 44, must have opened.
        assertEquals(2, opened);
    }
}
