/*
 * Starts BindSocialActivity directly with a plain intent and an account cached in setUp. It taps
 * the Weibo bind button and polls toasts until the bind-failed message appears. tearDown destroys
 * the activity and clears the account so the shared GlobalDataCache singleton does not carry into
 * other tests.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.wellatro.news.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.GlobalDataCache;
import unnamed.UserInfo;

/**
 * Binding Weibo as the favorite-share prompt opens it: the Weibo sign-in is a refusing stand-in,
 * so the screen says the bind failed and stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class BindSocialActivityTest {
    private ActivityController<BindSocialActivity> controller;

    @Before
    public void setUp() {
        UserInfo account = new UserInfo();
        account.userId = 42;
        account.username = "reader";
        account.accountType = 0;
        GlobalDataCache.getInstance().setAccount(account);
        // as NewsActivity opens it for REQUEST_FAVORITE_SHARE
        controller = Robolectric.buildActivity(BindSocialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindSocialActivity.class)).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
        GlobalDataCache.getInstance().setAccount(null);
    }

    @Test
    public void refusedWeiboSignInSaysTheBindFailed() throws Exception {
        BindSocialActivity activity = controller.get();
        activity.findViewById(R.id.bind_sina_weibo).performClick();
        String failed = activity.getString(R.string.bind_weibo_failed);
        String shown = null;
        // Polls up to 100 rounds, sleeping 20 ms and advancing the looper 50 ms each time. Each
        // round reads the text of the latest toast's custom toastTxt view. The loop stops once the
        // failure string is seen; any other toast only updates shown.
        for (int i = 0; i < 100 && !failed.equals(shown); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (ShadowToast.getLatestToast() != null) {
                shown = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString();
            }
        }
        assertEquals(failed, shown);
        // A failed bind must leave the screen open.
        assertFalse(activity.isFinishing());
    }
}
