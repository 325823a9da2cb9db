package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.message.MessageCenterFragmentActivity;
import com.wellatro.news.ui.offline.OfflineDownloadService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;

/**
 * The profile tab names the signed-in reader (a guest account, HG_..., is called a guest) and
 * opens the message center from its message line.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviProfileActivityTest {

    /** The offline download service the screen binds to, as the system would hand it over. */
    private static void serveOfflineDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        OfflineDownloadService service = Robolectric.setupService(OfflineDownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OfflineDownloadService.class), service.onBind(new Intent()));
    }

    private static UserInfo signIn(String username, String nickname) {
        serveOfflineDownloads();
        UserInfo account = new UserInfo();
        account.userId = 7;
        account.username = username;
        account.nickname = nickname;
        account.loginType = 0;
        GlobalDataCache.getInstance().setAccount(account);
        return account;
    }

    @After
    public void tearDown() {
        // the account lives in a singleton: leave no signed-in reader to the tests that follow
        GlobalDataCache.getInstance().setAccount(null);
        GlobalDataCache.getInstance().setCookie(null);
    }

    @Test
    public void namesTheReaderAndOpensMessages() {
        signIn("reader", "Reader");
        NaviProfileActivity activity = Robolectric.buildActivity(NaviProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Reader", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());

        activity.findViewById(R.id.line_message).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MessageCenterFragmentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void guestIsCalledGuest() {
        signIn("HG_1234", "HG_1234");
        NaviProfileActivity activity = Robolectric.buildActivity(NaviProfileActivity.class).setup().get();
        assertEquals(activity.getString(R.string.guest), ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
    }
}
