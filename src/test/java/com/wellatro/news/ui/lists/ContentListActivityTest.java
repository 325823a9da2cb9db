package com.wellatro.news.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.wellatro.news.ui.newslist.NewsListView;

import unnamed.ChannelInfo2;
import unnamed.NewsListFragment;

@RunWith(RobolectricTestRunner.class)
public class ContentListActivityTest extends NewsServerPerClass {
    @Test
    public void aChannelCardOpensTheChannelsList() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelInfo2 channel = new ChannelInfo2();
        channel.channelId = "c_tech";
        channel.name = "Technology";

        assertTrue(ContentListActivity.launch(feed, channel, 1));
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(ContentListActivity.class.getName(), started.getComponent().getClassName());

        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, started).setup().get();
        awaitAnswers();
        assertEquals("Technology", ((TextView) list.findViewById(R.id.txv_title)).getText().toString());
        assertEquals("c_tech", list.channel.channelId);
        // The channel's news come from the news server into the list.
        NewsListFragment fragment = (NewsListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        NewsListView listView = (NewsListView) fragment.getListView();
        for (int i = 0; i < 50 && listView.getAdapter().getCount() == 0; i++) {
            awaitAnswers();
        }
        assertTrue(listView.getAdapter().getCount() > 0);
    }

    @Test
    public void aWeMediaChannelShowsItsAccountHeader() {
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
        awaitAnswers();
        TextView title = (TextView) list.findViewById(R.id.txv_header_title);
        assertEquals("Demo Kitchen", title.getText().toString());
        assertEquals("Quick recipes", ((TextView) list.findViewById(R.id.txv_header_summary)).getText().toString());
    }

    @Test
    public void aPushedChannelOpensItsList() {
        Intent pushed = ContentListActivity.generateLaunchIntentForPushChannel(
                org.robolectric.RuntimeEnvironment.getApplication(), "c_sport", "Sports");
        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, pushed).setup().get();
        awaitAnswers();
        assertEquals(26, list.getSourceType());
        assertEquals("Sports", ((TextView) list.findViewById(R.id.txv_title)).getText().toString());
    }

    @Test
    public void withoutAChannelItCloses() {
        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, new Intent()).setup().get();
        assertTrue(list.isFinishing());
    }
}
