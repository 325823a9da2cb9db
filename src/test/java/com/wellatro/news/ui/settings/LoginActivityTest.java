package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.guide.UserGuideActivity;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.GlobalDataCache;

/**
 * Register a user name, log in with it against the stand-in; an empty field or a wrong password
 * gives the screen's message.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    private static void type(Activity a, String account, String password) {
        ((EditText) a.findViewById(R.id.edtAccount)).setText(account);
        ((EditText) a.findViewById(R.id.edtPassword)).setText(password);
    }

    private static void waitUntilFinished(Activity a) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Opened from the guide's account login choice. */
    private LoginActivity login() throws Exception {
        UserGuideActivity guide = news.guide();
        Views.click(guide.findViewById(R.id.btnWellatroLogin));
        return news.open(LoginActivity.class, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        LoginActivity login = login();
        Views.click(login.findViewById(R.id.txtRegister));
        RegisterActivity register = news.open(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        type(register, "reader1", "secret1");
        register.findViewById(R.id.btnRegister).performClick();
        waitUntilFinished(register);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        login = login();
        type(login, "reader1", "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntilFinished(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(GlobalDataCache.getInstance().getAccount().userId > 0);
    }

    @Test
    public void emptyAccountShowsTheMessage() throws Exception {
        LoginActivity login = login();
        type(login, "", "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // the app's toasts carry their own view (ToastUtils): the text is in its toastTxt
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals(login.getString(R.string.account_is_empty), text.getText().toString());
    }

    @Test
    public void wrongPasswordKeepsTheScreenOpen() throws Exception {
        LoginActivity login = login();
        type(login, "nobody", "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (!login.findViewById(R.id.btnLogin).isEnabled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertTrue(!login.isFinishing());
    }
}
