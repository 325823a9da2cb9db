/*
 * Exercises YdInitService through the intents the application records at start. runInit runs the
 * service by hand and waits until it stops itself; each test then inspects the account manager,
 * the resolver's sync settings or the services started. The sync interval must be stored before
 * runInit runs. The first test waits for reportOpenApp to store it, and the last test saves one
 * directly. The sync run at the end is driven through the adapter's binder with the calling uid
 * set to the system's.
 */
package com.wellatro.news.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.HipuService;
import com.wellatro.news.R;
import com.wellatro.news.util.fetchnews.GenericAccountService;
import com.wellatro.news.util.fetchnews.KeepAliveSyncService;
import com.wellatro.news.util.fetchnews.NewsFetchService;

import newsserver.NewsServerPerClass;
import newsserver.NewsServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import unnamed.KeepAliveManager;

/**
 * YdInitService as HipuApplication starts it: with a sync interval from the server it adds the
 * keep-alive account (GenericAccountService's type) with a periodic sync and asks for a sync now;
 * a sync run (KeepAliveSyncService's adapter) wakes the app again.
 */
@RunWith(RobolectricTestRunner.class)
public class YdInitServiceTest extends NewsServerPerClass {
    /**
     * The periodic sync, the sync status and the adapter's start are all keyed by this authority,
     * so it must match the one the service registers.
     */
    private static final String AUTHORITY = "com.wellatro.news.util.keepalive";

    /** Runs the start; IntentService works on its own thread and stops itself when done. */
    private static void runInit(Intent intent) throws Exception {
        // The await's result is asserted, so a service that never stops itself fails here.
        YdInitService service = Robolectric.buildService(YdInitService.class, intent).create().startCommand(0, 1).get();
        assertTrue(NewsServerRule.await(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void theStartSetsUpTheKeepAliveAccountSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the start recorded while the application came up. Its application_init extra is
        // what otherStartsDoNothing leaves out.
        Intent init = NewsServerRule.startedService(YdInitService.class);
        assertNotNull("the start did not launch YdInitService", init);
        assertTrue(init.getBooleanExtra("application_init", false));

        // the open-app log answer gives the server's sync interval (data.json's open_app: 2 hours)
        HipuApplication.getInstance().reportOpenApp();
        // The answer arrives asynchronously, so the stored interval is polled until it reads 2
        // before the service runs.
        assertTrue(NewsServerRule.await(() -> KeepAliveManager.getInstance().getSyncAccount() == 2));
        runInit(init);

        Account account = GenericAccountService.GetAccount(app);
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
        // Exactly one account of the app's type exists, and it equals the one GetAccount builds.
        assertEquals(1, accounts.length);
        assertEquals(account, accounts[0]);
        // the periodic sync is set for the sync adapter's authority, where the framework runs it
        assertEquals(1, ContentResolver.getPeriodicSyncs(account, AUTHORITY).size());
        // The 2-hour interval becomes a period in seconds: 2 × 3600 = 7200.
        assertEquals(7200, ContentResolver.getPeriodicSyncs(account, AUTHORITY).get(0).period);
        assertTrue(ContentResolver.getIsSyncable(account, AUTHORITY) > 0);
        assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
        // A positive request count shows that an immediate sync was asked for besides the periodic
        // one.
        assertTrue(ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests > 0);

        // the requested sync as the framework runs it: it binds the sync service and starts its adapter,
        // which runs only where a provider answers for the authority
        ReflectionHelpers.setStaticField(KeepAliveSyncService.class, "mSyncAdapter", null);
        // This is the action the framework binds sync adapters with; onBind answers with the
        // adapter's binder.
        Intent bind = new Intent("android.content.SyncAdapter").setClass(app, KeepAliveSyncService.class);
        IBinder binder = Robolectric.buildService(KeepAliveSyncService.class, bind).create().get().onBind(bind);
        // A one-slot array lets the anonymous callback hand back the result; it stays null until
        // the adapter reports done.
        SyncResult[] finished = new SyncResult[1];
        // the adapter takes starts from the system's sync manager only
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The adapter runs its sync on its own thread, so the result arrives later through
        // onFinished, which the await polls for.
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = result;
            }
        }, AUTHORITY, account, ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras);
        assertTrue(NewsServerRule.await(() -> finished[0] != null));
        // The result's debug string becomes the failure message, showing which error the sync
        // recorded.
        assertFalse(finished[0].toDebugString(), finished[0].hasError());
        boolean woke = false;
        // The wake-up is detected as a broadcast with this action among all those the application
        // sent.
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
        // The real level is restored in finally; otherwise the static field would stay at M for
        // later tests in the process.
        int sdk = Build.VERSION.SDK_INT;
        // Sets Android 6.0 (M), below Android 7, for the start only.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            runInit(init);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent fetch = NewsServerRule.startedService(NewsFetchService.class);
        assertNotNull("the start did not launch NewsFetchService", fetch);
        // Cleared so the next lookup sees HipuService's start from NewsFetchService rather than an
        // earlier start.
        shadowOf(app).clearStartedServices();
        // each start asks HipuService for the push check
        Robolectric.buildService(NewsFetchService.class, fetch).create().startCommand(0, 1);
        Intent check = NewsServerRule.startedService(HipuService.class);
        assertNotNull(check);
        assertEquals(HipuService.SERVICE_ALARM_INIT_PUSH, check.getIntExtra("service_type", 0));
    }

    @Test
    public void withoutAnIntervalNoAccountIsAdded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh init intent with no interval stored in this test: the flag alone adds no
        // account.
        Intent init = new Intent(app, YdInitService.class);
        init.putExtra("application_init", true);
        runInit(init);
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
    }

    @Test
    public void otherStartsDoNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Intervals are saved first, so the only thing missing is the application_init extra.
        KeepAliveManager.getInstance().saveIntervals(-1, 2);
        runInit(new Intent(app, YdInitService.class));
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
    }
}
