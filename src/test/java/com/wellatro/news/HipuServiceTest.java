/*
 * Drives HipuService through Robolectric with intents built by hand or by HipuApplication, then
 * polls with NewsServerRule.await until the service's work shows up in one of several places: the
 * process-wide account cache, shared preferences, the broadcast list, the last-push store or the
 * notified-id set. Each test builds a fresh service with
 * buildService(...).create().startCommand(0, 1), so create always runs before the command. The
 * account in GlobalDataCache is shared by every test in the class. That is why each test that
 * checks it clears it first, and the @After hook clears it again.
 */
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
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.List;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;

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
 * on the news server stand-in and broadcasts the result; asked without create_now (the network
 * coming back), it makes none in the first three days after the first boot.
 */
@RunWith(RobolectricTestRunner.class)
public class HipuServiceTest extends NewsServerPerClass {
    /** The account lives in a process-wide cache: leave none behind for the next test. */
    @After
    public void forgetTheAccount() throws Exception {
        GlobalDataCache.getInstance().setAccount(null);
    }

    @Test
    public void typeFortyCreatesTheGuestAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared here as well as after each test, so the check below cannot pass on an account
        // left over from before this test.
        GlobalDataCache.getInstance().setAccount(null);
        // Clearing the recorded starts makes getNextStartedService return the start that
        // createGuestAccount makes, not an earlier one.
        shadowOf(app).clearStartedServices();
        HipuApplication.createGuestAccount(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(HipuService.class.getName(), started.getComponent().getClassName());

        // The shadow only records the start; the intent is handed to a built service here so that
        // the command actually runs.
        Robolectric.buildService(HipuService.class, started).create().startCommand(0, 1);

        // The account appears asynchronously, so the check polls. A userId above 0 is what counts
        // as created; an account object alone is not enough.
        assertTrue("no guest account", NewsServerRule.await(() -> GlobalDataCache.getInstance().getAccount() != null
                && GlobalDataCache.getInstance().getAccount().userId > 0));
        // A one-element array lets the lambda hand out the matching broadcast, since a lambda can
        // only read effectively final locals.
        Intent[] result = new Intent[1];
        assertTrue("no create-account broadcast", NewsServerRule.await(() -> {
            // The loop keeps the last matching broadcast, so if the action was sent more than
            // once, the latest one is checked.
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (HipuService.ACTION_CREATE_ACCOUNT.equals(i.getAction())) {
                    result[0] = i;
                }
            }
            return result[0] != null;
        }));
        // A default of false makes a broadcast without the extra fail the test.
        assertTrue(result[0].getBooleanExtra("success", false));
    }

    @Test
    public void theNetworkComingBackOnTheFirstDayMakesNoGuestAccountYet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalDataCache.getInstance().setAccount(null);
        shadowOf(app).clearStartedServices();
        // Idling the main looper delivers the connectivity broadcast and lets its receiver start
        // the service.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // With a default of true, this passes only when the extra is present and false.
        assertFalse(started.getBooleanExtra("create_now", true));

        // The returned service is not needed here; only its side effects are checked.
        start(started);
        // the first boot is recorded now, so the guest account waits three days
        assertTrue(NewsServerRule.await(() -> app.getSharedPreferences("hipu", Context.MODE_PRIVATE)
                .getLong("app_first_boot", 0) > 0));
        // Asserting false on await requires the condition to stay false for the whole wait, so
        // this step lasts as long as that wait. The lambda reads userId from getAccount()
        // directly.
        assertFalse("a guest account on the first day", NewsServerRule.await(() -> GlobalDataCache.getInstance()
                .getAccount().userId > 0));
    }

    /**
     * startCommand(0, 1) passes no flags and start id 1; get() hands back the service so a test
     * can query it.
     */
    private static HipuService start(Intent intent) {
        return Robolectric.buildService(HipuService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void aShownNewsPushIsKeptAsTheLastPushForTheArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This payload has a title and a summary. In aPushWithoutTextIsDropped, the same type with
        // neither makes no notification.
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

        // The last push is stored asynchronously, so the test polls before reading it.
        assertTrue(NewsServerRule.await(() -> HipuService.readLastPushData() != null));
        PushPayload last = HipuService.readLastPushData();
        assertEquals("doc007", last.docId);
        // Deleting it keeps the stored push out of later tests, and the null read that follows
        // shows that the delete took effect.
        HipuService.deleteLastPushData();
        assertNull(HipuService.readLastPushData());
    }

    @Test
    public void aSwipedAwayNotificationIsForgotten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // notifiedIds is a static set, so the id is put in directly, as if a notification with
        // that id had been shown.
        PushNotificationHelper.notifiedIds.add(4242);
        Intent dismissed = new Intent(app, HipuService.class);
        dismissed.putExtra("service_type", HipuService.SERVICE_REMOVE_DISMISSED_NOTIFICATION);
        // delete_id must equal the id added above for its removal to be observed.
        dismissed.putExtra("delete_id", 4242);
        start(dismissed);
        assertTrue(NewsServerRule.await(() -> !PushNotificationHelper.notifiedIds.contains(4242)));
    }

    @Test
    public void aPushWithoutTextIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushPayload push = new PushPayload();
        push.type = "news";
        push.docId = "doc008";
        Intent intent = new Intent(app, HipuService.class);
        intent.putExtra("service_type", HipuService.SERVICE_PUSH);
        intent.putExtra("pushdata", push);
        // No await follows, so the count below checks what had been posted by the time
        // startCommand returned.
        start(intent);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void theCacheClearRunsAndStopsTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent clear = new Intent(app, HipuService.class);
        clear.putExtra("service_type", HipuService.SERVICE_CLEAR);
        // The service is kept because isStoppedBySelf has to be asked of this very instance.
        HipuService service = start(clear);
        assertTrue(NewsServerRule.await(() -> shadowOf(service).isStoppedBySelf()));
        // the image cache's refresh time is marked, so the next start does not clear again
        assertFalse(RefreshTimeUtil.isDue(RefreshTimeUtil.RefreshType.CLEAR_IMAGE_CACHE, true));
    }
}
