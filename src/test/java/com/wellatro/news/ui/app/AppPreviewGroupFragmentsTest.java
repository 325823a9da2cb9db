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

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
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
import unnamed.GroupFakeFragment;
import unnamed.GroupWithoutTitleFragment;
import unnamed.UserInfo;

/**
 * A group the user has added, opened in the preview (AppPreviewActivity.launchActivity with the
 * group): its template picks the navigation fragment, groupext5 the one without a title and
 * group_fake the fake group's, both with their own back button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreviewGroupFragmentsTest {
    private NewsServer server;
    private List<ChannelGroup> groups;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("news.server", server.getAddress());
        UserInfo account = new UserInfo();
        account.userId = 1002;
        GlobalDataCache.getInstance().setAccount(account);
        groups = new ArrayList<>(GlobalDataCache.getInstance().getUserData().getGroups());
    }

    @After
    public void tearDown() {
        GlobalDataCache.getInstance().getUserData().setGroups(groups);
        GlobalDataCache.getInstance().setAccount(null);
        server.stop();
        System.clearProperty("news.server");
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
        ActivityController<AppPreviewActivity> controller = Robolectric.buildActivity(AppPreviewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppPreviewActivity screen = controller.get();
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.frag_content);
        assertEquals(View.GONE, screen.findViewById(R.id.subscribe_hint).getVisibility());
        assertTrue(shown.getView().findViewById(com.wellatro.ad.R.id.backBtn) != null);
        // the group's channel is its tab
        assertTrue(hasText(shown.getView(), "Technology"));
        controller.destroy();
        return shown;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theGroupTemplatePicksTheFragment() {
        assertTrue(open("groupext5") instanceof GroupWithoutTitleFragment);
        assertTrue(open("group_fake") instanceof GroupFakeFragment);
    }
}
