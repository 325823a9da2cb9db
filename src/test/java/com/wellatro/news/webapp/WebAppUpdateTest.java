/*
 * Drives both ways an update reaches HipuService. The first test waits for the offer caused by
 * opening a push-tapped article; the second builds the intent by hand with a mismatching md5.
 * update() runs HipuService on the intent and advances the main looper 5 s so the delayed download
 * runs. Clearing WebAppManager's static instance makes the next getInstance read the installed
 * state afresh, as a new start would.
 */
package com.wellatro.news.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import com.wellatro.news.HipuService;
import com.wellatro.news.ui.content.NewsActivity;

import newsserver.ConfigHandler;
import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;
import newsserver.PlatformHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import unnamed.PrefsStore;
import unnamed.PushNotificationHelper;
import unnamed.PushPayload;
import unnamed.WebAppManager;

/**
 * A hybrid web app update announced by the server (the open-app answer's "hbpack") goes to
 * HipuService as type 100, which 5 s later fetches the archive, checks its md5 and installs it
 * (a later start, which runs it, is offered it no more); an archive whose md5 does not match is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppUpdateTest extends NewsServerPerClass {
    /** HipuService gets the update as its sender built it, and 5 s later downloads and installs it. */
    private static void update(Intent toHipuService) throws Exception {
        // Both callers must give an intent of the update type; any other type fails before
        // HipuService runs.
        assertEquals(HipuService.UPDATE_HYBRID_APP, toHipuService.getIntExtra("service_type", 0));
        Robolectric.buildService(HipuService.class, toHipuService).create().startCommand(0, 1);
        // Moves the looper's clock 5 s ahead so the delayed work is due; the callers then poll for
        // its effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private String archiveUrl(int version) {
        // Archives are served by version, so version 2 maps to www-2.zip under the server's webapp
        // path.
        return "http://" + server.getAddress() + "/webapp/www-" + version + ".zip";
    }

    /**
     * Data.json's offer, as the open-app answer carries it: an article opened from a news push
     * reports the opening, and the answer's web app is fetched and installed over the bundled one.
     */
    @Test
    public void theOfferOfTheOpenAppAnswerIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the manager as this start makes it: the bundled web app (version 1) in use
        ReflectionHelpers.setStaticField(WebAppManager.class, "instance", null);
        assertEquals(1, WebAppManager.getInstance().getCurrentVersion());
        NewsServerRule.guestSignIn();
        // Cleared after sign-in so the scan below sees only starts caused by opening the article.
        shadowOf(app).clearStartedServices();
        PushPayload push = new PushPayload();
        push.docId = "doc001";
        push.title = "Tiny robot learns to sort socks";
        push.type = "news";
        // Takes the intent the push notification fires when tapped from its pending intent, so the
        // article opens exactly as it would from the push.
        Intent tapped = shadowOf(PushNotificationHelper.getNotification(app, push, push.title).contentIntent).getSavedIntent();
        ActivityController<NewsActivity> article = Robolectric.buildActivity(NewsActivity.class, tapped).setup();
        try {
            Intent[] offer = new Intent[1];
            // Each poll drains the recorded service starts until one of the update type turns up;
            // starts of other types are dropped.
            assertTrue(NewsServerRule.await(() -> {
                Intent i;
                while (offer[0] == null && (i = shadowOf(app).getNextStartedService()) != null) {
                    if (i.getIntExtra("service_type", 0) == HipuService.UPDATE_HYBRID_APP) {
                        offer[0] = i;
                    }
                }
                return offer[0] != null;
            }));
            // The offer names the version 2 archive, one above the bundled version.
            assertEquals(archiveUrl(2), offer[0].getStringExtra("download_url"));
            update(offer[0]);
            assertTrue(NewsServerRule.await(() -> WebAppManager.getInstance().getCurrentVersion() == 2));
            // the article pages now open from the installed copy, in the files folder
            String installed = WebAppManager.getInstance().getWebAppPath();
            // The path must end in www_2 and hold an index.html file, so the archive was unpacked
            // into a folder named for its version.
            assertTrue(installed, installed.endsWith("/www_2") && new File(installed, "index.html").isFile());
            // Article links are rewritten to the local index.html with the article id as the
            // query: an article path ending in 42 gives ?id=42.
            assertEquals("file://" + installed + "/index.html?id=42",
                    WebAppManager.getInstance().resolveUrl("https://m.news.example/article/42"));
        } finally {
            // Torn down in finally so a failing assertion does not leave the activity running into
            // the second half.
            article.pause().stop().destroy();
        }

        // a later start (its own manager, which finds the installed version) reports the opening of a
        // push-opened article again, with that version: the app runs the offered version, so nothing
        // is offered again
        ReflectionHelpers.setStaticField(WebAppManager.class, "instance", null);
        // A fresh manager reports 2, so the installed version outlives the manager that installed
        // it.
        assertEquals(2, WebAppManager.getInstance().getCurrentVersion());
        shadowOf(app).clearStartedServices();
        // The list of open-app reports the server received; its size before the second opening
        // marks where the new report starts.
        List<Map<String, String>> reports = ConfigHandler.openAppReports(server);
        int sent = reports.size();
        ActivityController<NewsActivity> again = Robolectric.buildActivity(NewsActivity.class, tapped).setup();
        try {
            assertTrue(NewsServerRule.await(() -> reports.size() > sent));
            // The new report carries hid 2, the installed version, which is why no offer follows.
            assertEquals("2", reports.get(sent).get("hid"));
            // Waits for outstanding requests and then idles, so any offer would already be
            // recorded before the scan.
            assertTrue(NewsServerRule.awaitRequests());
            shadowOf(Looper.getMainLooper()).idle();
            Intent i;
            while ((i = shadowOf(app).getNextStartedService()) != null) {
                // Every remaining start must be of another type; a start of the update type fails
                // the test.
                assertTrue("offered again", i.getIntExtra("service_type", 0) != HipuService.UPDATE_HYBRID_APP);
            }
        } finally {
            again.pause().stop().destroy();
        }
    }

    @Test
    public void anArchiveWithAnotherMd5IsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        // Versions are taken relative to the current one, so the test holds whatever an earlier
        // test installed.
        int before = WebAppManager.getInstance().getCurrentVersion();
        String url = archiveUrl(before + 7);
        Intent toHipuService = new Intent(app, HipuService.class);
        // update() asserts that this value equals UPDATE_HYBRID_APP.
        toHipuService.putExtra("service_type", 100);
        toHipuService.putExtra("download_url", url);
        // The md5 is of the archive one version lower, so it cannot match the download: with
        // before = 1, the url asks for version 8 and the md5 is of version 7.
        toHipuService.putExtra("md5", PlatformHandler.md5(PlatformHandler.webAppArchive(before + 6)));

        update(toHipuService);
        // The refused url is stored under the failure key; polling for it shows that the refusal
        // happened.
        assertTrue(NewsServerRule.await(() -> url.equals(PrefsStore.getString("hybrid_app_failure_url"))));
        // The version is unchanged, so nothing from the refused archive was installed.
        assertEquals(before, WebAppManager.getInstance().getCurrentVersion());
    }
}
