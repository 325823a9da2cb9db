/*
 * Exercises the login screen against the news server held by NewsServerRule. setUp stores a user
 * whose password hash is made from its mobile number, clears the shared SMS code map, signs in a
 * guest, and opens the login screen for a result from the me tab's name; tearDown destroys it. The
 * password tests go through passwordLogin, which picks the password mode, fills both fields, taps
 * login and waits in idleUntilDone. The SMS test polls AccountHandler.smsCodes for the code the
 * server recorded. Results are read from whether the activity is finishing, from GlobalDataCache's
 * account and from the token bindings the server received.
 */
package com.wellatro.news.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NaviProfileActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import newsserver.AccountHandler;
import newsserver.ConfigHandler;
import newsserver.NewsServerRule;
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
import unnamed.GlobalDataCache;
import unnamed.PrefsStore;

/**
 * The login screen: a mobile number and its password log in; a wrong password keeps the screen
 * open; the quick login takes the SMS code the server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalLoginActivityTest {
    /**
     * The stored number carries a leading 86, while the screen is given the bare 13800000001. The
     * tests expect the logged-in username to be this full form.
     */
    private static final String MOBILE = "8613800000001";
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<NormalLoginActivity> controller;
    private NormalLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // The user is stored with the hash AccountRequest.hashPassword makes from the number and
        // "secret1". The successful logins depend on this pairing.
        news.server().getStore().addUser(MOBILE, AccountRequest.hashPassword(MOBILE, "secret1"), "Mobile reader", false);
        // smsCodes is a shared static map, so it is cleared under its own lock, the same lock the
        // SMS test reads it under. This keeps a code left by an earlier test from being found.
        synchronized (AccountHandler.smsCodes) {
            AccountHandler.smsCodes.clear();
        }
        // a guest's name on the "me" tab opens it
        NewsServerRule.guestSignIn();
        NaviProfileActivity me = news.meTab(news.open(NavibarHomeActivity.class, null));
        Views.click(me.findViewById(R.id.txt_name));
        // The intent comes from getNextStartedActivityForResult, so the tap on the name must start
        // the login screen for a result.
        controller = Robolectric.buildActivity(NormalLoginActivity.class,
                shadowOf(me).getNextStartedActivityForResult().intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Polls for up to 200 rounds, each 50 ms of looper time plus a 10 ms real sleep so background
     * requests can progress. It returns early once the activity is finishing, or once the progress
     * layout is no longer visible after round 2. Those first rounds give the click time to show
     * the progress before its absence counts as done. If neither happens it returns quietly, and
     * the caller's assertions decide.
     */
    private void idleUntilDone() throws InterruptedException {
        View progress = activity.findViewById(R.id.progressBar_layout);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            if (activity.isFinishing() || (i > 2 && progress.getVisibility() != View.VISIBLE)) {
                return;
            }
        }
    }

    private void passwordLogin(String password) throws Exception {
        // The password mode is chosen first, because one field, password_or_captcha, takes either
        // a password or a code.
        activity.findViewById(R.id.choose_password_login).performClick();
        ((EditText) activity.findViewById(R.id.login_mobile)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.password_or_captcha)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        idleUntilDone();
    }

    @Test
    public void mobileAndPasswordLogIn() throws Exception {
        passwordLogin("secret1");
        assertTrue(activity.isFinishing());
        assertEquals(MOBILE, GlobalDataCache.getInstance().getAccount().username);
    }

    @Test
    public void theLoginBindsThePushTokenNamingTheOneBoundBefore() throws Exception {
        // The token the application holds now is the one the login is expected to send as
        // new_token.
        String token = HipuApplication.getInstance().getPushToken();
        // the token an earlier binding (Umeng's) left
        PrefsStore.putString("push_token", "UMPPearlier");
        passwordLogin("secret1");
        long user = news.server().getStore().findUser(MOBILE).id;
        // Umeng's registration may bind its own form of the token beside the login's binding
        assertTrue(NewsServerRule.await(() -> boundAs(user, token) != null));
        // The token stored earlier under push_token is expected to be sent back as old_token.
        assertEquals("UMPPearlier", boundAs(user, token).get("old_token"));
    }

    /** The binding of this token that the user sent, if one reached the server. */
    private Map<String, String> boundAs(long user, String token) {
        // Maps a user id to the bindings that user sent; a user with none gives null. The list is
        // read under its own lock because the server may still be adding to it.
        List<Map<String, String>> sent = ConfigHandler.bindings(news.server()).get(user);
        if (sent != null) {
            synchronized (sent) {
                for (Map<String, String> binding : sent) {
                    if (token.equals(binding.get("new_token"))) {
                        return binding;
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void wrongPasswordKeepsTheScreenOpen() throws Exception {
        passwordLogin("nope123");
        // A refused password leaves the screen open with its progress layout gone, and that is
        // also what ends idleUntilDone early.
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar_layout).getVisibility());
    }

    @Test
    public void quickLoginTakesTheSmsCode() throws Exception {
        ((EditText) activity.findViewById(R.id.login_mobile)).setText("13800000001");
        // This button asks the server for a code. The loop below gives the request up to 200
        // rounds to land, and stops as soon as a code appears.
        activity.findViewById(R.id.forgetpassword_or_getCaptcha).performClick();
        String code = null;
        for (int i = 0; i < 200 && code == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            synchronized (AccountHandler.smsCodes) {
                // Codes are keyed by the full MOBILE form, not by the number typed on screen.
                code = AccountHandler.smsCodes.get(MOBILE);
            }
        }
        assertNotNull(code);
        ((EditText) activity.findViewById(R.id.password_or_captcha)).setText(code);
        activity.findViewById(R.id.btnLogin).performClick();
        idleUntilDone();
        assertTrue(activity.isFinishing());
        assertEquals(MOBILE, GlobalDataCache.getInstance().getAccount().username);
    }
}
