package com.wellatro.news.ui.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.wellatro.news.R;

import newsserver.NewsServerPerClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ChannelManager;
import unnamed.DocStore;
import unnamed.GlobalDataCache;
import unnamed.GuestLoginHelper;

/**
 * The offline download screen, opened from the profile screen, lists the user's channels (the first
 * two chosen); Start runs OfflineDownloadService, which keeps their news in DocStore.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadActivityTest extends NewsServerPerClass {
    /** The account lives in a process-wide cache: leave none behind for the next test. */
    @After
    public void forgetTheAccount() {
        GlobalDataCache.getInstance().setAccount(null);
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    /** As after the start: a guest account and its channels. */
    private static void signIn() {
        new GuestLoginHelper(null).startGuestLogin(true);
        for (int i = 0; i < 10 && GlobalDataCache.getInstance().getAccount().userId <= 0; i++) {
            idle();
        }
        ChannelManager.getInstance().fetchUserChannels();
        idle();
    }

    @Test
    public void theDailyAlarmDownloadsTheSavedChannels() {
        Application app = RuntimeEnvironment.getApplication();
        signIn();
        assertNull(DocStore.getDocContent("doc001"));
        // HipuApplication's daily alarm starts the service with "autoDownload"
        Intent alarm = new Intent(app, OfflineDownloadService.class);
        alarm.putExtra("autoDownload", true);
        OfflineDownloadService service = Robolectric.buildService(OfflineDownloadService.class, alarm)
                .create().startCommand(0, 1).get();
        for (int i = 0; i < 10 && service.isRunning(); i++) {
            idle();
        }
        assertNotNull("the channel's news was not kept", DocStore.getDocContent("doc001"));
    }

    @Test
    public void startDownloadsTheChosenChannels() {
        Application app = RuntimeEnvironment.getApplication();
        signIn();
        OfflineDownloadService service = Robolectric.buildService(OfflineDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OfflineDownloadService.class), service.onBind(null));

        OfflineDownloadActivity screen = Robolectric.buildActivity(OfflineDownloadActivity.class,
                new Intent(app, OfflineDownloadActivity.class)).setup().get();
        idle();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
        assertNotNull("no channels listed", list.getExpandableListAdapter());
        assertTrue(list.getExpandableListAdapter().getGroupCount() > 0);

        Button start = (Button) screen.findViewById(R.id.btnStart);
        start.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        if (confirm != null && confirm.isShowing()) {
            // not on Wi-Fi: the screen asks first
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < 10 && service.isRunning(); i++) {
            idle();
        }
        idle();
        assertEquals(screen.getString(R.string.start), start.getText().toString());
        assertEquals(screen.getString(R.string.offline_download_complete), 
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString());
        assertNotNull("the channel's news was not kept", DocStore.getDocContent("doc001"));
    }
}
