package com.wellatro.news.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.wellatro.news.R;
import com.wellatro.news.util.fetchnews.GenericAccountService;
import com.wellatro.news.util.fetchnews.KeepAliveSyncService;

import newsserver.NewsServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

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

    private static Intent startedInit(Application app) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (YdInitService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Runs the start; IntentService works on its own thread and stops itself when done. */
    private static void runInit(Intent intent) throws Exception {
        YdInitService service = Robolectric.buildService(YdInitService.class, intent).create().startCommand(0, 1).get();
        assertTrue(NewsServerRule.await(() -> shadowOf(service).isStoppedBySelf()));
    }

    @Test
    public void theStartSetsUpTheKeepAliveAccountSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent init = startedInit(app);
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
