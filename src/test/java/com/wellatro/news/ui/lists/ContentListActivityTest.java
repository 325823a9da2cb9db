package com.wellatro.news.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.cardWidgets.CardSearchChannelView;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.wellatro.news.ui.newslist.NewsListView;

import unnamed.ChannelInfo2;
import unnamed.NewsListFragment;

@RunWith(RobolectricTestRunner.class)
public class ContentListActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** Runs the looper a while and draws the home as a frame does (a pager's scroll to a clicked tab ends there). */
    private static void settle(NavibarHomeActivity home) throws InterruptedException {
        NewsServerRule.idle();
        View decor = home.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aChannelCardOpensTheChannelsList() throws Exception {
        // the home's Technology feed, its card of channels to follow: the Local channel's row, which
        // the guest does not follow
        NewsServerRule.bindAudioPlayer();
        NewsServerRule.guestSignIn();
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        settle(home);
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.navi_tabs)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (Views.hasText(strip.getChildAt(i), "Technology")) {
                Views.click(strip.getChildAt(i));
            }
        }
        View[] card = new View[1];
        assertTrue(NewsServerRule.await(() -> {
            settle(home);
            for (NewsListView feed : Views.findAll(home.getWindow().getDecorView(), NewsListView.class)) {
                ListView rows = feed.getRefreshableView();
                for (int i = 0; "c_tech".equals(feed.getChannelId()) && card[0] == null && i < rows.getAdapter().getCount(); i++) {
                    CardSearchChannelView channel = Views.find(Views.row(rows, i), CardSearchChannelView.class);
                    card[0] = channel != null && Views.hasText(channel, "Local") ? channel : null;
                }
            }
            return card[0] != null;
        }));
        Views.click(card[0]);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), started.getComponent().getClassName());

        ContentListActivity list = news.open(ContentListActivity.class, started);
        NewsServerRule.awaitRequests();
        assertEquals("Local", ((TextView) list.findViewById(R.id.txv_title)).getText().toString());
        assertEquals("c_local", list.channel.channelId);
        // The channel's news come from the news server into the list.
        NewsListFragment fragment = (NewsListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        NewsListView listView = (NewsListView) fragment.getListView();
        for (int i = 0; i < 50 && listView.getAdapter().getCount() == 0; i++) {
            NewsServerRule.awaitRequests();
        }
        assertTrue(listView.getAdapter().getCount() > 0);
    }

    @Test
    public void aWeMediaChannelShowsItsAccountHeader() throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelInfo2 media = new ChannelInfo2();
        media.channelId = "m_demo1";
        media.fromId = "m_demo1";
        media.name = "Demo Kitchen";
        media.type = "media";
        media.summary = "Quick recipes";
        assertTrue(ContentListActivity.launch(feed, media, 1));

        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        NewsServerRule.awaitRequests();
        TextView title = (TextView) list.findViewById(R.id.txv_header_title);
        assertEquals("Demo Kitchen", title.getText().toString());
        assertEquals("Quick recipes", ((TextView) list.findViewById(R.id.txv_header_summary)).getText().toString());
    }

    @Test
    public void aPushedChannelOpensItsList() throws Exception {
        Intent pushed = ContentListActivity.generateLaunchIntentForPushChannel(
                org.robolectric.RuntimeEnvironment.getApplication(), "c_sport", "Sports");
        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, pushed).setup().get();
        NewsServerRule.awaitRequests();
        assertEquals(26, list.getSourceType());
        assertEquals("Sports", ((TextView) list.findViewById(R.id.txv_title)).getText().toString());
    }

    @Test
    public void withoutAChannelItCloses() {
        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, new Intent()).setup().get();
        assertTrue(list.isFinishing());
    }
}
