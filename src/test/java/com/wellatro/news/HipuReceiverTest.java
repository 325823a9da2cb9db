/*
 * Sends HipuReceiver the broadcasts the system or the app would send, and checks what follows each
 * one. Network and log-alarm broadcasts start HipuService with a service_type, a finished download
 * opens the package installer, and the TV live broadcasts end up as user-action records on the
 * news server. receive and downloadEnded both send a broadcast, idle the main looper so the
 * receiver runs, and take the next started service or activity from the application's shadow.
 * setUp first empties the started-service queue and FileProvider's root cache, so nothing from an
 * earlier test is returned.
 */
package com.wellatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.protobuf.nano.MessageNano;
import com.wellatro.news.report.protoc.UserAction;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.news.ui.content.YdWebViewActivity;

import newsserver.NewsServerRule;
import newsserver.ReportHandler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.GlobalDataCache;
import unnamed.OfflineLogger;
import unnamed.PageCardInfo;
import unnamed.UserInfo;

/**
 * HipuReceiver, as the system sends it broadcasts: the network coming back asks HipuService for a
 * guest account (none yet) or for push registration (an account without push); the offline log
 * alarm asks it to send the log; the app's own finished update download is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class HipuReceiverTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Idling first runs what app start-up left on the looper, so the services it started can
        // be cleared just after.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        // FileProvider keeps the roots it first resolved, and each test has its own storage folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Returns null when the broadcast started no service; any service that did start must be
     * HipuService.
     */
    private Intent receive(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(HipuService.class.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    /** The system's broadcast that the download ended; returns the package install it led to. */
    private Intent downloadEnded(long id) {
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        app.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing installed", install);
        // The Android package MIME type marks the started activity as an install of the downloaded
        // file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        return install;
    }

    @Test
    public void theNetworkComingBackWithoutAnAccountAsksForAGuestAccount() {
        GlobalDataCache.getInstance().setAccount(null);
        Intent started = receive(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNotNull(started);
        assertEquals(40, started.getIntExtra("service_type", 0));
        // The default of true makes the check fail if the extra is missing, so the intent has to
        // carry false.
        assertFalse(started.getBooleanExtra("create_now", true));
    }

    @Test
    public void anAccountWithoutPushRegistersPushOnly() {
        UserInfo user = new UserInfo();
        user.userId = 7;
        GlobalDataCache.getInstance().setAccount(user);
        // The application's public field is set directly to choose the branch the receiver takes.
        HipuApplication.getInstance().mbPushRegisted = false;
        assertEquals(50, receive(ConnectivityManager.CONNECTIVITY_ACTION).getIntExtra("service_type", 0));

        HipuApplication.getInstance().mbPushRegisted = true;
        // With push already registered, the same broadcast starts no service, so receive returns
        // null.
        assertNull(receive(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theOfflineLogAlarmSendsTheLog() {
        assertEquals(70, receive("com.hipu.wellatro.sendOfflineLog").getIntExtra("service_type", 0));
    }

    @Test
    public void theFinishedUpdateDownloadIsInstalled() throws Exception {
        // An empty file stands at the download's destination.
        File apk = new File(app.getExternalFilesDir(null), "update.apk");
        new FileOutputStream(apk).close();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow download manager only records the request; its status is set to successful by
        // hand on the next line.
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/update.apk"))
                .setDestinationUri(Uri.fromFile(apk)));
        ((org.robolectric.shadows.ShadowDownloadManager.ShadowRequest) org.robolectric.shadow.api.Shadow.extract(shadowOf(dm).getRequest(id))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Storing the id under update_download marks this download as the app's update; after the
        // install the test expects the stored id to be -1.
        app.getSharedPreferences("update_download", 0).edit().putLong("downloadId", id).commit();

        assertEquals(Intent.ACTION_VIEW, downloadEnded(id).getAction());
        assertEquals(-1, app.getSharedPreferences("update_download", 0).getLong("downloadId", 0));
    }

    /** The user taps an APK link on a web page: the page's download goes to the system, and its end installs it. */
    @Test
    public void aWebPageDownloadIsInstalledWhenItEnds() throws Exception {
        // as on a device, the public folders lie in the external storage (this host keeps them apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // A bare Activity stands for the screen the page is opened from; launchActivity records
        // the start on it.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        YdWebViewActivity.launchActivity(settings, "Apps", false, "http://" + news.server().getAddress() + "/apps.html");
        YdWebViewActivity page = Robolectric.buildActivity(YdWebViewActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        YdWebViewFragment web = (YdWebViewFragment) page.getSupportFragmentManager().findFragmentById(R.id.webFragment);
        // The listener the page set on its web view is called as a tap on an APK link would call
        // it, with a length of 65536 bytes.
        shadowOf(web.getWebView()).getDownloadListener().onDownloadStart("http://" + news.server().getAddress() + "/plugins/game.apk",
                "agent", null, "application/vnd.android.package-archive", 65536);

        // The page's download is expected to have put its id into mMonitorDownloadIdSet; the first
        // entry is taken.
        long id = HipuApplication.mMonitorDownloadIdSet.iterator().next();
        // this host numbers downloads from 0, which is also the app's "no update download" (a device starts at 1)
        app.getSharedPreferences("update_download", 0).edit().putLong("downloadId", -1).commit();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow request holds the destination path the page chose.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(id));
        // the system fetched the file where the request put it
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close();
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        downloadEnded(id);
        // Once installed, the id is expected to leave the monitored set.
        assertFalse(HipuApplication.mMonitorDownloadIdSet.contains(id));
    }

    /** The TV live plug-in's open and close broadcasts are reported with the card they describe, and go out with the next log upload. */
    @Test
    public void theTvLivePlugInIsReported() throws Exception {
        // the offline logger is a singleton that sends one file at a time until the answer, which comes on the main
        // looper: an answer an earlier test left was dropped with that test's looper and would hold back every send
        ReflectionHelpers.setStaticField(OfflineLogger.class, "instance", null);
        // Written into both broadcasts; the close record is later checked for page 12, channel c7,
        // name tv live and run time 125000.
        PageCardInfo card = new PageCardInfo();
        card.page = 12;
        card.card = 3;
        card.channelId = "c7";
        card.cardName = "tv live";
        card.runTime = 125000;
        // Open first, then close, each carrying the same card through writeToIntent.
        for (String action : new String[]{"com.hipu.wellatro.TVLIVE_OPEN", "com.hipu.wellatro.TVLIVE_CLOSE"}) {
            Intent plugIn = new Intent(action);
            card.writeToIntent(plugIn);
            app.sendBroadcast(plugIn);
        }
        // One idle delivers both broadcasts to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // the offline log alarm sends what was reported
        Intent send = receive("com.hipu.wellatro.sendOfflineLog");
        // receive only records the service start, so HipuService is built and run here with that
        // intent to do the upload.
        Robolectric.buildService(HipuService.class, send).create().startCommand(0, 1);

        // The server's handler fills logRecords on its own thread, hence the lock while reading
        // it.
        List<byte[]> records = ReportHandler.of(news.server()).logRecords;
        Map<Integer, UserAction> reported = new HashMap<>();
        assertTrue("the reports did not reach the server", NewsServerRule.await(() -> {
            synchronized (records) {
                for (byte[] record : records) {
                    // Each record is one serialized UserAction, keyed by actionMethod, so a later
                    // record with the same method replaces the earlier one.
                    UserAction action = MessageNano.mergeFrom(new UserAction(), record);
                    reported.put(action.actionMethod, action);
                }
            }
            // 2101 and 2102 are the action methods expected from the open and the close
            // broadcasts.
            return reported.containsKey(2101) && reported.containsKey(2102);
        }));
        UserAction close = reported.get(2102);
        assertEquals("c7", close.entity.channelId);
        assertEquals(12, close.actionSource.page);
        Map<String, String> context = new HashMap<>();
        for (UserAction.ContextEntry entry : close.context) {
            // Null entries in the context array are skipped so they don't stop the lookup.
            if (entry != null) {
                context.put(entry.key, entry.value);
            }
        }
        assertEquals("tv live", context.get("card_name"));
        // The run time of 125000 comes back as the duration string.
        assertEquals("125000", context.get("duration"));
    }
}
