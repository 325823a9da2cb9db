/*
 * Wraps JPushInterface with the application context taken when the delegate is built. init and
 * resumePushService both call JPush init and register the same four notification builders under
 * IDs 1, 3, 17 and 19. resumePushService first resumes push if it is stopped. pausePushService
 * stops push only if it is running, and getToken returns the JPush registration ID.
 */
package com.wellatro.news.push.jpush;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.wellatro.news.HipuApplication;

import unnamed.PushNotificationBuilders;

@Keep

public class JpushDelegate {
    /**
     * Taken from the HipuApplication instance, so a delegate can only be built once that instance
     * exists.
     */
    private Context appContext;

    public JpushDelegate() {
        appContext = HipuApplication.getInstanceApplication().getApplicationContext();
    }

    public void init() {
        Log.d("YdJPushMessageReceiver", "init JPush");
        JPushInterface.setDebugMode(false);
        JPushInterface.init(appContext);

        JPushInterface.setPushNotificationBuilder(1, PushNotificationBuilders.compactBuilder);
        JPushInterface.setPushNotificationBuilder(3, PushNotificationBuilders.compactSoundBuilder);
        JPushInterface.setPushNotificationBuilder(
                17,
                PushNotificationBuilders.detailBuilder
        );
        JPushInterface.setPushNotificationBuilder(
                19,
                PushNotificationBuilders.detailSoundBuilder
        );
    }

    public void resumePushService() {
        // Resume only when stopped; init and the builder registration that follow run in every
        // case.
        if (JPushInterface.isPushStopped(appContext)) {
            JPushInterface.resumePush(appContext);
        }
        // Repeats init's setup so the builders stay registered after a resume even if init was
        // never called.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(appContext);
        JPushInterface.setPushNotificationBuilder(1, PushNotificationBuilders.compactBuilder);
        JPushInterface.setPushNotificationBuilder(3, PushNotificationBuilders.compactSoundBuilder);
        JPushInterface.setPushNotificationBuilder(
                17,
                PushNotificationBuilders.detailBuilder
        );
        JPushInterface.setPushNotificationBuilder(
                19,
                PushNotificationBuilders.detailSoundBuilder
        );
    }

    public void pausePushService() {
        if(!JPushInterface.isPushStopped(appContext)) {
            JPushInterface.stopPush(appContext);
        }
    }

    public String getToken(){
        return JPushInterface.getRegistrationID(appContext);
    }
}
