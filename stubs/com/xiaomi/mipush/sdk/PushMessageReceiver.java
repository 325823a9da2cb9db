// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.PushMessageReceiver): the app's receiver base. The
// stand-in's MiPushClient sends it only the results of the commands the app itself gives (no push traffic); a
// message broadcast to it (extra key_message, as the SDK's service sends one) goes to the callback of its kind.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The action the app's receiver is declared with. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND_MESSAGE = "mipush_command_message";
    /** The extra holding a received MiPushMessage. */
    public static final String EXTRA_MESSAGE = "key_message";

    /**
     * The callbacks run on the main thread inside onReceive here. The Xiaomi SDK runs them off the
     * UI thread, so slow work in an override holds up the main thread only with this class.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(EXTRA_COMMAND_MESSAGE);
        if (command instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) command);
        }
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (message instanceof MiPushMessage) {
            MiPushMessage m = (MiPushMessage) message;
            if (m.getPassThrough() == 1) {
                onReceivePassThroughMessage(context, m);
            } else if (m.isNotified()) {
                onNotificationMessageClicked(context, m);
            } else {
                onReceiveMessage(context, m);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
