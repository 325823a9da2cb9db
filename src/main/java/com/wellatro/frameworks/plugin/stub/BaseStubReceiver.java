/*
 * Stub receiver whose onReceive does nothing, so any broadcast that reaches it ends there.
 */
package com.wellatro.frameworks.plugin.stub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the manifest's stub receiver. Plug-in receivers are registered at run time, so a
 * broadcast that reaches the stub has nothing to go to and is dropped.
 */
public class BaseStubReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
