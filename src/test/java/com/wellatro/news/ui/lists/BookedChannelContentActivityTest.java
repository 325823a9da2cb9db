package com.wellatro.news.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.newslist.NewsListView;

import newsserver.NewsServerPerClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelInfo2;
import unnamed.NewsListFragment;

/**
 * A followed channel opens in BookedChannelContentActivity with the channel's news.
 */
@RunWith(RobolectricTestRunner.class)
public class BookedChannelContentActivityTest extends NewsServerPerClass {
    @Test
    public void aFollowedChannelShowsItsNews() throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelInfo2 channel = new ChannelInfo2();
        channel.channelId = "c_food";
        channel.name = "Food";
        BookedChannelContentActivity.launch(feed, channel, 1);
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(BookedChannelContentActivity.class.getName(), started.getComponent().getClassName());

        BookedChannelContentActivity screen = Robolectric.buildActivity(BookedChannelContentActivity.class, started).setup().get();
        NewsListFragment fragment = (NewsListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        NewsListView list = (NewsListView) fragment.getListView();
        for (int i = 0; i < 50 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
        assertEquals("Food", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
