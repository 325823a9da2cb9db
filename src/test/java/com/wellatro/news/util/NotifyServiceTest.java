/*
 * Follows the chain from a connectivity broadcast to a signed-in guest. The test captures each
 * recorded service start from the shadow application and runs that service by hand with
 * Robolectric. The account and the push flag are reset first, and the account again afterwards,
 * because both live in process-wide state shared across tests.
 */
package com.wellatro.news.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.HipuService;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GlobalDataCache;

/**
 * The network coming back (the system's broadcast, to the application's listener) launches NotifyService, which hands HipuService the alarm push check
 * (type 80): with no account yet it makes the guest account at once, and push registers again
 * (the Xiaomi stand-in's register result reaches the app's receiver).
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest extends NewsServerPerClass {
    /** The account lives in a process-wide cache: leave none behind for the next test. */
    @After
    public void forgetTheAccount() {
        GlobalDataCache.getInstance().setAccount(null);
    }

    @Test
    public void theNetworkBackMakesTheGuestAccountAndRegistersPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets startup work posted to the main looper finish before the recorded starts are
        // cleared, so only starts caused by the broadcast remain.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        // With no account and push unregistered, the chain must create the guest account and
        // register push itself for the later awaits to pass.
        GlobalDataCache.getInstance().setAccount(null);
        HipuApplication.getInstance().mbPushRegisted = false;

        // the guide's sign-in ending registers the application's network listener (moreInitJobs)
        HipuApplication.getInstance().moreInitJobs();
        // the system's broadcast that the network is back reaches it
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A null here means the broadcast caused no recorded start of NotifyService.
        Intent notify = NewsServerRule.startedService(NotifyService.class);
        assertNotNull("the network's return did not launch NotifyService", notify);
        // Cleared again so the next lookup finds the start made by NotifyService, not an earlier
        // one.
        shadowOf(app).clearStartedServices();
        // The await's result is asserted, so a service that never stops itself fails the test
        // here.
        NotifyService service = Robolectric.buildService(NotifyService.class, notify).create().startCommand(0, 1).get();
        assertTrue(NewsServerRule.await(() -> shadowOf(service).isStoppedBySelf()));

        Intent check = NewsServerRule.startedService(HipuService.class);
        assertNotNull("NotifyService did not start HipuService", check);
        // The extra must carry the alarm push-check type, not the default 0 returned when it is
        // missing.
        assertEquals(HipuService.SERVICE_ALARM_INIT_PUSH, check.getIntExtra("service_type", 0));
        // Running HipuService by hand performs the check; the two awaits that follow poll for its
        // asynchronous results.
        Robolectric.buildService(HipuService.class, check).create().startCommand(0, 1);

        assertTrue("no guest account", NewsServerRule.await(() -> GlobalDataCache.getInstance().getAccount() != null
                && GlobalDataCache.getInstance().getAccount().userId > 0));
        assertTrue("push did not register", NewsServerRule.await(() -> HipuApplication.getInstance().mbPushRegisted));
    }
}
