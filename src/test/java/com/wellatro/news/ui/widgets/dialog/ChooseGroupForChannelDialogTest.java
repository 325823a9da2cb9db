/*
 * Follows a channel from an article in the video group and checks the group picker. The test signs
 * in as a guest through GuestLoginHelper, waits for the group wellatro_hao, opens the home,
 * switches to the second bottom tab and waits for the g184 feed to hold news. It opens that feed's
 * first article, finds the ChannelSubscribeHolder under it, taps subscribe and drives
 * ChooseGroupForChannelDialog. channels reads a group's channel names from GlobalDataCache's user
 * data; the test checks them before and after the choice, and again after a new guest sign-in
 * reloads them from the server.
 */
package com.wellatro.news.ui.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.newslist.NewsListView;

import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AdDaoProvider;
import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.ChannelSubscribeHolder;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;

/**
 * Following an article's channel outside the home group: the channel row under an article read in
 * the video group follows the channel there and asks for the group to keep it in; the group
 * picked holds it, on the server too.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseGroupForChannelDialogTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * A missing group or a null channel list gives an empty list, so such a group reads as "does
     * not contain" rather than failing.
     */
    private static List<String> channels(String groupId) {
        List<String> names = new ArrayList<>();
        ChannelGroup group = GlobalDataCache.getInstance().getUserData().findGroup(groupId);
        if (group != null && group.channels != null) {
            for (ChannelInfo2 c : group.channels) {
                names.add(c.name);
            }
        }
        return names;
    }

    /** The list's row on screen that shows this text. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Views.hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void aChannelFollowedUnderAnArticleGoesToThePickedGroup() throws Exception {
        AdDaoProvider.openDatabase();
        NewsServerRule.bindAudioPlayer();
        new GuestLoginHelper(news.open(Activity.class, null)).startGuestLogin(false);
        // The picker's checks rely on this group, so the home opens only after the guest login has
        // loaded it.
        assertTrue(NewsServerRule.await(() -> GlobalDataCache.getInstance().getUserData().findGroup("wellatro_hao") != null));
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, null);
        // Ten idle rounds let the home's startup work run before the tab click.
        for (int i = 0; i < 10; i++) {
            NewsServerRule.idle();
        }
        // the video tab, then the first article of its own first tab
        ((ViewGroup) home.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab)).getChildAt(1).performClick();
        NewsListView[] feed = new NewsListView[1];
        assertTrue("the video group's feed shows no news", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            View decor = home.getWindow().getDecorView();
            // Each poll draws the whole window into a bitmap the size of the decor view before
            // searching it for feeds.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            for (NewsListView list : Views.findAll(decor, NewsListView.class)) {
                // The feed kept is the one with channel id g184 and at least one loaded item.
                if ("g184".equals(list.getChannelId()) && list.getDataSource() != null && !list.getDataSource().getItems().isEmpty()) {
                    feed[0] = list;
                }
            }
            return feed[0] != null;
        }));
        // Clicks the attached row that shows the first item's title; row throws if that row is not
        // on screen.
        Views.click(row(feed[0].getRefreshableView(), feed[0].getDataSource().getItems().get(0).title));
        NewsActivity article = news.open(NewsActivity.class, shadowOf(home).getNextStartedActivity());
        ChannelSubscribeHolder[] row = new ChannelSubscribeHolder[1];
        assertTrue("no channel row under the article", NewsServerRule.await(() -> {
            NewsServerRule.idle();
            RecyclerView list = article.mContentView.getNewsContentView().getRecyclerView();
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                if (list.findViewHolderForAdapterPosition(i) instanceof ChannelSubscribeHolder) {
                    row[0] = (ChannelSubscribeHolder) list.findViewHolderForAdapterPosition(i);
                }
            }
            return row[0] != null;
        }));
        assertEquals("Technology", row[0].nameView.getText().toString());
        assertFalse(channels("g184").contains("Technology"));

        // Subscribing follows the channel in g184 at once, as the check after the picker appears
        // shows, and then opens the picker.
        row[0].subscribeButton.performClick();
        assertTrue(NewsServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof ChooseGroupForChannelDialog));
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(channels("g184").contains("Technology"));
        assertEquals("Cancel", ((TextView) chooser.findViewById(R.id.txv_left_btn)).getText().toString());
        assertEquals("OK", ((TextView) chooser.findViewById(R.id.txv_right_btn)).getText().toString());
        // the create-group row and the other groups; none is chosen yet, so OK keeps it open
        ListView groups = chooser.findViewById(R.id.groups);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.getChildCount(); i++) {
            names.add(((TextView) groups.getChildAt(i).findViewById(R.id.group_name)).getText().toString());
        }
        // The create row comes first, followed by the user's other groups; g184 is not offered.
        assertEquals(List.of("Create a group", "新闻资讯", "Following"), names);
        // the first row opens the dialog that names a new group
        Views.click(row(groups, "Create a group"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateChannelGroupDialog);
        // Dismissing the naming dialog returns to the picker, where OK with nothing chosen leaves
        // it showing.
        ShadowDialog.getLatestDialog().dismiss();
        chooser.findViewById(R.id.txv_right_btn).performClick();
        assertTrue(chooser.isShowing());

        Views.click(row(groups, "Following"));
        NewsServerRule.idle();
        // btnSelected marks the chosen row.
        assertEquals(View.VISIBLE, row(groups, "Following").findViewById(R.id.btnSelected).getVisibility());
        chooser.findViewById(R.id.txv_right_btn).performClick();
        assertFalse(chooser.isShowing());
        // Choosing Following moves the channel into wellatro_hao and out of g184, so that row
        // stands for wellatro_hao.
        assertTrue(channels("wellatro_hao").contains("Technology"));
        assertFalse(channels("g184").contains("Technology"));

        // as the server keeps the groups: once the group update is answered, the guest signs in
        // again on this device, and the home fetches the user's channels
        assertTrue(NewsServerRule.awaitRequests());
        NewsServerRule.guestSignIn();
        news.open(NavibarHomeActivity.class, null);
        // The channels are awaited because the home fetches them again after the sign-in.
        assertTrue(NewsServerRule.await(() -> channels("wellatro_hao").contains("Technology")));
        assertFalse(channels("g184").contains("Technology"));
    }
}
