/*
 * A broadcast receiver whose onReceive does nothing, so every broadcast it receives is ignored.
 */
package com.wellatro.news.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TestCmdReceiver extends BroadcastReceiver {

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
    }
}
