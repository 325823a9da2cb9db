/*
 * Drives the profile ("me") screen the way a user reaches it. Each test opens the home against the
 * rule's news server, clicks the fourth bottom tab and builds NaviProfileActivity from the
 * captured start intent. openMeTab also creates the offline download service and registers its
 * binder with Robolectric, so the profile screen's bind to it is answered. The static fields keep
 * that service for the progress test. The tests cover row labels and targets, guest naming, the
 * we-media link, and a sign-off, password reset and re-login sequence.
 */
package com.wellatro.news.ui.navibar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.YdWebViewActivity;
import com.wellatro.news.ui.guide.NormalLoginActivity;
import com.wellatro.news.ui.message.MessageCenterFragmentActivity;
import com.wellatro.news.ui.offline.OfflineDownloadActivity;
import com.wellatro.news.ui.offline.OfflineDownloadService;
import com.wellatro.news.ui.settings.FavoriteSearchActivity;
import com.wellatro.news.ui.settings.FeedbackMessageActivity;
import com.wellatro.news.ui.settings.MobileResetPasswordActivity;
import com.wellatro.news.ui.settings.ProfilePageActivity;
import com.wellatro.news.ui.settings.PushNewsListActivity;
import com.wellatro.news.ui.settings.ReadingHistoryActivity;
import com.wellatro.news.ui.settings.SettingsActivity;
import com.wellatro.news.ui.widgets.progress.OfflineProgressView;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Store;
import newsserver.UserCenterHandler;
import newsserver.Views;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AccountRequest;
import unnamed.ChannelManager;
import unnamed.GlobalDataCache;
import unnamed.MobileResetPasswordFragment;
import unnamed.NightModeManager;
import unnamed.OfflineSettings;
import unnamed.UserInfo;

/**
 * The "me" tab as the home's bottom bar opens it: its rows show their labels and open their
 * screens; a guest is called a guest. Signing off from the profile page closes the screens above
 * the home, signs in a new guest, and then the login screen (with its password reset) signs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviProfileActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    /**
     * Controller and instance of the offline service most recently created by openMeTab; each call
     * replaces both, so a test that opens the tab twice works with the second service.
     */
    private static ServiceController<OfflineDownloadService> offlineService;
    private static OfflineDownloadService service;

    /**
     * Opened by a click on the home's profile tab (the home from this intent, or the launcher's when
     * null), with the offline service the system would bind.
     */
    private ActivityController<NaviProfileActivity> openMeTab(Intent homeIntent) {
        Application app = RuntimeEnvironment.getApplication();
        NavibarHomeActivity home = news.open(NavibarHomeActivity.class, homeIntent);
        // The service is created by hand before the click so its binder can be registered with the
        // application shadow, and a bind to this component then receives this instance.
        offlineService = Robolectric.buildService(OfflineDownloadService.class).create();
        service = offlineService.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OfflineDownloadService.class), service.onBind(new Intent()));
        // The click on the fourth tab only records a start intent on the home; the next line
        // builds and sets up the activity from that intent.
        Views.click(((ViewGroup) home.findViewById(R.id.bottom_bar).findViewById(R.id.app_tab)).getChildAt(3));
        ActivityController<NaviProfileActivity> me = Robolectric.buildActivity(NaviProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // Advances the main looper by 200 ms of virtual time so work posted during setup runs
        // before the tests read the screen's views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return me;
    }

    /**
     * Reads the displayed account name; the tests compare it with a user's nickname or with the
     * guest string.
     */
    private static String name(Activity me) {
        return ((TextView) me.findViewById(R.id.txt_name)).getText().toString();
    }

    /** The row shows its label and a click on it opens the screen. */
    private static void opens(Activity me, int row, int label, Class<?> screen) {
        View line = me.findViewById(row);
        // The row must be shown and laid out with a nonzero height, so a row that is present but
        // hidden fails here.
        assertTrue(line.isShown() && line.getHeight() > 0);
        assertEquals(me.getString(label), Views.find(line, TextView.class).getText().toString());
        line.performClick();
        // getNextStartedActivity removes the recorded intent from the queue, so each call checks
        // only the start made by its own click.
        Intent next = shadowOf(me).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rowsShowAndOpenTheirScreens() {
        news.signIn(news.server().getStore().findUser("reader@example.com"));
        NaviProfileActivity me = openMeTab(null).get();
        assertEquals("Reader One", name(me));

        opens(me, R.id.line_favorite, R.string.me_favorites, FavoriteSearchActivity.class);
        opens(me, R.id.line_message, R.string.message_title, MessageCenterFragmentActivity.class);
        opens(me, R.id.btn_feedback, R.string.feedback, FeedbackMessageActivity.class);
        opens(me, R.id.line_push, R.string.push_news, PushNewsListActivity.class);
        opens(me, R.id.line_history, R.string.reading_history_title, ReadingHistoryActivity.class);
        opens(me, R.id.btn_offline, R.string.me_offline, OfflineDownloadActivity.class);
        opens(me, R.id.btn_settings, R.string.settings, SettingsActivity.class);
        // The avatar is checked directly because it has no label row for opens to compare.
        me.findViewById(R.id.img_profile).performClick();
        assertEquals(ProfilePageActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());

        // The expected mode is derived from the current one, so the check holds whichever mode the
        // shared manager starts in.
        boolean night = NightModeManager.getInstance().isNightMode();
        me.findViewById(R.id.btn_night).performClick();
        assertEquals(!night, NightModeManager.getInstance().isNightMode());
    }

    @Test
    public void guestIsCalledGuest() {
        // The cached account's username starts with HG_, the same prefix the sign-off test expects
        // of a new guest; the screen must show the guest string instead of that username.
        UserInfo account = new UserInfo();
        account.userId = 7;
        account.username = "HG_1234";
        GlobalDataCache.getInstance().setAccount(account);
        NaviProfileActivity me = openMeTab(null).get();
        assertEquals(me.getString(R.string.guest), name(me));
        // For a guest, tapping the name starts login for a result, so the for-result queue is read
        // instead of the plain start queue.
        me.findViewById(R.id.txt_name).performClick();
        assertEquals(NormalLoginActivity.class.getName(),
                shadowOf(me).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The offline row's mark turns into the download's round progress while the daily download runs. */
    @Test
    public void offlineRowShowsTheDownloadsProgress() throws Exception {
        NewsServerRule.guestSignIn();
        // Fetching the channels fills the offline channel list that the await polls; the tab is
        // opened only once that list exists.
        ChannelManager.getInstance().fetchUserChannels();
        assertTrue(NewsServerRule.await(() -> OfflineSettings.getInstance().getOfflineChannels() != null));
        ActivityController<NaviProfileActivity> meTab = openMeTab(null);
        NaviProfileActivity me = meTab.get();
        ProgressBar progress = (ProgressBar) me.findViewById(R.id.download_progress);
        assertTrue(progress instanceof OfflineProgressView);
        // The progress view must be visible with a width, and its value starts at 0 before any
        // download runs.
        assertTrue(progress.isShown() && progress.getWidth() > 0);
        assertEquals(0, progress.getProgress());

        // the offline screen's auto download switch sets the daily alarm; back on the me tab, the
        // alarm goes off and starts the service the tab is bound to
        me.findViewById(R.id.btn_offline).performClick();
        // The me tab is paused while the offline screen is in front and is resumed only after that
        // screen is destroyed, following the order of a real navigation.
        meTab.pause();
        ActivityController<OfflineDownloadActivity> offline = Robolectric.buildActivity(OfflineDownloadActivity.class,
                shadowOf(me).getNextStartedActivity()).setup();
        offline.get().findViewById(R.id.swbtnAutoDownload).performClick();
        offline.get().onBackPressed();
        offline.pause().stop().destroy();
        meTab.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric lists the screens' binds among the started services: only the alarm's start counts here
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AlarmManager alarms = (AlarmManager) me.getSystemService(Context.ALARM_SERVICE);
        // Sending the alarm's pending intent only records the start, so the next line delivers
        // that recorded start to the service instance from openMeTab, which the tab is bound to.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        offlineService.withIntent(NewsServerRule.startedService(OfflineDownloadService.class)).startCommand(0, 1);
        assertTrue(service.isRunning());
        // The wait ends only when the download has stopped and the bound tab's progress has
        // reached 100, so a progress view that stops updating fails.
        assertTrue(NewsServerRule.await(() -> !service.isRunning() && progress.getProgress() == 100));
    }

    /** A we-media author's row opens the media page in the web view, with the session id sent over https. */
    @Test
    public void weMediaRowOpensTheMediaPageOverHttps() {
        // The we-media id is set on the signed-in user's store record before the tab opens,
        // because the row's target depends on it.
        news.signIn(news.server().getStore().findUser("reader@example.com")).wemediaId = "m1";
        NaviProfileActivity me = openMeTab(null).get();
        me.findViewById(R.id.lineWemedia).performClick();
        Intent next = shadowOf(me).getNextStartedActivity();
        assertEquals(YdWebViewActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        // Only the fixed parts around the session id are checked, because the id differs from one
        // sign-in to the next.
        assertTrue(url, url.startsWith("https://www.newsapp.example/mp?sid=") && url.endsWith("&f=android"));
    }

    /**
     * Builds and sets up the activity that the given screen started last, after checking its
     * class; the intent is taken out of the queue.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void signOffThenLogInAgainWithAResetPassword() throws Exception {
        // The store keeps the password hashed by AccountRequest from the number with country code
        // 86; the forms below take the number without it.
        Store.User reader = news.server().getStore().addUser("8613800000077",
                AccountRequest.hashPassword("8613800000077", "oldpass1"), "Mobile reader", false);
        news.signIn(reader);
        ActivityController<NaviProfileActivity> me = openMeTab(null);
        me.get().findViewById(R.id.img_profile).performClick();
        // The me tab is paused before the profile page comes up, and resuming it later lets it
        // react to the running sign-off.
        me.pause();
        ProfilePageActivity page = next(me.get(), ProfilePageActivity.class);
        page.findViewById(R.id.btnSignOff).performClick();
        // Confirms the sign-off dialog; idling the looper then runs the steps it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        // the me tab comes back while the sign-off runs: it closes, down to the home
        me.resume();
        assertTrue(me.get().isFinishing());
        // the new guest's login ends the sign-off and opens the home
        assertTrue(NewsServerRule.await(() -> shadowOf(page).peekNextStartedActivity() != null));
        // The await only peeks so that the intent stays queued; this call then takes it.
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(NavibarHomeActivity.class.getName(), home.getComponent().getClassName());
        // The new guest's username carries the HG_ prefix, and the sign-off flag is cleared once
        // that guest is signed in.
        assertTrue(GlobalDataCache.getInstance().getAccount().username.startsWith("HG_"));
        assertFalse(HipuApplication.getInstance().isSignOffHappened());

        // The home is opened from the sign-off's intent rather than the launcher's.
        NaviProfileActivity guestTab = openMeTab(home).get();
        assertEquals(guestTab.getString(R.string.guest), name(guestTab));
        // The result intent is kept so that the login's outcome can be handed back to this tab at
        // the end.
        guestTab.findViewById(R.id.img_profile).performClick();
        ShadowActivity.IntentForResult loginIntent = shadowOf(guestTab).getNextStartedActivityForResult();
        NormalLoginActivity login = Robolectric.buildActivity(NormalLoginActivity.class, loginIntent.intent).setup().get();
        login.findViewById(R.id.choose_password_login).performClick();
        login.findViewById(R.id.forgetpassword_or_getCaptcha).performClick();
        MobileResetPasswordActivity reset = next(login, MobileResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.mobile)).setText("13800000077");
        // Next submits the number, and the await waits until the reset step's fragment fills the
        // container.
        reset.findViewById(R.id.btnNext).performClick();
        assertTrue(NewsServerRule.await(() -> reset.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof MobileResetPasswordFragment));
        // The code field gets the code the fake user center last issued for the full number with
        // country code.
        View step = reset.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((EditText) step.findViewById(R.id.code)).setText(UserCenterHandler.lastCode("8613800000077"));
        ((EditText) step.findViewById(R.id.password)).setText("newpass1");
        // Submitting the code and new password replaces the stored hash; the reset screen finishes
        // only on success.
        step.findViewById(R.id.btnRegister).performClick();
        assertTrue(NewsServerRule.await(reset::isFinishing));

        ((EditText) login.findViewById(R.id.login_mobile)).setText("13800000077");
        ((EditText) login.findViewById(R.id.password_or_captcha)).setText("newpass1");
        // The login can only succeed through the reset: the stored hash was made from oldpass1,
        // while the form sends newpass1.
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(NewsServerRule.await(login::isFinishing));
        // The login's result code and data are handed to the guest tab by hand, as its
        // onActivityResult would receive them; the tab then shows the signed-in nickname.
        shadowOf(guestTab).receiveResult(loginIntent.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("Mobile reader", name(guestTab));
    }
}
