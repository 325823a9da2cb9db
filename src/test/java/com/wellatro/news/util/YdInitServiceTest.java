package com.wellatro.news.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.wellatro.news.HipuService;
import com.wellatro.news.R;
import com.wellatro.news.util.fetchnews.GenericAccountService;
import com.wellatro.news.util.fetchnews.KeepAliveSyncService;
import com.wellatro.news.util.fetchnews.NewsFetchService;

import newsserver.NewsServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import unnamed.KeepAliveManager;
import unnamed.KeepAliveSyncAdapter;

/**
 * YdInitService as HipuApplication starts it: with a sync interval from the server it adds the
 * keep-alive account (GenericAccountService's type) with a periodic sync and asks for a sync now;
 * a sync run (KeepAliveSyncService's adapter) wakes the app again.
 */
@RunWith(RobolectricTestRunner.class)
public class YdInitServiceTest {
    private static final String AUTHORITY = "com.wellatro.news.util.keepalive";

    /** Runs the start; IntentService works on its own thread and stops itself when done. */
    private static void runInit(Intent intent) throws Exception {
        YdInitService service = Robolectric.buildService(YdInitService.class, intent).create().startCommand(0, 1).get();
        assertTrue(NewsServerRule.await(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void theStartSetsUpTheKeepAliveAccountSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent init = NewsServerRule.startedService(YdInitService.class);
        assertNotNull("the start did not launch YdInitService", init);
        assertTrue(init.getBooleanExtra("application_init", false));

        // the open-app log answer gave a 2 hour sync interval
        KeepAliveManager.getInstance().saveIntervals(-1, 2);
        runInit(init);

        Account account = GenericAccountService.GetAccount(app);
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        assertEquals(account, accounts[0]);
        // the periodic sync is set for the sync adapter's authority, where the framework runs it
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, AUTHORITY).size());
        assertEquals(7200, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        assertTrue(ContentResolver.getIsSyncable(account, AUTHORITY) > 0);
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        assertTrue(ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests > 0);

        // the sync framework binds the sync service and runs its adapter
        KeepAliveSyncService sync = Robolectric.buildService(KeepAliveSyncService.class).create().get();
        assertNotNull(sync.onBind(new Intent("android.content.SyncAdapter")));
        new KeepAliveSyncAdapter(app, true, true).onPerformSync(account, new Bundle(), AUTHORITY, null, null);
        boolean woke = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            woke |= "com.wake.gray".equals(sent.getAction());
        }
        assertTrue(woke);
    }

    @Test
    public void belowAndroid7TheStartAlsoKeepsTheNewsFetchServiceRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent init = NewsServerRule.startedService(YdInitService.class);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            runInit(init);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent fetch = NewsServerRule.startedService(NewsFetchService.class);
        assertNotNull("the start did not launch NewsFetchService", fetch);
        shadowOf(app).clearStartedServices();
        ServiceController<NewsFetchService> service = Robolectric.buildService(NewsFetchService.class, fetch).create();
        // the system starts it again after it is killed, and each start asks HipuService for the push check
        assertEquals(Service.START_STICKY, service.get().onStartCommand(fetch, 0, 1));
        Intent check = NewsServerRule.startedService(HipuService.class);
        assertNotNull(check);
        assertEquals(HipuService.SERVICE_ALARM_INIT_PUSH, check.getIntExtra("service_type", 0));
    }

    @Test
    public void withoutAnIntervalNoAccountIsAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent init = new Intent(app, YdInitService.class);
        init.putExtra("application_init", true);
        runInit(init);
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
    }

    @Test
    public void otherStartsDoNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeepAliveManager.getInstance().saveIntervals(-1, 2);
        runInit(new Intent(app, YdInitService.class));
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
    }
}
