package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import newsserver.NewsServer;
import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChannelGroup;
import unnamed.ChannelInfo2;
import unnamed.CommonBusinessModule;
import unnamed.GlobalDataCache;
import unnamed.UserInfo;

/**
 * Changing the local channel's city: a search by name prefix lists the matching cities; picking
 * one tells the news server and goes home to the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetCityActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        UserInfo account = new UserInfo();
        account.userId = 1;
        account.username = "reader";
        account.loginType = 0;
        GlobalDataCache.getInstance().setAccount(account);
        // the local channel of the user's group, as a weather card opens the screen for it
        CommonBusinessModule.getInstance().deviceToken = "g1";
        ChannelGroup group = new ChannelGroup();
        group.groupId = "g1";
        ChannelInfo2 local = new ChannelInfo2();
        local.channelId = "city1";
        local.name = "Beijing";
        local.type = "local";
        group.channels.add(local);
        GlobalDataCache.getInstance().getUserData().addGroup(group);
    }

    @After
    public void tearDown() {
        // the account lives in a singleton: leave no signed-in reader to the tests that follow
        GlobalDataCache.getInstance().setAccount(null);
        GlobalDataCache.getInstance().setCookie(null);
        CommonBusinessModule.getInstance().deviceToken = null;
    }

    @Test
    public void searchPickAndGoHome() throws Exception {
        // what the news server is told of the switch
        Map<String, String> sent = new ConcurrentHashMap<>();
        news.server().api("user/switch-location", req -> {
            sent.putAll(req.params);
            return NewsServer.ok();
        });
        Intent intent = new Intent().putExtra("current_city", "Beijing").putExtra("current_cid", "city1");
        ResetCityActivity activity = Robolectric.buildActivity(ResetCityActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edt_search)).setText("Sh");
        ListView list = (ListView) activity.findViewById(R.id.lsv_city);
        for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getCount() != 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        ChannelInfo2 local = GlobalDataCache.getInstance().getUserData().getGroup("g1").channels.get(0);
        assertEquals("Shanghai", local.name);
        // the server gets the city as the channel now keeps it: its name as location, its id as fromid
        assertEquals("city1", sent.get("channel_id"));
        assertEquals(local.name, sent.get("location"));
        assertEquals(local.fromId, sent.get("fromid"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NavibarHomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
