/*
 * Starts from the first launch's guide, reached through news.guide(), and follows the three
 * sign-in paths to the home screen. open() clicks a guide button, checks the class and request
 * code of the screen it started, and builds that screen. handBack() feeds the finished screen's
 * result to the guide and checks the home screen it starts. The SMS and captcha values are read
 * from AccountHandler's shared maps under their locks. toast() and type() read the latest custom
 * toast and fill an EditText.
 */
package com.wellatro.news.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.settings.LoginActivity;
import com.wellatro.news.ui.settings.MobileRegisterActivity;
import com.wellatro.news.ui.settings.MobileRegisterActivityTest;
import com.wellatro.news.ui.settings.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

import newsserver.AccountHandler;
import newsserver.NewsServerRule;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.GlobalDataCache;
import unnamed.MobileBindFragment;
import unnamed.PrefsStore;
import unnamed.UserInfo;

/**
 * The first launch from the launcher: the welcome screen opens the guide, which signs in a guest
 * and offers the sign-in choices; signing up or logging in from there opens the home screen with
 * the new account, its channels on the strip and four tabs on the bottom bar. A wrong code and a
 * wrong password each get their own message first.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /** The screen the guide's button opened for a result, started with the guide's intent. */
    private static <T extends Activity> T open(UserGuideActivity guide, int button, Class<T> cls, int requestCode) {
        // Clicking the button should start exactly one activity for a result; it is checked before
        // it is built, so a wrong button or request code fails here.
        guide.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    /**
     * The screen's result goes back to the guide, which opens the home screen: the account's
     * channels on its strip, the four tabs on its bottom bar.
     */
    private void handBack(UserGuideActivity guide, Activity screen) throws Exception {
        // The screen must already be finishing with its result set, because that result is what
        // the guide receives next.
        assertTrue(screen.isFinishing());
        // receiveResult plays the screen's result code and data into the guide as Android would on
        // return. The guide reacts by starting the home screen and finishing.
        shadowOf(guide).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        Intent started = shadowOf(guide).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NavibarHomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The guide stores login_finished, which is what sends a later launch through the splash
        // instead of the guide.
        assertTrue(PrefsStore.getBoolean("login_finished", false));
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, started);
        ViewPager strip = (ViewPager) home.findViewById(R.id.navi_pager);
        // The channel strip fills asynchronously, so the test waits for five titles before
        // comparing their order.
        assertTrue(NewsServerRule.await(() -> Views.titles(strip, 2).size() == 5));
        assertEquals(List.of("Technology", "Sports", "Food", "Travel", "Beijing"), Views.titles(strip, 2));
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            names.add(((TextView) tabs.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        assertEquals(List.of("首页", "视频", "关注", "我"), names);
    }

    /**
     * The app's toasts use a custom view, so the message is read from its toastTxt.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTxt)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void mobileSignUpReachesTheHomeSignedIn() throws Exception {
        // captchas is shared with the server's threads. It is cleared under its lock so that
        // captcha() reads only the one made for this registration.
        synchronized (AccountHandler.captchas) {
            AccountHandler.captchas.clear();
        }
        UserGuideActivity guide = news.guide();
        MobileRegisterActivity register = open(guide, R.id.btnMobileRegister, MobileRegisterActivity.class, 113);
        type(register, R.id.mobile, "13900000017");
        type(register, R.id.password, "secret17");
        // The image captcha value comes from MobileRegisterActivityTest's helper, which reads it
        // from the server's side.
        type(register, R.id.edit_captcha, MobileRegisterActivityTest.captcha());
        register.findViewById(R.id.btnRegister).performClick();
        // The first step passed once the container holds MobileBindFragment, which is the step
        // that takes the SMS code.
        assertTrue(NewsServerRule.await(() -> register.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof MobileBindFragment));
        Fragment codeStep = register.getSupportFragmentManager().findFragmentById(R.id.container);
        EditText code = (EditText) codeStep.getView().findViewById(R.id.code);

        // "0000" is a wrong code. The code field is enabled again when the answer arrives, and
        // that is what the await below waits for.
        code.setText("0000");
        codeStep.getView().findViewById(R.id.btnRegister).performClick();
        assertTrue(NewsServerRule.await(() -> code.isEnabled()));
        assertEquals(register.getString(R.string.error_mobile_code_wrong), toast());

        // The server keeps the code under the 86-prefixed number, so "13900000017" is looked up as
        // "8613900000017".
        synchronized (AccountHandler.smsCodes) {
            code.setText(AccountHandler.smsCodes.get("8613900000017"));
        }
        codeStep.getView().findViewById(R.id.btnRegister).performClick();
        assertTrue(NewsServerRule.await(register::isFinishing));
        handBack(guide, register);
        UserInfo account = GlobalDataCache.getInstance().getAccount();
        assertEquals("8613900000017", account.username);
        // Mobile sign-up leaves loginType 9, while the email paths below leave 7.
        assertEquals(9, account.loginType);
        // The new user must also exist in the server's store, not only in the app's cache.
        assertNotNull(news.server().getStore().findUser("8613900000017"));
    }

    @Test
    public void emailSignUpReachesTheHomeSignedIn() throws Exception {
        UserGuideActivity guide = news.guide();
        LoginActivity login = open(guide, R.id.btnWellatroLogin, LoginActivity.class, 111);
        login.findViewById(R.id.txtRegister).performClick();
        // Login starts the e-mail register screen for a result, and that intent is reused below to
        // hand the result back to login.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        type(register, R.id.edtAccount, "new.reader@example.com");
        type(register, R.id.edtPassword, "secret17");
        register.findViewById(R.id.btnRegister).performClick();
        assertTrue(NewsServerRule.await(register::isFinishing));
        // Passing register's result code to login, with no data, makes login finish; handBack then
        // relies on that.
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), null);

        handBack(guide, login);
        assertEquals("new.reader@example.com", GlobalDataCache.getInstance().getAccount().username);
        assertEquals(7, GlobalDataCache.getInstance().getAccount().loginType);
    }

    @Test
    public void emailLoginReachesTheHomeSignedIn() throws Exception {
        UserGuideActivity guide = news.guide();
        LoginActivity login = open(guide, R.id.btnWellatroLogin, LoginActivity.class, 111);
        type(login, R.id.edtAccount, "reader@example.com");
        type(login, R.id.edtPassword, "wrong123");
        login.findViewById(R.id.btnLogin).performClick();
        // The login button is enabled again once the server has rejected the password, which marks
        // the end of that request.
        assertTrue(NewsServerRule.await(() -> login.findViewById(R.id.btnLogin).isEnabled()));
        assertEquals(login.getString(R.string.error_incorrect_password), toast());

        type(login, R.id.edtPassword, "reader123");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(NewsServerRule.await(login::isFinishing));
        handBack(guide, login);
        assertEquals("Reader One", GlobalDataCache.getInstance().getAccount().nickname);
        assertEquals(7, GlobalDataCache.getInstance().getAccount().loginType);
    }
}
