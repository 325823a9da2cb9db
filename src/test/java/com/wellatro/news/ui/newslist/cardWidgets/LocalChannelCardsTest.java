/*
 * Opens the Local channel from a channel card list served by the test news server. It waits until
 * the feed holds at least three rows and then checks the two special cards. A services entry
 * starts the web page with the stored document's url. The promotion starts its booked channel's
 * page and records the document and channel to force. Dismissing the promotion through its popup
 * leaves only the services card. Before each lookup, shown lays the ListView out at a fixed size
 * so that the cards exist as child views.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.lists.BookedChannelContentActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NewsListFragment;

/**
 * The Local channel's answer (newsserver.FeedHandler) holds a local services card (card58, parsed
 * as ColumnGrid) and a promoted channel (channel_promotion, parsed as DocCard): the feed draws them
 * as Local58CardView and ChannelRecommendCardView; an entry opens its page, the promotion its
 * channel.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalChannelCardsTest {
    /**
     * Gives the test its server; the assertions read the server's store and port back to build the
     * values they expect.
     */
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The card of this class on the list, laid out on a screen tall enough for the whole channel. */
    private static <T> T shown(NewsListView listView, Class<T> card) {
        // A ListView builds its row views only when it is laid out, so the measure and layout
        // below must come before the search.
        ListView list = Views.find(listView, ListView.class);
        // At an exact 480 by 2000 every row of the channel fits, so a card further down is still
        // built as a child and can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return Views.find(list, card);
    }

    @Test
    public void localAndChannelCardsShowAndOpen() throws Exception {
        // the channel's row on the Technology feed's card of channels to follow opens it
        ContentListActivity list = news.channelCardList("Local");
        NewsListView listView = (NewsListView) ((NewsListFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).getListView();
        // Each poll advances the main looper by 300 ms so that queued server responses reach the
        // adapter; polling stops once three rows are in.
        assertTrue(NewsServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            return listView.getAdapter().getCount() >= 3;
        }));
        assertEquals("Local", ((TextView) list.findViewById(R.id.txv_title)).getText().toString());
        assertEquals("c_local", list.channel.channelId);
        Local58CardView services = shown(listView, Local58CardView.class);
        assertTrue(Views.hasText(services, "Technology") && Views.hasText(services, "Travel"));
        services.findViewById(R.id.item2).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(HipuWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(news.server().getStore().findDoc("doc011").get("url").getAsString()
                .replace("{server}", "http://127.0.0.1:" + news.server().getPort()), page.getStringExtra("url"));

        // Laid out again, because the click may have changed the rows.
        ChannelRecommendCardView promotion = shown(listView, ChannelRecommendCardView.class);
        String title = news.server().getStore().findDoc("doc011").get("title").getAsString();
        assertTrue(Views.hasText(promotion, title) && Views.hasText(promotion, "Food"));
        promotion.performClick();
        Intent food = shadowOf(list).getNextStartedActivity();
        // the guest follows Food: its booked channel's page
        assertEquals(BookedChannelContentActivity.class.getName(), food.getComponent().getClassName());
        // The promotion's click leaves the promoted document and its channel on the application
        // object.
        assertEquals("doc011", HipuApplication.getInstance().mForceDocId);
        assertEquals("c_food", HipuApplication.getInstance().mForceDocIdInChannelId);

        // its X asks why; the answer takes the promotion off the list
        promotion.findViewById(R.id.btnToggle).performClick();
        // The reason popup is the latest popup window, and its OK button sends the answer.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnOK).performClick();
        // One second of main looper time lets the removal reach the adapter before the list is
        // laid out again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(shown(listView, ChannelRecommendCardView.class));
        // Only the promotion goes; the services card stays with its entries.
        assertTrue(Views.hasText(shown(listView, Local58CardView.class), "Travel"));
    }
}
