// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.PushMessageReceiver): the app's receiver base. The
// stand-in's MiPushClient sends it only the results of the commands the app itself gives (no push traffic).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The action the app's receiver is declared with. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND_MESSAGE = "mipush_command_message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(EXTRA_COMMAND_MESSAGE);
        if (command instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) command);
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
