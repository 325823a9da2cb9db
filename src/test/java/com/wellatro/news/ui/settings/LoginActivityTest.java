/*
 * Checks that the account login screen, reached from the guide's account login button, refuses an
 * empty account before any request is made. The toast is read right after the click with no
 * idling, so the message must already be showing.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/**
 * An empty account gives the login screen's message before anything is sent (signing up and in, and a
 * wrong password, run from the guide in UserGuideActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    private static void type(Activity a, String account, String password) {
        ((EditText) a.findViewById(R.id.edtAccount)).setText(account);
        ((EditText) a.findViewById(R.id.edtPassword)).setText(password);
    }

    /** Opened from the guide's account login choice. */
    private LoginActivity login() throws Exception {
        // The guide's button records the intent it started, and the login screen is built from
        // that intent, so it gets the guide's extras.
        UserGuideActivity guide = news.guide();
        Views.click(guide.findViewById(R.id.btnWellatroLogin));
        return news.open(LoginActivity.class, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void emptyAccountShowsTheMessage() throws Exception {
        LoginActivity login = login();
        // The password is filled and only the account is empty, so only the account check can
        // produce the message.
        type(login, "", "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        // the app's toasts carry their own view (ToastUtils): the text is in its toastTxt
        TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt);
        assertEquals(login.getString(R.string.account_is_empty), text.getText().toString());
    }
}
