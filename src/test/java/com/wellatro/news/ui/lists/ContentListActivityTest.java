package com.wellatro.news.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerRule;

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

    @Test
    public void aChannelCardOpensTheChannelsList() throws Exception {
        // the home's Technology feed, its card of channels to follow: the Local channel's row, which
        // the guest does not follow
        ContentListActivity list = news.channelCardList("Local");
        assertEquals(ContentListActivity.class.getName(), list.getIntent().getComponent().getClassName());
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
    public void withoutAChannelItCloses() {
        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, new Intent()).setup().get();
        assertTrue(list.isFinishing());
    }
}
