package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.wellatro.news.R;
import com.wellatro.news.ui.guide.UserGuideActivity;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.GlobalDataCache;

/**
 * Registering from the login screen: a new name and password create the account on the server,
 * sign in with it and close the screen with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();
    private ActivityController<RegisterActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void registersAndSignsIn() throws Exception {
        // the guide's account login, and its register link
        UserGuideActivity guide = news.guide();
        Views.click(guide.findViewById(R.id.btnWellatroLogin));
        LoginActivity login = news.open(LoginActivity.class, shadowOf(guide).getNextStartedActivity());
        Views.click(login.findViewById(R.id.txtRegister));
        controller = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        RegisterActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.edtAccount)).setText("reader8@example.com");
        ((EditText) activity.findViewById(R.id.edtPassword)).setText("secret1");
        activity.findViewById(R.id.btnRegister).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("reader8@example.com", GlobalDataCache.getInstance().getAccount().username);
    }
}
