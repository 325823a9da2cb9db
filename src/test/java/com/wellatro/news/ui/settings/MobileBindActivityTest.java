/*
 * Tests the mobile bind screen. setUp signs a reader in, empties the server's captcha map, has a
 * bare host activity launch the screen with a listener, and builds the screen from the started
 * intent. sendNumber types a number and the captcha the server handed out. The tests then poll the
 * main looper for the SMS-code step or a dialog, or wait for the server to get the request after
 * the screen is gone. The listener's flag is the only sign of what the caller heard, and tearDown
 * destroys both activities.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;

import java.time.Duration;

import newsserver.AccountHandler;
import newsserver.NewsServerRule;
import newsserver.Store;
import newsserver.UserCenterHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.MobileBindStep2Fragment;

/**
 * Binding a mobile number as the comment box asks for it: the number and captcha get an SMS code,
 * the code binds it and the caller hears of it. A number of another account asks (twice) before it
 * is taken from that account.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileBindActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<Activity> host;
    private ActivityController<MobileBindActivity> controller;
    /**
     * Set only by onBindSuccess, so it tells whether the caller heard of a bind.
     */
    private boolean bound;

    @Before
    public void setUp() throws Exception {
        Store.User reader = news.server().getStore().addUser("reader", "secret1", "Reader", false);
        news.signIn(reader);
        // captcha() waits for exactly one kept captcha, so any captcha left over from another test
        // must go first. The map is emptied under the same lock captcha() reads with.
        synchronized (AccountHandler.captchas) {
            AccountHandler.captchas.clear();
        }

        // opened as AddCommentDialogBuilder opens it
        host = Robolectric.buildActivity(Activity.class).setup();
        MobileBindActivity.launchWithListener(host.get(), true, new MobileBindActivity.BindListener() {
            @Override
            public void onBindSuccess() {
                bound = true;
            }

            @Override
            public void onBindCancel() {
            }
        });
        // The host only records the started intent, and the bind screen is built from it here.
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MobileBindActivity.class, intent).setup();
    }

    @After
    public void tearDown() {
        // leavingBeforeTheAnswerDoesNotCrash destroys the screen itself, so the screen is
        // destroyed here only while still alive. The host goes last.
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
        host.destroy();
    }

    /**
     * Moves the main looper on by 50 ms, then sleeps 10 ms of real time so answers from the
     * server's thread can be posted before the next round.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
    }

    /**
     * The captcha can only be read once the form has asked for its picture, because captcha()
     * waits until the server has handed one out.
     */
    private void sendNumber(String number) throws Exception {
        MobileBindActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.new_edt_bind_mobile)).setText(number);
        ((EditText) activity.findViewById(R.id.edit_captcha)).setText(MobileRegisterActivityTest.captcha());
        activity.findViewById(R.id.btnNext).performClick();
    }

    @Test
    public void smsCodeBindsTheNumber() throws Exception {
        MobileBindActivity activity = controller.get();
        sendNumber("13600000000");
        Fragment step = null;
        // The second step replaces the first in R.id.container once the server has sent the SMS
        // code. The loop polls up to 200 rounds.
        for (int i = 0; i < 200 && !(step instanceof MobileBindStep2Fragment); i++) {
            idle();
            step = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        }
        assertTrue(step instanceof MobileBindStep2Fragment);
        // The server keys codes by the number with "86" in front, so "13600000000" becomes
        // "8613600000000".
        String code = UserCenterHandler.lastCode("8613600000000");
        assertNotNull(code);
        View view = step.getView();
        ((EditText) view.findViewById(R.id.code)).setText(code);
        view.findViewById(R.id.btnFinish).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
        assertTrue(bound);
    }

    @Test
    public void leavingBeforeTheAnswerDoesNotCrash() throws Exception {
        sendNumber("13600000001");
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // A kept code shows the request reached the server. The 20 idle rounds then let its answer
        // reach the destroyed screen, and the test only passes if handling it throws nothing and
        // the listener stays silent.
        assertTrue(NewsServerRule.await(() -> UserCenterHandler.lastCode("8613600000001") != null));
        for (int i = 0; i < 20; i++) {
            idle();
        }
        assertFalse(bound);
    }

    @Test
    public void numberOfAnotherAccountAsksFirst() throws Exception {
        // This username is the prefixed form of the number typed below, so the server finds that
        // number already taken by "Other".
        news.server().getStore().addUser("8613600000009", "secret1", "Other", false);
        sendNumber("13600000009");
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
        }
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        MobileBindActivity activity = controller.get();
        assertEquals(activity.getString(R.string.mobile_value_binding_account, "Other"),
                ((TextView) ask.findViewById(R.id.txv_message)).getText().toString());
        assertFalse(activity.isFinishing());
        assertFalse(bound);

        // giving the number up from the other account (asked twice) goes on to the code step
        ask.findViewById(R.id.txv_right_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_abandon_old_account, "Other"),
                ((TextView) confirm.findViewById(R.id.txv_message)).getText().toString());
        confirm.findViewById(R.id.txv_right_btn).performClick();
        Fragment step = null;
        for (int i = 0; i < 200 && !(step instanceof MobileBindStep2Fragment); i++) {
            idle();
            step = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        }
        assertTrue(step instanceof MobileBindStep2Fragment);
        assertNotNull(UserCenterHandler.lastCode("8613600000009"));
    }
}
