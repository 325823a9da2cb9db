/*
 * Exercises EditAppGroupActivity from its two entry points and checks what each one hands back.
 * The first test walks home, expand icon, channel editor and create button to reach it, then
 * unbooks Sports and reads the group from the result intent. The second test opens it straight
 * from launchForEditAppGroup, books Sports and checks the group that GlobalDataCache stores after
 * the server answers. Both tests use loaded() to wait for the list. The two controller fields
 * exist so tearDown can destroy whichever screens a test built.
 */
package com.wellatro.news.ui.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.GroupChannelListEditActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;

/**
 * Editing an app group's channels. From the channel editor of the home group: the news server's
 * channels are listed, the group's own ones booked; unbooking one and finishing hands the group back
 * without it. From a group's header card (its id): a booked channel is saved with the group. No list
 * shows that card (only ContentListActivity gives a list its group, from a "group" extra that no code
 * puts), so the test opens the editor with the card's own call, launchForEditAppGroup(id, name).
 */
@RunWith(RobolectricTestRunner.class)
public class EditAppGroupActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    /**
     * Set only by the first test, which reaches the editor through the home screen; it stays null
     * in the second test.
     */
    private ActivityController<GroupChannelListEditActivity> editor;
    /**
     * The editor screen under test, kept so tearDown can destroy it after each test.
     */
    private ActivityController<EditAppGroupActivity> controller;

    @After
    public void tearDown() {
        // The group screen is destroyed before the channel editor that started it, and both are
        // null-checked because a test may leave either unset.
        if (controller != null) {
            controller.destroy();
        }
        if (editor != null) {
            editor.destroy();
        }
    }

    /**
     * Returns the group list once its adapter has rows, or after 60 idle rounds if it never fills.
     * It returns the list either way, so callers' count assertions report an empty list.
     */
    private static StickyListHeadersListView loaded(EditAppGroupActivity screen) throws InterruptedException {
        StickyListHeadersListView list = screen.findViewById(R.id.lsvGroupChannels);
        for (int i = 0; i < 60 && list.getAdapter().getCount() == 0; i++) {
            NewsServerRule.idle();
        }
        return list;
    }

    @Test
    public void anUnbookedChannelLeavesTheGroup() throws Exception {
        // the home group's channel editor, from the home's expand icon
        NewsServerRule.bindAudioPlayer();
        NewsServerRule.guestSignIn();
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        // A one-slot array lets the lambda below store the view it finds, since a captured local
        // must stay effectively final.
        View[] expand = new View[1];
        // await keeps polling until the expand icon both exists and is shown, and the found view
        // is then reused for the click.
        assertTrue(NewsServerRule.await(() -> (expand[0] = home.findViewById(R.id.imv_channel_expand)) != null && expand[0].isShown()));
        Views.click(expand[0]);
        // The channel editor is built from the intent that the expand click started on the home
        // screen.
        editor = Robolectric.buildActivity(GroupChannelListEditActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        Views.click(editor.get().findViewById(R.id.createChannelBtn));
        // The create button starts EditAppGroupActivity for a result, so its intent is read with
        // getNextStartedActivityForResult.
        controller = Robolectric.buildActivity(EditAppGroupActivity.class,
                shadowOf(editor.get()).getNextStartedActivityForResult().intent).setup();
        EditAppGroupActivity screen = controller.get();
        // The count check below relies on the wait inside loaded(), because the channels arrive
        // from the server asynchronously.
        StickyListHeadersListView list = loaded(screen);
        // the server's channels, all of them in the home group
        assertEquals(5, list.getAdapter().getCount());
        // Holds the status view of the row whose ChannelInfo2 is named Sports; the loop also
        // checks that every row starts as booked.
        View sports = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Views.row reads row i from the wrapped inner list, which holds the row views, while
            // getItem comes from the sticky list's adapter.
            View status = Views.row(list.getWrappedList(), i).findViewById(R.id.status);
            assertEquals(screen.getString(R.string.booked), ((TextView) status).getText().toString());
            if ("Sports".equals(((ChannelInfo2) list.getAdapter().getItem(i)).name)) {
                sports = status;
            }
        }
        // Clicking the status toggles the channel: its text moves from the booked string to the
        // book string.
        sports.performClick();
        assertEquals(screen.getString(R.string.book), ((TextView) sports).getText().toString());
        // The right button ends the edit, which finishes the screen with the edited group as its
        // result.
        Views.click(screen.findViewById(R.id.right_button));
        assertTrue(screen.isFinishing());
        // The group comes back under the "group" extra. Five channels minus the unbooked Sports
        // leaves 4, none of them named Sports.
        ChannelGroup back = (ChannelGroup) shadowOf(screen).getResultIntent().getSerializableExtra("group");
        assertEquals(4, back.channels.size());
        for (ChannelInfo2 c : back.channels) {
            assertNotEquals("Sports", c.name);
        }
    }

    @Test
    public void fromAGroupsHeaderCardTheGroupIsSaved() throws Exception {
        // guestSignIn returns an activity that serves as the caller from which
        // launchForEditAppGroup starts the screen.
        Activity caller = NewsServerRule.guestSignIn();
        // the Video group's header card: its one channel is Clips
        EditAppGroupActivity.launchForEditAppGroup(caller, "g184", "Video");
        controller = Robolectric.buildActivity(EditAppGroupActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        EditAppGroupActivity screen = controller.get();
        StickyListHeadersListView list = loaded(screen);
        // Row 1 must be Sports before it is clicked, so a different server order fails here rather
        // than booking the wrong channel.
        assertEquals("Sports", ((ChannelInfo2) list.getAdapter().getItem(1)).name);
        // Clicking an unbooked channel's status books it into the group.
        Views.row(list.getWrappedList(), 1).findViewById(R.id.status).performClick();
        Views.click(screen.findViewById(R.id.right_button));
        // Saving this group waits on the server, so the loop idles up to 60 rounds until the
        // screen finishes.
        for (int i = 0; i < 60 && !screen.isFinishing(); i++) {
            NewsServerRule.idle();
        }
        // finished on the server's answer; the local store holds the group's new channels
        assertTrue(screen.isFinishing());
        // The local store now holds 2 channels for g184: the one it had plus Sports, which was
        // appended at index 1.
        ChannelGroup video = GlobalDataCache.getInstance().getUserData().getGroup("g184");
        assertEquals(2, video.channels.size());
        assertEquals("Sports", video.channels.get(1).name);
    }
}
