/*
 * Checks two things about the system's package install and removal broadcasts. First, they resolve
 * through the manifest to AppReceiver. Second, its reports reach the server inherited from
 * NewsServerPerClass. Each test clears the server's recorded report actions, stores a UserInfo in
 * GlobalDataCache, calls onReceive directly, then scans the recorded actions. The @After hook
 * resets that account to null.
 */
package com.wellatro.news.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import newsserver.NewsServerPerClass;
import newsserver.ReportHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;

/**
 * The system's package broadcasts reach AppReceiver, which reports the install or removal to the
 * app's server under the signed-in user; without an account (userId -1) nothing is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest extends NewsServerPerClass {
    /** The account lives in a process-wide cache: leave none behind for the next test. */
    @After
    public void forgetTheAccount() {
        GlobalDataCache.getInstance().setAccount(null);
    }

    /**
     * The package travels as a package: data URI, the form the system uses for these actions.
     */
    private static void broadcast(Application app, String action, String pkg) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        // the system delivers it to the receiver the manifest declares for it
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one receiver must match, and it must be AppReceiver. Resolving only finds it, so
        // onReceive is then called by hand.
        assertEquals(1, receivers.size());
        assertEquals(AppReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new AppReceiver().onReceive(app, intent);
        // Twenty rounds of looper idling and 50 ms sleeps give any background report about a
        // second to reach the server.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void anInstalledAppIsReportedForTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        ReportHandler.Reports reports = ReportHandler.of(server);
        // The server is shared by the class's tests, so earlier actions are cleared first.
        reports.actions.clear();
        UserInfo user = new UserInfo();
        user.userId = 77;
        GlobalDataCache.getInstance().setAccount(user);

        broadcast(app, Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        Map<String, String> action = null;
        // If several appInstall actions arrive, the last one found is checked.
        for (Map<String, String> a : reports.actions) {
            if ("appInstall".equals(a.get("action"))) {
                action = a;
            }
        }
        assertTrue("no install report", action != null);
        assertEquals("com.example.game", action.get("package"));
        assertEquals("77", action.get("userid"));
    }

    @Test
    public void withoutAnAccountNothingIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        ReportHandler.Reports reports = ReportHandler.of(server);
        reports.actions.clear();
        UserInfo none = new UserInfo();
        // An account whose userId is -1 counts as signed out. The removal must then produce no
        // appUninstall action, though other actions may still be recorded.
        none.userId = -1;
        GlobalDataCache.getInstance().setAccount(none);

        broadcast(app, Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
        for (Map<String, String> a : reports.actions) {
            assertTrue(!"appUninstall".equals(a.get("action")));
        }
    }
}
