package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.wellatro.news.R;

import java.util.ArrayList;

import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;

/**
 * The channel editor of a group, opened as the group page's "my channels" opens it (group_id,
 * group_from_id, channelid): the group's channels are listed in the grid after its own first entry.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChannelListEditActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<GroupChannelListEditActivity> controller;
    private long userId;

    @Before
    public void setUp() throws Exception {
        userId = GlobalDataCache.getInstance().getAccount().userId;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        GlobalDataCache.getInstance().getAccount().userId = userId;
    }

    private static ChannelInfo2 channel(String id, String name) {
        ChannelInfo2 channel = new ChannelInfo2();
        channel.channelId = id;
        channel.fromId = id;
        channel.name = name;
        channel.type = "category";
        return channel;
    }

    @Test
    public void theGroupsChannelsAreListed() throws Exception {
        ChannelGroup group = new ChannelGroup();
        group.groupId = "g_news";
        group.fromId = "g_news";
        group.name = "News";
        group.channels = new ArrayList<>();
        group.channels.add(channel("c_tech", "Technology"));
        group.channels.add(channel("c_sport", "Sports"));
        GlobalDataCache.getInstance().getAccount().userId = 1001;
        GlobalDataCache.getInstance().getUserData().addGroup(group);

        Intent intent = new Intent().putExtra("group_id", "g_news").putExtra("group_from_id", "g_news").putExtra("channelid", "c_tech");
        controller = Robolectric.buildActivity(GroupChannelListEditActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = controller.get().findViewById(R.id.channels_grid);
        // the group's own "recommended" entry first, then its channels in order
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Technology", ((ChannelInfo2) grid.getAdapter().getItem(1)).name);
        assertEquals("Sports", ((ChannelInfo2) grid.getAdapter().getItem(2)).name);
    }
}
