/*
 * Logs in through the guide's mobile login button, against a store user whose username is the
 * number with "86" in front and whose password is kept hashed. logIn types the number and
 * password, taps Login, and polls until the screen either finishes or gives the form back. The
 * tests then check the result code and the cached account's username, or the toast and the
 * re-enabled button. One test pauses and resumes the screen while the request is out, to check
 * that the answer is still handled.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.wellatro.news.R;
import com.wellatro.news.ui.guide.UserGuideActivity;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountRequest;
import unnamed.GlobalDataCache;

/**
 * Logging in with a mobile number (sent with the 86 prefix) and its password; a wrong password
 * gives the form back with the wrong-password message.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginAcivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        // a reader who signed up with this number: the server keeps the password as the app hashes it
        news.server().getStore().addUser("8613800000000",
                AccountRequest.hashPassword("8613800000000", "secret1"), "Mobile reader", false);
    }

    /** Opened from the guide's mobile login choice. */
    private MobileLoginAcivity logIn(String mobile, String password) throws Exception {
        UserGuideActivity guide = news.guide();
        Views.click(guide.findViewById(R.id.btnMobileLogin));
        MobileLoginAcivity activity = news.open(MobileLoginAcivity.class, shadowOf(guide).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // The loop ends when the screen finishes (logged in) or the mobile field is enabled again
        // (form given back). It relies on the click disabling the field while the request runs,
        // and it is capped at 200 rounds of 50 ms looper time plus a 10 ms sleep.
        for (int i = 0; i < 200 && !activity.isFinishing() && !activity.findViewById(R.id.mobile).isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void rightPasswordLogsIn() throws Exception {
        // The number is typed without the prefix. The cached username "8613800000000" shows the
        // app added it.
        MobileLoginAcivity activity = logIn("13800000000", "secret1");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("8613800000000", GlobalDataCache.getInstance().getAccount().username);
    }

    @Test
    public void aLoginAnsweredAfterTheUserLeftAndCameBackLogsIn() throws Exception {
        UserGuideActivity guide = news.guide();
        Views.click(guide.findViewById(R.id.btnMobileLogin));
        MobileLoginAcivity activity = news.open(MobileLoginAcivity.class, shadowOf(guide).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.mobile)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        activity.findViewById(R.id.btnLogin).performClick();
        // the user leaves the screen and comes back before the server answers
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            NewsServerRule.idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("8613800000000", GlobalDataCache.getInstance().getAccount().username);
    }

    @Test
    public void wrongPasswordGivesTheFormBack() throws Exception {
        // The server compares the hash of "nope" with the stored hash of "secret1", so the login
        // is refused and logIn stops on the re-enabled field.
        MobileLoginAcivity activity = logIn("13800000000", "nope");
        assertFalse(activity.isFinishing());
        // The login button is enabled again, so the form can be sent once more.
        assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals(activity.getString(R.string.error_incorrect_password), text.getText().toString());
    }
}
