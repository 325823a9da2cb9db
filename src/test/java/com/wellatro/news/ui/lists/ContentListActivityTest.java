package com.wellatro.news.ui.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.tinker.HipuTinkerApplication;

import newsserver.NewsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.wellatro.news.ui.newslist.NewsListView;

import unnamed.ChannelInfo2;
import unnamed.NewsListFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = HipuTinkerApplication.class)
public class ContentListActivityTest {
    private static NewsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("news.server", server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("news.server");
    }

    private static void idle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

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
        idle();
        assertEquals("Technology", ((TextView) list.findViewById(R.id.txv_title)).getText().toString());
        assertEquals("c_tech", list.channel.channelId);
        // The channel's news come from the news server into the list.
        NewsListFragment fragment = (NewsListFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        NewsListView listView = (NewsListView) fragment.getListView();
        for (int i = 0; i < 50 && listView.getAdapter().getCount() == 0; i++) {
            idle();
        }
        assertTrue(listView.getAdapter().getCount() > 0);
    }

    @Test
    public void withoutAChannelItCloses() {
        ContentListActivity list = Robolectric.buildActivity(ContentListActivity.class, new Intent()).setup().get();
        assertTrue(list.isFinishing());
    }
}
