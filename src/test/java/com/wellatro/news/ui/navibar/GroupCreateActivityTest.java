/*
 * Tests the group creation screen, reached from the app adding page that
 * AddAppActivityTest.addAppPage builds. open starts the screen for a result by clicking
 * create_interest_folder. finish types a name, taps the right button and returns the latest
 * toast's text through toast. One test picks a channel, saves, and reads the kept group back from
 * GlobalDataCache's user data; another edits group g90. The last checks each refusal shown as a
 * toast, and that a server failure leaves the screen open.
 */
package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.app.AddAppActivity;
import com.wellatro.news.ui.app.AddAppActivityTest;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;

/**
 * Creating a channel group, opened as the app adding page opens it (for a result): a followed
 * channel is picked and a name typed; the news server creates the group, it is kept in the local
 * store and the page closes with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The page as the app adding page's "create a folder" opens it (for a result). */
    private GroupCreateActivity open() throws Exception {
        AddAppActivity caller = AddAppActivityTest.addAppPage(news);
        Views.click(caller.findViewById(R.id.create_interest_folder));
        // Opened for a result, so the screen can hand its result code back to the caller.
        GroupCreateActivity screen = news.open(GroupCreateActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
        NewsServerRule.idle();
        return screen;
    }

    /**
     * Gives back the latest toast's text, so each refusal is observed as its message.
     */
    private static String finish(GroupCreateActivity screen, String name) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.groupNameTv)).setText(name);
        Views.click(screen.findViewById(R.id.right_button));
        NewsServerRule.idle();
        return toast();
    }

    private static String toast() {
        // Toasts here show their text in their own layout, so the text is read from its
        // R.id.toastTxt view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString();
    }

    @Test
    public void aGroupOfPickedChannelsIsCreated() throws Exception {
        GroupCreateActivity screen = open();
        ListView list = screen.findViewById(R.id.listview);
        // the header "select from booked channels", then the home group's channels
        assertEquals("Technology", ((ChannelInfo2) list.getAdapter().getItem(1)).name);
        Views.tap(list, 1);
        // the picked channel, then the search chip
        GridView selected = screen.findViewById(R.id.gdv_selected_channel);
        // Two items: the picked channel, then the search chip after it.
        assertEquals(2, selected.getAdapter().getCount());
        assertEquals("Technology", ((ChannelInfo2) selected.getAdapter().getItem(0)).name);
        ((EditText) screen.findViewById(R.id.groupNameTv)).setText("Weekend");
        Views.click(screen.findViewById(R.id.right_button));
        // Saving goes through the server asynchronously, so the loop idles up to 60 times until
        // the screen finishes.
        for (int i = 0; i < 60 && !screen.isFinishing(); i++) {
            NewsServerRule.idle();
        }
        assertTrue(screen.isFinishing());
        // The result code the screen sets is expected to equal the caller's own request code
        // constant.
        assertEquals(AddAppActivity.REQUEST_CODE_CREATE_GROUP, shadowOf(screen).getResultCode());
        ChannelGroup kept = null;
        // Scans every kept group; if several were named "Weekend", the last one would be checked.
        for (ChannelGroup g : GlobalDataCache.getInstance().getUserData().getGroups()) {
            if ("Weekend".equals(g.name)) kept = g;
        }
        assertNotNull(kept);
        assertEquals("Technology", kept.channels.get(0).name);
    }

    @Test
    public void anEditedGroupIsSaved() throws Exception {
        AddAppActivity caller = AddAppActivityTest.addAppPage(news);
        GroupCreateActivity.launchForEdit(caller, GlobalDataCache.getInstance().getUserData().getGroup("g90"));
        // launchForEdit starts an ordinary activity, so the intent comes from
        // getNextStartedActivity, not the for-result variant.
        GroupCreateActivity screen = news.open(GroupCreateActivity.class, shadowOf(caller).getNextStartedActivity());
        NewsServerRule.idle();
        // a new name and, of the group's channels, Technology alone
        Views.tap((ListView) screen.findViewById(R.id.listview), 1);
        ((EditText) screen.findViewById(R.id.groupNameTv)).setText("Weekend");
        Views.click(screen.findViewById(R.id.right_button));
        assertTrue(NewsServerRule.await(screen::isFinishing));
        // The loading animation must be hidden once the save completes.
        assertEquals(View.GONE, screen.findViewById(R.id.loadingAnimation).getVisibility());
        ChannelGroup kept = GlobalDataCache.getInstance().getUserData().getGroup("g90");
        assertEquals("Weekend", kept.name);
        // Exactly one channel remains, so the group's other channels were dropped rather than only
        // the name being changed.
        assertEquals(1, kept.channels.size());
        assertEquals("Technology", kept.channels.get(0).name);
    }

    @Test
    public void aGroupIsRefusedWithoutANewNameOrAChannelAndKeptOpenWhenTheServerFails() throws Exception {
        GroupCreateActivity screen = open();
        // A name made only of spaces counts as empty. The name is checked before any channel is
        // picked, so the name warning comes first.
        assertEquals(screen.getString(R.string.channel_group_name_empty_warning), finish(screen, "  "));
        // the home group's name is taken
        assertEquals(screen.getString(R.string.channel_group_duplicated_name), finish(screen, "新闻资讯"));
        // Once the name is acceptable, having no channel picked gives the channel warning.
        assertEquals(screen.getString(R.string.channel_empty_warning), finish(screen, "Weekend"));
        ListView list = screen.findViewById(R.id.listview);
        Views.tap(list, 1);
        // Stopping the server after a channel is picked makes the next save fail on the network.
        news.server().stop();
        String failed = screen.getString(R.string.communication_error);
        finish(screen, "Weekend");
        // Idles up to 60 times until the communication error toast shows, since the failure
        // arrives asynchronously.
        for (int i = 0; i < 60 && !failed.equals(toast()); i++) {
            NewsServerRule.idle();
        }
        assertEquals(failed, toast());
        // After the failure the screen stays open with its loading animation hidden, so the user
        // can save again.
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.loadingAnimation).getVisibility());
    }
}
