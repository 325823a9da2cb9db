// Stand-in for the Umeng push SDK (com.umeng.message.UmengMessageHandler): builds the notification for a message.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage message) {
    }

    /** The SDK's default notification: the message title and text. */
    public Notification getNotification(Context context, UMessage message) {
        return new NotificationCompat.Builder(context)
                .setContentTitle(message.title)
                .setContentText(message.text)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .build();
    }
}
