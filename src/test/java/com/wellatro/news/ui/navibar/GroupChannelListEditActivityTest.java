package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;

/**
 * The channel editor of a group, opened as the group page's "my channels" opens it (group_id,
 * group_from_id, channelid): the group's channels are listed in the grid after its own first entry;
 * opened from the home's strip, its edits show on the home's tabs and stay.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChannelListEditActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private static ChannelInfo2 channel(String id, String name) {
        ChannelInfo2 channel = new ChannelInfo2();
        channel.channelId = id;
        channel.fromId = id;
        channel.name = name;
        channel.type = "category";
        return channel;
    }

    /** The group of these channels in the user's data; the intent its "my channels" opens the editor with. */
    private static Intent group(String id, String name, ChannelInfo2... channels) {
        ChannelGroup group = new ChannelGroup();
        group.groupId = id;
        group.fromId = id;
        group.name = name;
        group.channels = new ArrayList<>(Arrays.asList(channels));
        GlobalDataCache.getInstance().getUserData().addGroup(group);
        return new Intent().putExtra("group_id", id).putExtra("group_from_id", id).putExtra("channelid", channels[0].channelId);
    }

    /** The home's tab titles after its own two (the recommended and the hot news). */
    private static List<String> tabs(NavibarHomeActivity home) {
        return Views.titles((ViewPager) home.findViewById(R.id.navi_pager), 2);
    }

    /** The grid's cell showing that name. */
    private static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.channelName);
            if (name.equals(title.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    private static void touch(View grid, int action, View at) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void editsShowOnTheHomeTabsAndStayAfterARestart() throws Exception {
        NewsServerRule.bindAudioPlayer();
        NewsServerRule.guestSignIn();
        ActivityController<NavibarHomeActivity> home = Robolectric.buildActivity(NavibarHomeActivity.class).setup();
        assertTrue(NewsServerRule.await(() -> tabs(home.get()).size() == 4));
        assertEquals(List.of("Technology", "Sports", "Food", "Travel"), tabs(home.get()));

        home.get().findViewById(R.id.imv_channel_expand).performClick();
        Intent edit = shadowOf(home.get()).getNextStartedActivity();
        GroupChannelListEditActivity editor = news.open(GroupChannelListEditActivity.class, edit);
        GridView more = editor.findViewById(R.id.add_channels_grid);
        // the channels offered are those the home lacks
        assertTrue(NewsServerRule.await(() -> more.getAdapter().getCount() == 1));
        assertEquals("Clips", ((ChannelInfo2) more.getAdapter().getItem(0)).name);

        // sort mode: remove Food, drag Travel before Technology
        editor.findViewById(R.id.sortBtn).performClick();
        GridView grid = editor.findViewById(R.id.channels_grid);
        cell(grid, "Food").findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_DOWN, cell(grid, "Travel"));
        touch(grid, MotionEvent.ACTION_MOVE, cell(grid, "Technology"));
        touch(grid, MotionEvent.ACTION_UP, cell(grid, "Technology"));
        // done, then add Clips
        editor.findViewById(R.id.sortBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        more.performItemClick(more.getChildAt(0), 0, 0);
        editor.onBackPressed();
        assertTrue(NewsServerRule.await(editor::isFinishing));
        // an added channel goes in at the grid's fifth place (after the home's own two tabs)
        List<String> edited = List.of("Travel", "Technology", "Clips", "Sports");
        assertTrue(NewsServerRule.await(() -> edited.equals(tabs(home.get()))));

        // a restart: the home again from the user data saved on disk, then as the server keeps them
        home.pause().stop().destroy();
        GlobalDataCache.getInstance().resetCache();
        ActivityController<NavibarHomeActivity> again = Robolectric.buildActivity(NavibarHomeActivity.class).setup();
        assertTrue(NewsServerRule.await(() -> edited.equals(tabs(again.get()))));
        again.pause().stop().destroy();
        NewsServerRule.guestSignIn();
        ActivityController<NavibarHomeActivity> fresh = Robolectric.buildActivity(NavibarHomeActivity.class).setup();
        assertTrue(NewsServerRule.await(() -> edited.equals(tabs(fresh.get()))));
        fresh.pause().stop().destroy();
    }

    @Test
    public void theLastChannelIsNotRemoved() throws Exception {
        NewsServerRule.guestSignIn();
        Intent intent = group("g_one", "One", channel("c_tech", "Technology"));
        GroupChannelListEditActivity editor = news.open(GroupChannelListEditActivity.class, intent);
        editor.findViewById(R.id.sortBtn).performClick();
        GridView grid = editor.findViewById(R.id.channels_grid);
        cell(grid, "Technology").findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals(editor.getString(R.string.group_choose_at_least_one_channel), toast.getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        // nothing changed: back just closes
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theGroupsChannelsAreListed() throws Exception {
        GlobalDataCache.getInstance().getAccount().userId = 1001;
        Intent intent = group("g_news", "News", channel("c_tech", "Technology"), channel("c_sport", "Sports"));

        GroupChannelListEditActivity editor = news.open(GroupChannelListEditActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = editor.findViewById(R.id.channels_grid);
        // the group's own "recommended" entry first, then its channels in order
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Technology", ((ChannelInfo2) grid.getAdapter().getItem(1)).name);
        assertEquals("Sports", ((ChannelInfo2) grid.getAdapter().getItem(2)).name);
    }
}
