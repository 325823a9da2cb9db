/*
 * Sync adapter whose sync pass transfers no data. Each onPerformSync re-runs keep-alive setup,
 * re-initializes push and sends a broadcast, and ignores the account, extras and provider it gets.
 */
package unnamed;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

public class KeepAliveSyncAdapter extends AbstractThreadedSyncAdapter {

    private static String syncAdapterTag = "KeepAliveAccountSyncAdapter";

    public KeepAliveSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        // Runs on the adapter's background thread, so on older Android versions each periodic sync
        // can restart NewsFetchService.
        KeepAliveManager.startKeepAlive(getContext());
        KeepAliveManager.onServiceResurrection(getContext());

        Intent intent = new Intent("com.wake.gray");
        this.getContext().getApplicationContext().sendBroadcast(intent);

        Log.d(syncAdapterTag, "---onPerformSync----");

    }
}
