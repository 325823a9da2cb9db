package com.wellatro.news.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.HipuService;

import newsserver.NewsServerPerClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GlobalDataCache;

/**
 * The network coming back launches NotifyService, which hands HipuService the alarm push check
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

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    private static Intent nextStarted(Application app, Class<?> cls) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void theNetworkBackMakesTheGuestAccountAndRegistersPush() {
        Application app = RuntimeEnvironment.getApplication();
        idle();
        shadowOf(app).clearStartedServices();
        GlobalDataCache.getInstance().setAccount(null);
        HipuApplication.getInstance().mbPushRegisted = false;

        NotifyService.launch(app);
        Intent notify = nextStarted(app, NotifyService.class);
        assertNotNull(notify);
        Robolectric.buildService(NotifyService.class, notify).create().startCommand(0, 1);
        idle();

        Intent check = nextStarted(app, HipuService.class);
        assertNotNull("NotifyService did not start HipuService", check);
        assertEquals(HipuService.SERVICE_ALARM_INIT_PUSH, check.getIntExtra("service_type", 0));
        Robolectric.buildService(HipuService.class, check).create().startCommand(0, 1);
        idle();
        idle();

        assertTrue("no guest account", GlobalDataCache.getInstance().getAccount().userId > 0);
        assertTrue("push did not register", HipuApplication.getInstance().mbPushRegisted);
    }
}
