/*
 * Checks that a bottom tab bar built on a live Robolectric activity fills its tab row when the
 * channel manager notifies its listeners. It then checks that once the activity is paused, stopped
 * and destroyed, the same bar keeps its old tab count. This holds even when a new group is
 * inserted into the cached user data and a second notification is sent.
 */
package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.wellatro.news.R;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.ChannelGroup;
import unnamed.ChannelManager;
import unnamed.GlobalDataCache;

/**
 * The bottom bar of groups follows the channel manager's updates while its screen lives, and no
 * more once the screen is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBottomTabViewTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void aDestroyedScreensBarTakesNoMoreUpdates() throws Exception {
        NewsServerRule.guestSignIn();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        HomeBottomTabView bar = new HomeBottomTabView(screen.get());
        screen.get().setContentView(bar);
        // The first notification fills the tab row from the signed-in guest's groups, and the
        // resulting child count becomes the baseline.
        ChannelManager.getInstance().notifyUpdateListeners();
        ViewGroup tabs = bar.findViewById(R.id.app_tab);
        int shown = tabs.getChildCount();
        assertTrue(shown > 0);

        screen.pause().stop().destroy();
        // a group more, as a created group is stored and announced
        ChannelGroup added = new ChannelGroup();
        added.groupId = "g_u1";
        added.fromId = "g_u1";
        added.name = "Weekend";
        GlobalDataCache.getInstance().getUserData().insertGroup(added, -1);
        ChannelManager.getInstance().notifyUpdateListeners();
        // The count must still equal the baseline: the destroyed screen's bar ignored the
        // notification, even though the user data now holds one more group.
        assertEquals(shown, tabs.getChildCount());
    }
}
