// Stand-in for the Umeng push SDK (com.umeng.message.UmengNotificationClickHandler): called when a push
// notification is tapped.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /**
     * Empty here, unlike the SDK's, which hands the message to the matching opener below.
     */
    public void handleMessage(Context context, UMessage message) {
    }

    public void launchApp(Context context, UMessage message) {
    }

    public void openUrl(Context context, UMessage message) {
    }

    public void openActivity(Context context, UMessage message) {
    }

    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
