/*
 * Replays a returning user's launch from the launcher intent. The guide's sign-in is marked done,
 * so WelcomeActivity starts SplashActivity. The splash is idled until it finishes, and the intent
 * it started opens the home screen. Network changes then go through NoWifiPromptDialogTest's
 * helpers: Wi-Fi shows no prompt, and mobile data shows one. Finally the test waits for the
 * splash's background task so that it ends inside this test.
 */
package com.wellatro.news.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.wellatro.ad.ui.splash.SplashActivity;
import com.wellatro.news.ui.navibar.NavibarHomeActivity;
import com.wellatro.news.ui.widgets.dialog.NoWifiPromptDialogTest;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import newsserver.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AdDaoProvider;
import unnamed.PrefsStore;

/**
 * A returning user's launch: the welcome screen starts the application's jobs (as the guide's
 * sign-in does on a first launch), then the splash opens the home; leaving Wi-Fi there asks how
 * pictures load. (The splash shows the server's ad picture, which Robolectric decodes natively.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReturningLaunchTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Test
    public void theApplicationsJobsRunOnAReturningLaunch() throws Exception {
        NewsServerRule.bindAudioPlayer();
        NewsServerRule.guestSignIn();
        // With login_finished true, the welcome screen's next activity is expected to be the
        // splash rather than the guide.
        PrefsStore.putBoolean("login_finished", true);
        // The ad database is opened before the splash runs, since the splash stores the server's
        // ad answer.
        AdDaoProvider.openDatabase();
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent builds the welcome screen exactly as a launcher tap would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        // Each poll advances the main looper by 500 ms so the splash's timers can run. await fails
        // the test with the message if the splash never finishes.
        assertTrue("the splash did not end", NewsServerRule.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return splash.isFinishing();
        }));
        ActivityController<NavibarHomeActivity> home = Robolectric.buildActivity(NavibarHomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();

        // On Wi-Fi no prompt exists; switching to mobile data must then show one.
        NoWifiPromptDialogTest.network(ConnectivityManager.TYPE_WIFI);
        assertNull(NoWifiPromptDialogTest.prompt());
        NoWifiPromptDialogTest.network(ConnectivityManager.TYPE_MOBILE);
        Dialog prompt = NoWifiPromptDialogTest.prompt();
        assertTrue("leaving Wi-Fi asked nothing", prompt != null && prompt.isShowing());
        // The home screen goes through pause, stop and destroy, so that it is torn down before the
        // test ends.
        home.pause().stop().destroy();
        // the splash stores the server's answer on a background task: let it end within this test
        CountDownLatch stored = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one at a time in order, so this countDown runs only after
        // the splash's earlier task. The await gives that task up to 10 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(stored::countDown);
        stored.await(10, TimeUnit.SECONDS);
    }
}
