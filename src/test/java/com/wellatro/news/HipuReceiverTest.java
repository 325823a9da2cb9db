package com.wellatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;

/**
 * HipuReceiver, as the system sends it broadcasts: the network coming back asks HipuService for a
 * guest account (none yet) or for push registration (an account without push); the offline log
 * alarm asks it to send the log; the app's own finished update download is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class HipuReceiverTest {
    /** The account lives in a process-wide cache: leave none behind for the next test. */
    @After
    public void forgetTheAccount() {
        GlobalDataCache.getInstance().setAccount(null);
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
    }

    private Intent receive(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            assertEquals(HipuService.class.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void theNetworkComingBackWithoutAnAccountAsksForAGuestAccount() {
        GlobalDataCache.getInstance().setAccount(null);
        Intent started = receive(ConnectivityManager.CONNECTIVITY_ACTION);
        assertNotNull(started);
        assertEquals(40, started.getIntExtra("service_type", 0));
        assertFalse(started.getBooleanExtra("create_now", true));
    }

    @Test
    public void anAccountWithoutPushRegistersPushOnly() {
        UserInfo user = new UserInfo();
        user.userId = 7;
        GlobalDataCache.getInstance().setAccount(user);
        HipuApplication.getInstance().mbPushRegisted = false;
        assertEquals(50, receive(ConnectivityManager.CONNECTIVITY_ACTION).getIntExtra("service_type", 0));

        HipuApplication.getInstance().mbPushRegisted = true;
        assertNull(receive(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theOfflineLogAlarmSendsTheLog() {
        assertEquals(70, receive("com.hipu.wellatro.sendOfflineLog").getIntExtra("service_type", 0));
    }

    @Test
    public void theFinishedUpdateDownloadIsInstalled() throws Exception {
        File apk = new File(app.getExternalFilesDir(null), "update.apk");
        new FileOutputStream(apk).close();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/update.apk"))
                .setDestinationUri(Uri.fromFile(apk)));
        ((org.robolectric.shadows.ShadowDownloadManager.ShadowRequest) org.robolectric.shadow.api.Shadow.extract(shadowOf(dm).getRequest(id))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.getSharedPreferences("update_download", 0).edit().putLong("downloadId", id).commit();

        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        app.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing installed", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(-1, app.getSharedPreferences("update_download", 0).getLong("downloadId", 0));
    }
}
