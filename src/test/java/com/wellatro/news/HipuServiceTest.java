package com.wellatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import newsserver.NewsServerPerClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GlobalDataCache;
import unnamed.PushNotificationHelper;
import unnamed.PushPayload;
import unnamed.RefreshTimeUtil;
import unnamed.ReportParams;

/**
 * HipuService as HipuApplication starts it: service type 40 with create_now makes the guest account
 * on the news server stand-in and broadcasts the result.
 */
@RunWith(RobolectricTestRunner.class)
public class HipuServiceTest extends NewsServerPerClass {
    /** The account lives in a process-wide cache: leave none behind for the next test. */
    @After
    public void forgetTheAccount() {
        GlobalDataCache.getInstance().setAccount(null);
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    @Test
    public void typeFortyCreatesTheGuestAccount() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalDataCache.getInstance().setAccount(null);
        shadowOf(app).clearStartedServices();
        HipuApplication.createGuestAccount(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(HipuService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(HipuService.class, started).create().startCommand(0, 1);
        idle();

        assertTrue("no guest account", GlobalDataCache.getInstance().getAccount().userId > 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent result = null;
        for (Intent i : sent) {
            if (HipuService.ACTION_CREATE_ACCOUNT.equals(i.getAction())) {
                result = i;
            }
        }
        assertNotNull("no create-account broadcast", result);
        assertTrue(result.getBooleanExtra("success", false));
    }

    private static void start(Intent intent) {
        Robolectric.buildService(HipuService.class, intent).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void aShownNewsPushIsKeptAsTheLastPushForTheArticle() {
        Application app = RuntimeEnvironment.getApplication();
        PushPayload push = new PushPayload();
        push.type = "news";
        push.docId = "doc007";
        push.title = "Seventh";
        push.summary = "Seventh news";
        push.params = new ReportParams();
        Intent intent = new Intent(app, HipuService.class);
        intent.putExtra("service_type", HipuService.SERVICE_PUSH);
        intent.putExtra("pushdata", push);
        start(intent);

        PushPayload last = HipuService.readLastPushData();
        assertNotNull(last);
        assertEquals("doc007", last.docId);
        HipuService.deleteLastPushData();
        assertNull(HipuService.readLastPushData());
    }

    @Test
    public void aSwipedAwayNotificationIsForgotten() {
        Application app = RuntimeEnvironment.getApplication();
        PushNotificationHelper.notifiedIds.add(4242);
        Intent dismissed = new Intent(app, HipuService.class);
        dismissed.putExtra("service_type", HipuService.SERVICE_REMOVE_DISMISSED_NOTIFICATION);
        dismissed.putExtra("delete_id", 4242);
        start(dismissed);
        assertFalse(PushNotificationHelper.notifiedIds.contains(4242));
    }

    @Test
    public void aPushWithoutTextIsDropped() {
        Application app = RuntimeEnvironment.getApplication();
        PushPayload push = new PushPayload();
        push.type = "news";
        push.docId = "doc008";
        Intent intent = new Intent(app, HipuService.class);
        intent.putExtra("service_type", HipuService.SERVICE_PUSH);
        intent.putExtra("pushdata", push);
        start(intent);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void theCacheClearRunsAndStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent clear = new Intent(app, HipuService.class);
        clear.putExtra("service_type", HipuService.SERVICE_CLEAR);
        HipuService service = Robolectric.buildService(HipuService.class, clear).create().startCommand(0, 1).get();
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        // the image cache's refresh time is marked, so the next start does not clear again
        assertFalse(RefreshTimeUtil.isDue(RefreshTimeUtil.RefreshType.CLEAR_IMAGE_CACHE, true));
    }
}
