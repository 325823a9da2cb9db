package com.wellatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import newsserver.NewsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GlobalDataCache;

/**
 * HipuService as HipuApplication starts it: service type 40 with create_now makes the guest account
 * on the news server stand-in and broadcasts the result.
 */
@RunWith(RobolectricTestRunner.class)
public class HipuServiceTest {
    private static NewsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = NewsServer.start(0);
        System.setProperty("news.server", server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("news.server");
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
}
