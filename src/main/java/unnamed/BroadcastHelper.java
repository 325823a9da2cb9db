/*
 * Wraps LocalBroadcastManager. register subscribes a receiver to NightModeManager's theme-change
 * action within the app process, and unregister removes it. The registerReceiver,
 * registerThemeReceiver and their unregister twins only delegate to these two, so each
 * registration is undone by one unregister with the same receiver.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Registers the views and screens that restyle themselves for the theme change (day / night),
 * which NightModeManager sends as a local broadcast.
 */
public class BroadcastHelper {

    /** Registers the receiver for the theme change; returns it for the later unregister. */
    public static BroadcastReceiver register(Context context, BroadcastReceiver receiver) {
        // Local broadcasts stay inside the app process, so other apps neither send nor receive
        // them.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, new IntentFilter(NightModeManager.ACTION_THEME_CHANGED));
        // The same instance is returned, so a caller can register and keep the reference in one
        // step.
        return receiver;
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // A null receiver is skipped, so unregistering something never registered does nothing.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public static BroadcastReceiver registerReceiver(Context context, BroadcastReceiver receiver) {
        return register(context, receiver);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        unregister(context, receiver);
    }

    public static BroadcastReceiver registerThemeReceiver(Context context, BroadcastReceiver receiver) {
        return register(context, receiver);
    }

    public static void unregisterThemeReceiver(Context context, BroadcastReceiver receiver) {
        unregister(context, receiver);
    }
}
