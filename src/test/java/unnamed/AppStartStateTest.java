/*
 * Checks the state the app sets up at start: one settings store shared by PrefsStore and AppPrefs,
 * a first-launch flag that each new version code resets, and user channel groups that survive
 * saving and reloading. setUp sets the app version, the image loader, the config module and the
 * global cache environment. It also signs in a user with id 7, so the restored data can be checked
 * against that account. The restart test writes groups, saves them, drops the in-memory user data
 * and reloads it through AppGroupManager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The state the application's start sets up and reads back (as HipuApplication.onCreate/init
 * do it): the common module and its settings store, the first-start flag of a version, and the
 * user's channel groups kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStartStateTest {
    /**
     * One group g90 holds channels c1 and c2, and the restart test looks them up by these ids.
     */
    private static final String USER_CHANNELS = "[{\"group_id\":\"g90\",\"name\":\"Design\","
            + "\"channels\":[{\"channel_id\":\"c1\",\"name\":\"Chairs\"},{\"channel_id\":\"c2\",\"name\":\"Lamps\"}]}]";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppChannelUtil.setAppVersion("4.1.0.1");
        ImageLoader.init(app);
        AppConfig.getInstance().createModule(app, false);
        GlobalDataCache.setAppEnvironment(CommonBusinessModule.getInstance());
        UserInfo user = new UserInfo();
        user.userId = 7;
        GlobalDataCache.getInstance().setAccount(user);
    }

    @Test
    public void settingsWrittenAnywhereAreReadByTheStart() {
        // screens write through PrefsStore, the start reads through AppPrefs: one store
        PrefsStore.putInt("font_size", 3);
        assertEquals(3, AppPrefs.getInt("font_size", -1));
        // A key that was never written returns the default given here.
        assertEquals(-1, AppPrefs.getInt("loading_image_unset", -1));
        // Push reads as enabled when no setting has been stored.
        assertTrue(UserPreference.getInstance().isEnablePush());
    }

    @Test
    public void firstLaunchIsOncePerVersion() {
        AppGroupManager groups = AppGroupManager.getInstance();
        groups.init(41001);
        assertTrue(groups.isFirstLaunch());
        groups.setFirstLaunch(false);
        assertFalse(groups.isFirstLaunch());
        // A different version code makes init report a first launch again, even after the flag was
        // set to false.
        groups.init(41002);
        assertTrue("an update starts as a first launch again", groups.isFirstLaunch());
    }

    @Test
    public void channelGroupsSurviveARestart() {
        DataManager data = GlobalDataCache.getInstance().getUserData();
        data.setChannels(USER_CHANNELS);
        assertTrue(data.isSameChannels(USER_CHANNELS));
        // The data is saved at once so the reload finds it; the in-memory copy is then dropped to
        // act as a restart.
        GlobalDataCache.getInstance().saveUserDataNow();

        GlobalDataCache.getInstance().setUserData(null);
        // loadGroups rebuilds the user data from what was saved, under the signed-in user's
        // account.
        AppGroupManager.getInstance().loadGroups();

        DataManager restored = GlobalDataCache.getInstance().getUserData();
        assertEquals(7, restored.accountId);
        assertNotNull(restored.getGroup("g90"));
        assertEquals("Lamps", restored.getChannel("c2", "g90").name);
        // findChannelGroup maps a channel id back to the group that holds it.
        assertEquals("g90", restored.findChannelGroup("c1").groupId);
    }

    @Test
    public void brokenUserChannelsGiveNoGroups() {
        DataManager data = GlobalDataCache.getInstance().getUserData();
        // Invalid JSON leaves no groups rather than throwing, and lookups then return null.
        data.setChannels("{not json");
        assertEquals(0, data.groupCount());
        assertNull(data.getChannel("c1", "g90"));
    }
}
