/*
 * Schedules recurring background wake-ups by registering an account for periodic sync and, below
 * Android 7.0, by starting NewsFetchService. startKeepAlive calls setupAccountSync, which reads
 * the interval saved by saveIntervals. An interval of at least one hour adds the account, enables
 * automatic and periodic sync, and requests an immediate sync until setup_complete is set.
 * onServiceResurrection re-initializes push when a sync pass runs.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.wellatro.news.R;
import com.wellatro.news.util.fetchnews.GenericAccountService;
import com.wellatro.news.util.fetchnews.NewsFetchService;

public class KeepAliveManager {
    private static KeepAliveManager instance = null;
    private static final String TAG = KeepAliveManager.class.getSimpleName();

    /**
     * Authority for the manual requests in requestSync. setupAccountSync configures sync with the
     * account_type string resource instead.
     */
    private static String syncAuthority = "com.wellatro.news.util.keepalive";

    /**
     * Creates the instance lazily without locking. It only serves the stored-interval accessors,
     * because the other methods are static.
     */
    public static KeepAliveManager getInstance() {
        if (instance == null) {
            instance = new KeepAliveManager();
        }
        return instance;
    }

    public static void startKeepAlive(Context context) {
        setupAccountSync(context);

        // NewsFetchService is only started below Android 7.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LogUtils.i(TAG, "startKeepAliveWork  " + context.getApplicationContext());
            Intent startKeepAliveNewsFetchService = new Intent(context,
                    NewsFetchService.class);
            context.getApplicationContext().startService(startKeepAliveNewsFetchService);
        }
    }

    private static void setupAccountSync(Context context) {
        LogUtils.i(TAG, "starAccountManagerKeepAlive  " + context);

        if (context == null) {
            LogUtils.i(TAG, "context null");
        }

        // getSyncAccount returns -1 when nothing was saved, which fails the check below and skips
        // all account setup.
        long syncInteval = getInstance().getSyncAccount();

        if (syncInteval >= 1) {
            // Converts hours to the seconds that addPeriodicSync expects: a stored 2 gives 7200.
            long delta = syncInteval * 3600;

            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            boolean isSetupComplete = sp.getBoolean("setup_complete", false);

            String type = context.getResources().getString(R.string.account_type);
            Account firstAccount = GenericAccountService.GetAccount(context);
            try {
                // addAccountExplicitly returns true only for a newly added account, so the sync
                // settings are applied once. A later interval change does not reach an existing
                // account.
                if (accountManager.addAccountExplicitly(firstAccount, null, null)) {
                    ContentResolver.setIsSyncable(firstAccount, type, 4);
                    ContentResolver.setSyncAutomatically(firstAccount, type, true);
                    ContentResolver.addPeriodicSync(firstAccount, type, new Bundle(), delta);
                }

                // While setup_complete is false in default shared preferences, every call also
                // requests an immediate sync.
                if (!isSetupComplete) {
                    requestSync(context);
                }
            } catch (Exception e) {
                // Account or resolver failures are printed and ignored, which leaves no account
                // sync in place.
                e.printStackTrace();
            }
        }

    }

    /**
     * The manual and expedited extras make the sync manager run this sync now, ahead of queued
     * syncs and regardless of the auto-sync setting.
     */
    public static void requestSync(Context context) {
        // Pass the settings flags by inserting them in a bundle
        Bundle settingsBundle = new Bundle();

        settingsBundle.putBoolean(

                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(

                ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(
                /*
                 * Request the sync for the default account, authority, and
                 * manual sync settings
                 */
                GenericAccountService.GetAccount(context),
                syncAuthority,
                settingsBundle);
    }

    /**
     * syncAccount is the hour count that setupAccountSync reads on the next startKeepAlive.
     */
    public void saveIntervals(int specialNewsInterval, int syncAccount) {
        PrefsStore.putInt("specialNewsInterval", specialNewsInterval);
        PrefsStore.putInt("syncAccount", syncAccount);
    }

    public int getSpecialNewsInterval() {
        return PrefsStore.getInt("specialNewsInterval", -1);
    }

    public int getSyncAccount() {
        return PrefsStore.getInt("syncAccount", -1);
    }

    /**
     * Do jobs after service resurrection
     */
    public static void onServiceResurrection(Context context) {
        LogUtils.i(TAG, "DoOnServiceResurrection");
        new PushManager(context).initPush();
    }

}
