/*
 * Tests the group channel editor against the rule's news server, opening it from two callers. From
 * the home's expand icon, it checks the two grids, then in sort mode removes a channel, drags one
 * and adds one, and leaves with back. It then checks the home's tabs and builds the home twice
 * more: after a cache reset, then after a new guest sign-in. From the app manager's group preview,
 * it checks that removing the only channel is refused with a toast. The helpers read tab titles,
 * find a grid cell by its shown name and dispatch centred touches.
 */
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
import com.wellatro.news.ui.app.APPManageActivity;
import com.wellatro.news.ui.app.AppPreviewActivity;

import java.util.ArrayList;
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

import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;

/**
 * The channel editor of a group, opened from the group's expand icon: from the home's, it lists the
 * group's own tabs, then its channels, and its edits show on the home's tabs and stay; from the
 * preview of a group of one channel (the app manager's Following), that channel is not removed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChannelListEditActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The home's tab titles after its own two (the recommended and the hot news). */
    private static List<String> tabs(NavibarHomeActivity home) {
        // Views.titles skips the pager's first two pages, so the lists compared below hold channel
        // titles only, while the editor's grid also holds those two tabs.
        return Views.titles((ViewPager) home.findViewById(R.id.navi_pager), 2);
    }

    /** The grid's cell showing that name. */
    private static View cell(GridView grid, String name) {
        // Only the grid's current children are searched, so a name with no laid-out cell ends in
        // the AssertionError below rather than a null.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.channelName);
            if (name.equals(title.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /**
     * Builds a one-pointer event at the centre of the target cell in the grid's coordinates, since
     * getLeft and getTop are relative to the parent; a cell at left 200 and width 100 is touched
     * at x 250.
     */
    private static void touch(View grid, int action, View at) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(e);
        // Each obtained event is recycled once dispatched, so every call takes a fresh one from
        // the pool.
        e.recycle();
    }

    @Test
    public void editsShowOnTheHomeTabsAndStayAfterARestart() throws Exception {
        // The audio player binding and the guest session are set up before the home is built, so
        // the home loads the tabs of that session.
        NewsServerRule.bindAudioPlayer();
        NewsServerRule.guestSignIn();
        ActivityController<NavibarHomeActivity> home = Robolectric.buildActivity(NavibarHomeActivity.class).setup();
        // Waits for all five channel tabs to come from the server before their order is compared.
        assertTrue(NewsServerRule.await(() -> tabs(home.get()).size() == 5));
        assertEquals(List.of("Technology", "Sports", "Food", "Travel", "Beijing"), tabs(home.get()));

        home.get().findViewById(R.id.imv_channel_expand).performClick();
        // The click only records the start, and the rule then builds the editor from that intent,
        // so the editor gets the extras the home sent.
        Intent edit = shadowOf(home.get()).getNextStartedActivity();
        GroupChannelListEditActivity editor = news.open(GroupChannelListEditActivity.class, edit);
        GridView more = editor.findViewById(R.id.add_channels_grid);
        // the channels offered are those the home lacks
        assertTrue(NewsServerRule.await(() -> more.getAdapter().getCount() == 1));
        assertEquals("Clips", ((ChannelInfo2) more.getAdapter().getItem(0)).name);

        GridView grid = editor.findViewById(R.id.channels_grid);
        // the group's own two tabs first, then its channels in order
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(((TextView) grid.getChildAt(i).findViewById(R.id.channelName)).getText().toString());
        }
        assertEquals(List.of("推荐", "Top stories", "Technology", "Sports", "Food", "Travel", "Beijing"), cells);
        // sort mode: remove Food, drag Travel before Technology
        editor.findViewById(R.id.sortBtn).performClick();
        cell(grid, "Food").findViewById(R.id.closeBtn).performClick();
        // A second of looper time lets any delayed work posted by the removal run before the drag
        // reads the cells' new positions.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Down on Travel, move over Technology, up there: the drag puts Travel in Technology's
        // place, which the expected order below depends on.
        touch(grid, MotionEvent.ACTION_DOWN, cell(grid, "Travel"));
        touch(grid, MotionEvent.ACTION_MOVE, cell(grid, "Technology"));
        touch(grid, MotionEvent.ACTION_UP, cell(grid, "Technology"));
        // done, then add Clips
        editor.findViewById(R.id.sortBtn).performClick();
        // Idling lets the exit from sort mode settle before Clips, the only offered cell, is
        // clicked at position 0.
        shadowOf(Looper.getMainLooper()).idle();
        more.performItemClick(more.getChildAt(0), 0, 0);
        // Back is what ends the editing, so the home's tabs are read only after the editor reports
        // finishing.
        editor.onBackPressed();
        assertTrue(NewsServerRule.await(editor::isFinishing));
        // an added channel goes in at the grid's fifth place (after the home's own two tabs)
        List<String> edited = List.of("Travel", "Technology", "Clips", "Sports", "Beijing");
        assertTrue(NewsServerRule.await(() -> edited.equals(tabs(home.get()))));

        // a restart: the home again from the user data saved on disk, then as the server keeps them
        home.pause().stop().destroy();
        // Resetting the cache drops the in-memory user data, so the second home can only get the
        // edited order from what was saved.
        GlobalDataCache.getInstance().resetCache();
        ActivityController<NavibarHomeActivity> again = Robolectric.buildActivity(NavibarHomeActivity.class).setup();
        assertTrue(NewsServerRule.await(() -> edited.equals(tabs(again.get()))));
        again.pause().stop().destroy();
        // A new guest sign-in loads the user data from the server again before the third home is
        // built.
        NewsServerRule.guestSignIn();
        ActivityController<NavibarHomeActivity> fresh = Robolectric.buildActivity(NavibarHomeActivity.class).setup();
        assertTrue(NewsServerRule.await(() -> edited.equals(tabs(fresh.get()))));
        fresh.pause().stop().destroy();
    }

    @Test
    public void theLastChannelIsNotRemoved() throws Exception {
        NewsServerRule.guestSignIn();
        // the app manager from the followed list's apps entrance
        APPManageActivity manager = news.openFrom(news.followedEntrance(R.id.yingyonghao), APPManageActivity.class);
        // the preview of the Following group (its one channel), whose expand icon opens the editor
        AppPreviewActivity preview = news.openFrom(NewsServerRule.appManagerTile(manager, 0), AppPreviewActivity.class);
        // A one-slot array lets the lambda keep the view it found, since captured locals must be
        // effectively final.
        View[] shown = new View[1];
        // The expand icon can exist before it is visible, so the wait needs it both non-null and
        // shown.
        assertTrue(NewsServerRule.await(() -> (shown[0] = preview.findViewById(R.id.imv_channel_expand)) != null && shown[0].isShown()));
        Views.click(shown[0]);
        GroupChannelListEditActivity editor = news.open(GroupChannelListEditActivity.class, shadowOf(preview).getNextStartedActivity());

        editor.findViewById(R.id.sortBtn).performClick();
        GridView grid = editor.findViewById(R.id.channels_grid);
        cell(grid, "We-media").findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The toast uses its own layout with the text in toastTxt, so the message is read from
        // that view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals(editor.getString(R.string.group_choose_at_least_one_channel), toast.getText().toString());
        // The count stays at two, so the refused removal left the grid unchanged.
        assertEquals(2, grid.getAdapter().getCount());
        // nothing changed: back just closes
        editor.onBackPressed();
        // Unlike the first test no wait is needed, since with nothing edited back finishes at
        // once.
        assertTrue(editor.isFinishing());
    }
}
