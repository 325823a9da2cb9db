/*
 * Runs a first launch through the user guide, then announces network changes to check the no-Wi-Fi
 * prompt. network sets the active network on the shadow ConnectivityManager and broadcasts
 * CONNECTIVITY_ACTION. prompt finds the last NoWifiPromptDialog among all dialogs shown. The test
 * reads the mode from HipuApplication.mLoadingImage and from PrefsStore: it starts at 1, the value
 * the test restores as smart mode, and becomes 3 after choosing Wi-Fi only with the hint checked.
 */
package com.wellatro.news.ui.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
        // The network is reported as connected and available with subtype 0. The looper is idled
        // after the broadcast so receivers have run before the caller looks for a prompt.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last no-Wi-Fi prompt shown (the home's promotion may come up beside it), or null. */
    public static NoWifiPromptDialog prompt() {
        // Every shown dialog is scanned and the last match kept, so other dialogs and earlier
        // prompts cannot hide the newest one; with no match it stays null.
        NoWifiPromptDialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            last = dialog instanceof NoWifiPromptDialog ? (NoWifiPromptDialog) dialog : last;
        }
        return last;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A first launch: the guide's "start reading" signs in and starts the application's jobs; then the home. */
    private ActivityController<NavibarHomeActivity> firstLaunch() throws Exception {
        NewsServerRule.bindAudioPlayer();
        synchronized (GlobalDataCache.class) {
            GlobalDataCache.reset();
        }
        UserGuideActivity guide = news.guide();
        guide.findViewById(R.id.btnGuestLogin).performClick();
        // The guide finishes itself after the guest sign-in; the intent it started is the one the
        // home is built from.
        assertTrue(NewsServerRule.await(guide::isFinishing));
        return Robolectric.buildActivity(NavibarHomeActivity.class, shadowOf(guide).getNextStartedActivity()).setup();
    }

    @Test
    public void leavingWifiAsksAndWifiOnlyIsKept() throws Exception {
        ActivityController<NavibarHomeActivity> home = firstLaunch();
        // A first launch starts at 1.
        assertEquals(1, HipuApplication.getInstance().mLoadingImage);
        network(ConnectivityManager.TYPE_WIFI);
        // Joining Wi-Fi asks nothing; only the move to mobile afterwards brings the prompt.
        assertNull(prompt());
        network(ConnectivityManager.TYPE_MOBILE);
        Dialog prompt = prompt();
        assertTrue(prompt != null && prompt.isShowing());
        Context c = home.get();
        assertEquals(c.getString(R.string.no_wifi_prompt_cancel), text(prompt, R.id.btnCancel));
        assertEquals(c.getString(R.string.no_wifi_prompt_ok), text(prompt, R.id.btnOK));
        View hint = prompt.findViewById(R.id.btnPromptHint);
        // The hint is invisible until btnPrompt is tapped, and one tap makes it visible.
        assertEquals(View.INVISIBLE, hint.getVisibility());

        prompt.findViewById(R.id.btnPrompt).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        prompt.findViewById(R.id.btnOK).performClick();
        assertFalse(prompt.isShowing());
        // OK with the hint visible stores 3 both in the application field and under loading_image,
        // and sets dont_show_wifi_tip.
        assertEquals(3, HipuApplication.getInstance().mLoadingImage);
        assertEquals(3, PrefsStore.getInt("loading_image"));
        assertTrue(PrefsStore.getBoolean("dont_show_wifi_tip", false));

        // back in smart mode, leaving Wi-Fi again: not asked again
        HipuApplication.getInstance().mLoadingImage = 1;
        network(ConnectivityManager.TYPE_WIFI);
        network(ConnectivityManager.TYPE_MOBILE);
        // assertSame shows that the newest prompt is still the first one, so leaving Wi-Fi again
        // opened none.
        assertSame(prompt, prompt());
        // The home is torn down through pause and stop before destroy, as a real close would do.
        home.pause().stop().destroy();
    }
}
