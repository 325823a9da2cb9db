package com.wellatro.news.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.wellatro.news.R;

import com.wellatro.news.ui.navibar.GroupChannelListEditActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.GroupCommonFragment;
import unnamed.GroupFakeFragment;
import unnamed.GroupWithoutTitleFragment;
import unnamed.UserInfo;

/**
 * A group the user has added, opened in the preview (AppPreviewActivity.launchActivity with the
 * group): its template picks the navigation fragment, groupext5 the one without a title and
 * group_fake the fake group's, both with their own back button; any other the common one, whose
 * expand icon opens the channel editor.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreviewGroupFragmentsTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private List<ChannelGroup> groups;
    private ActivityController<AppPreviewActivity> controller;

    @Before
    public void setUp() {
        UserInfo account = new UserInfo();
        account.userId = 1002;
        GlobalDataCache.getInstance().setAccount(account);
        groups = new ArrayList<>(GlobalDataCache.getInstance().getUserData().getGroups());
    }

    @After
    public void tearDown() {
        controller.destroy();
        GlobalDataCache.getInstance().getUserData().setGroups(groups);
    }

    private Fragment open(String template) {
        ChannelInfo2 tech = new ChannelInfo2();
        tech.channelId = "c_tech";
        tech.fromId = "c_tech";
        tech.name = "Technology";
        ChannelGroup group = new ChannelGroup();
        group.groupId = "g_" + template;
        group.fromId = "g_" + template;
        group.name = "Gadgets";
        group.groupType = template;
        group.channels = new ArrayList<>(Collections.singletonList(tech));
        GlobalDataCache.getInstance().getUserData().saveGroup(group);

        Activity manager = Robolectric.buildActivity(Activity.class).setup().get();
        AppPreviewActivity.launchActivity(manager, group);
        Intent intent = shadowOf(manager).getNextStartedActivity();
        if (controller != null) {
            controller.destroy();
        }
        controller = Robolectric.buildActivity(AppPreviewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppPreviewActivity screen = controller.get();
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.frag_content);
        assertEquals(View.GONE, screen.findViewById(R.id.subscribe_hint).getVisibility());
        // the group's channel is its tab
        assertTrue(Views.hasText(shown.getView(), "Technology"));
        return shown;
    }

    @Test
    public void theGroupTemplatePicksTheFragment() {
        Fragment shown = open("groupext5");
        assertTrue(shown instanceof GroupWithoutTitleFragment);
        assertTrue(shown.getView().findViewById(com.wellatro.ad.R.id.backBtn) != null);
        shown = open("group_fake");
        assertTrue(shown instanceof GroupFakeFragment);
        assertTrue(shown.getView().findViewById(com.wellatro.ad.R.id.backBtn) != null);

        shown = open("group");
        assertTrue(shown instanceof GroupCommonFragment);
        shown.getView().findViewById(R.id.imv_channel_expand).performClick();
        Intent editor = shadowOf(shown.getActivity()).getNextStartedActivity();
        assertEquals(GroupChannelListEditActivity.class.getName(), editor.getComponent().getClassName());
        // the tab shown first is the group's own "recommend" page, named by the group's id
        assertEquals("g_group", editor.getStringExtra("channelid"));
        assertEquals("g_group", editor.getStringExtra("group_from_id"));
    }
}
