/*
 * Tracks the active network type, reading it once at construction and again on every connectivity
 * broadcast through a receiver registered on the given context.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network monitor for wifi/mobile connectivity status
 */
public class NetworkStateMonitor {
    /**
     * Volatile so a value written by the receiver on the main thread is seen by readers on any
     * thread; it holds a ConnectivityManager type constant, or -1 when no network is active.
     */
    private volatile int networkType = 0;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            networkType = queryNetworkType(context);
        }
    };

    public NetworkStateMonitor(Context context) {
        PermissionRequester.checkNotNull(context, "Context cannot be null!");

        // The receiver is registered before the first query, so a change during construction is
        // still picked up.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        this.networkType = queryNetworkType(context);
    }

    private int queryNetworkType(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();

        if (null != active) {
            return active.getType();
        }

        // no active network
        return -1;
    }


    public int getNetworkType() {
        return networkType;
    }
}
