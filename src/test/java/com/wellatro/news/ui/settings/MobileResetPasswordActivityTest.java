/*
 * Runs the two-step password reset, started from the mobile login's forgotten-password link,
 * against a store user with a known hashed password. stepAfterNumber types a number, taps Next,
 * and returns the fragment the container holds once the second step appears or the polling runs
 * out. The success test enters the SMS code the server issued and a new password, then checks the
 * result code, the returned number and the stored hash. The other test checks that an unknown
 * number stays on the number step.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.wellatro.news.R;
import com.wellatro.news.ui.guide.UserGuideActivity;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.UserCenterHandler;
import newsserver.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AccountRequest;
import unnamed.MobileNumberFragment;
import unnamed.MobileResetPasswordFragment;

/**
 * Resetting a password: the number gets an SMS code from the server, the code and a new password
 * set it, and the number goes back to the caller. An unknown number stays on the first step.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileResetPasswordActivityTest {
    private static final String MOBILE = "8613700000000";
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<MobileResetPasswordActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The stored password is the app's hash of the prefixed number and "oldpass1", so the
        // stored value can later be compared with the hash of the new password.
        news.server().getStore().addUser(MOBILE, AccountRequest.hashPassword(MOBILE, "oldpass1"), "Mobile reader", false);
        // the guide's mobile login, and its forgotten password link
        UserGuideActivity guide = news.guide();
        Views.click(guide.findViewById(R.id.btnMobileLogin));
        MobileLoginAcivity login = news.open(MobileLoginAcivity.class, shadowOf(guide).getNextStartedActivity());
        Views.click(login.findViewById(R.id.txtForgetPwd));
        // The reset screen is built from the intent the login screen started when its
        // forgotten-password link was clicked.
        controller = Robolectric.buildActivity(MobileResetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
    }

    /**
     * Polls at most 100 rounds and returns whatever sits in R.id.container afterwards. For a
     * refused number that is still the first step's fragment, after about 5 s of looper time.
     */
    private Fragment stepAfterNumber(String number) throws Exception {
        MobileResetPasswordActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.mobile)).setText(number);
        activity.findViewById(R.id.btnNext).performClick();
        Fragment step = null;
        for (int i = 0; i < 100 && !(step instanceof MobileResetPasswordFragment); i++) {
            idle();
            step = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        }
        return step;
    }

    @Test
    public void smsCodeSetsTheNewPassword() throws Exception {
        Fragment step = stepAfterNumber("13700000000");
        assertTrue(step instanceof MobileResetPasswordFragment);
        // Codes are kept under the prefixed number MOBILE, not under the typed "13700000000".
        String code = UserCenterHandler.lastCode(MOBILE);
        assertNotNull(code);
        View view = step.getView();
        ((EditText) view.findViewById(R.id.code)).setText(code);
        ((EditText) view.findViewById(R.id.password)).setText("newpass1");
        view.findViewById(R.id.btnRegister).performClick();
        MobileResetPasswordActivity activity = controller.get();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The "m" extra carries the prefixed number back to the caller.
        assertEquals(MOBILE, shadowOf(activity).getResultIntent().getStringExtra("m"));
        // The server now holds the hash of MOBILE and "newpass1", so the app sent the new password
        // hashed the same way setUp hashed the old one.
        assertEquals(AccountRequest.hashPassword(MOBILE, "newpass1"), news.server().getStore().findUser(MOBILE).password);
    }

    @Test
    public void unknownNumberStaysOnTheFirstStep() throws Exception {
        Fragment step = stepAfterNumber("13711111111");
        // Even after all 100 rounds the container still holds MobileNumberFragment, and the screen
        // has not finished.
        assertTrue(step instanceof MobileNumberFragment);
        assertFalse(controller.get().isFinishing());
    }
}
