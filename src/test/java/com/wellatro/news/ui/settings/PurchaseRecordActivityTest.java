/*
 * Signs a reader in through the rule's news server, then opens the purchase record the way the
 * settings row opens it and polls the main looper until the loading animation is no longer
 * visible. setUp must run before the test, because the record screen is opened with that account
 * already signed in. Visibility is judged only after the wait loop ends, whatever state it leaves.
 */
package com.wellatro.news.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.wellatro.news.R;

import java.time.Duration;

import newsserver.NewsServerRule;
import newsserver.Store;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.UserInfo;

/**
 * The purchase record, opened from settings, asks the billing stand-in for the reader's orders;
 * nothing was ever paid, so the screen ends on its empty view, the loading view gone.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordActivityTest {
    @Rule
    public final NewsServerRule news = new NewsServerRule();

    @Before
    public void setUp() throws Exception {
        Store store = news.server().getStore();
        Store.User reader = store.addUser("reader", "secret1", "Reader", false);
        UserInfo account = news.signIn(reader);
        // The returned account's loginType is set right after sign-in, so the settings screen the
        // test opens later sees 0.
        account.loginType = 0;
    }

    @Test
    public void nothingPaidShowsTheEmptyView() throws Exception {
        SettingsActivity settings = news.settings();
        settings.findViewById(R.id.set_purchase_record).performClick();
        PurchaseRecordActivity activity = news.open(PurchaseRecordActivity.class, shadowOf(settings).getNextStartedActivity());
        View loading = activity.findViewById(R.id.loadingAnimation);
        // Polls for at most 200 rounds. Each round advances the looper clock 50 ms and sleeps 10
        // ms of real time, so work finished on another thread can post back. That bounds the wait
        // to about 10 s of looper time and 2 s of real time before the asserts run.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
