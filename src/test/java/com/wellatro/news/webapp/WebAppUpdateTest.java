package com.wellatro.news.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import com.wellatro.news.HipuService;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;
import newsserver.PlatformHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PrefsStore;
import unnamed.WebAppManager;

/**
 * A hybrid web app update announced by the server (the open-app answer's "hbpack") goes to
 * HipuService as type 100, which 5 s later fetches the archive, checks its md5 and installs it;
 * an archive whose md5 does not match is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppUpdateTest extends NewsServerPerClass {
    /** HipuService gets the update as its sender built it, and 5 s later downloads and installs it. */
    private static void update(Intent toHipuService) throws Exception {
        assertEquals(HipuService.UPDATE_HYBRID_APP, toHipuService.getIntExtra("service_type", 0));
        Robolectric.buildService(HipuService.class, toHipuService).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private String archiveUrl(int version) {
        return "http://" + server.getAddress() + "/webapp/www-" + version + ".zip";
    }

    @Test
    public void anAnnouncedWebAppIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        int version = WebAppManager.getInstance().getCurrentVersion() + 5;
        JSONObject hbpack = new JSONObject();
        hbpack.put("num", 1);
        hbpack.put("name", archiveUrl(version));
        hbpack.put("md5", PlatformHandler.md5(PlatformHandler.webAppArchive(version)));
        WebAppManager.getInstance().checkUpdate(hbpack);

        update(NewsServerRule.startedService(HipuService.class));
        assertTrue(NewsServerRule.await(() -> WebAppManager.getInstance().getCurrentVersion() == version));
        // the article pages now open from the installed copy, in the files folder of the context the
        // manager was made with (a singleton: perhaps an earlier test's)
        String installed = WebAppManager.getInstance().getWebAppPath();
        assertTrue(installed, installed.endsWith("/www_" + version) && new File(installed, "index.html").isFile());
        assertEquals("file://" + installed + "/index.html?id=42",
                WebAppManager.getInstance().resolveUrl("https://m.news.example/article/42"));
    }

    @Test
    public void anArchiveWithAnotherMd5IsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        int before = WebAppManager.getInstance().getCurrentVersion();
        String url = archiveUrl(before + 7);
        Intent toHipuService = new Intent(app, HipuService.class);
        toHipuService.putExtra("service_type", 100);
        toHipuService.putExtra("download_url", url);
        toHipuService.putExtra("md5", PlatformHandler.md5(PlatformHandler.webAppArchive(before + 6)));

        update(toHipuService);
        assertTrue(NewsServerRule.await(() -> url.equals(PrefsStore.getString("hybrid_app_failure_url"))));
        assertEquals(before, WebAppManager.getInstance().getCurrentVersion());
    }
}
