package com.wellatro.news.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.wellatro.news.HipuService;

import newsserver.NewsServerPerClass;
import newsserver.PlatformHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.WebAppManager;

/**
 * A hybrid web app update announced by the server (the open-app answer's "hbpack") goes to
 * HipuService as type 100, which fetches the archive 5 s later, checks its md5 and installs it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppUpdateTest extends NewsServerPerClass {
    @Test
    public void anAnnouncedWebAppIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        int version = WebAppManager.getInstance().getCurrentVersion() + 5;
        JSONObject hbpack = new JSONObject();
        hbpack.put("num", 1);
        hbpack.put("name", "http://" + server.getAddress() + "/webapp/www-" + version + ".zip");
        hbpack.put("md5", PlatformHandler.md5(PlatformHandler.webAppArchive(version)));
        WebAppManager.getInstance().checkUpdate(hbpack);

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(HipuService.UPDATE_HYBRID_APP, started.getIntExtra("service_type", 0));
        Robolectric.buildService(HipuService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 30 && WebAppManager.getInstance().getCurrentVersion() != version; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(100);
        }
        assertEquals(version, WebAppManager.getInstance().getCurrentVersion());
    }
}
