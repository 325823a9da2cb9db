package com.wellatro.news.ui.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.guide.UserGuideActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.GlobalDataCache;
import unnamed.PrefsStore;

/**
 * Leaving Wi-Fi while pictures load in smart mode: the home shows the prompt the application asks
 * for, with its text and buttons; "Wi-Fi only" with "don't ask again" keeps that mode and asks no more.
 */
@RunWith(RobolectricTestRunner.class)
public class NoWifiPromptDialogTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The phone is on this network now, as the system announces it. */
    public static void network(int type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void leavingWifiAsksAndWifiOnlyIsKept() throws Exception {
        NewsServerRule.bindAudioPlayer();
        // a first launch: the guide's "start reading" signs in and starts the application's jobs
        synchronized (GlobalDataCache.class) {
            GlobalDataCache.reset();
        }
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
        assertTrue(NewsServerRule.await(() -> guide.findViewById(R.id.btnGuestLogin) != null));
        guide.findViewById(R.id.btnGuestLogin).performClick();
        assertTrue(NewsServerRule.await(guide::isFinishing));
        ActivityController<NavibarHomeActivity> home = Robolectric.buildActivity(NavibarHomeActivity.class,
                shadowOf(guide).getNextStartedActivity()).setup();
        assertEquals(1, HipuApplication.getInstance().mLoadingImage);
        network(ConnectivityManager.TYPE_WIFI);
        Dialog shown = ShadowDialog.getLatestDialog();
        network(ConnectivityManager.TYPE_MOBILE);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof NoWifiPromptDialog && prompt != shown && prompt.isShowing());
        Context c = home.get();
        assertEquals(c.getString(R.string.no_wifi_prompt_cancel), text(prompt, R.id.btnCancel));
        assertEquals(c.getString(R.string.no_wifi_prompt_ok), text(prompt, R.id.btnOK));
        View hint = prompt.findViewById(R.id.btnPromptHint);
        assertEquals(View.INVISIBLE, hint.getVisibility());

        prompt.findViewById(R.id.btnPrompt).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        prompt.findViewById(R.id.btnOK).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(3, HipuApplication.getInstance().mLoadingImage);
        assertEquals(3, PrefsStore.getInt("loading_image"));
        assertTrue(PrefsStore.getBoolean("dont_show_wifi_tip", false));

        // back in smart mode, leaving Wi-Fi again: not asked again
        HipuApplication.getInstance().mLoadingImage = 1;
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_MOBILE);
        assertSame(prompt, ShadowDialog.getLatestDialog());
        home.pause().stop().destroy();
    }
}
