/*
 * Handles JPush broadcasts by action. A new registration ID triggers token binding for the
 * service, and a custom message is parsed and passed to HipuService. An opened notification is
 * parsed and its screen launched. Received notifications, connection changes and unknown actions
 * are only logged, and an intent with an empty action is ignored. The two payload paths run only
 * while push is enabled, and each reports the message ID back to JPush after acting.
 */
package com.wellatro.news.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.HipuService;

import org.json.JSONException;

import unnamed.GlobalDataCache;
import unnamed.PushPayload;
import unnamed.PushNotificationHelper;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;
import unnamed.LogUtils;

@NBSInstrumented
public class YdJPushMessageReceiver extends BroadcastReceiver {
    private final String tag = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // A null or empty action makes the whole broadcast a no-op.
        if (!TextUtils.isEmpty(action)) {
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
                // The ID is only logged here; binding goes through HipuApplication.
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                LogUtils.d2(tag, "[MyReceiver] get Registration Id : " + regId);
                Log.d(tag, "JPush用户注册成功");
                HipuApplication.getInstance().bindJpushTokenForService();
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
                String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                // An empty message is skipped before parsing; its message ID is passed on for the
                // open report.
                if (!TextUtils.isEmpty(message)) {
                    Log.d(tag, "receive message : " + message);
                    Log.d(tag, "接受到推送下来的自定义消息");
                    handleCustomMessage(context, message, bundle.getString(JPushInterface.EXTRA_MSG_ID));
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
                Log.d(tag, "接受到推送下来的通知");
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
                Log.d(tag, "用户点击打开了通知");
                // An opened notification without extras launches nothing and is not reported as
                // opened.
                if (!TextUtils.isEmpty(extras)) {
                    Log.d(tag, "notification opened which id is : " + msgId + " has extras : " + extras);
                    openNotification(context, extras, msgId);
                }
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                LogUtils.w(tag, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                LogUtils.d2(tag, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }
    }

    private void handleCustomMessage(Context context, String jsonMessage, String id) {
        if (!HipuApplication.getInstance().mbEnablePush) {
            return;
        }
        try {
            PushPayload payload = PushPayload.fromJson(NBSJSONObjectInstrumentation.init(jsonMessage));
            // News push types and "ping" are forwarded, as in the Mi receiver.
            if (payload != null && (PushNotificationHelper.isNewsPushType(payload.type) || "ping".equals(payload.type))) {
                Intent intent = new Intent(context, HipuService.class);
                intent.putExtra("pushdata", payload);
                intent.putExtra("service_type", 10);
                // The platform is given as the string "jpush", while the Mi receiver puts the int
                // 2 under the same key.
                intent.putExtra("push_platform", "jpush");
                // Started with context.startService directly, not through
                // HipuService.launchService as the Mi receiver does.
                context.startService(intent);
                JPushInterface.reportNotificationOpened(context, id);
                if ("news".equals(payload.type)) {
                    GlobalDataCache.getInstance().hasNewPush = true;
                } else if("topic".equals(payload.params.resourceType)) {
                    ReportTracker.onEvent(null, "receivePushList");
                }
            }
        } catch (JSONException e) {
            Log.e(tag, "Got exception when receving JPush pass-hrough message: \n" + jsonMessage);
        }
    }

    private void openNotification(Context context, String payload, String id) {
        if (!HipuApplication.getInstance().mbEnablePush) {
            return;
        }
        try {
            PushPayload pushPayload = PushPayload.fromJson(NBSJSONObjectInstrumentation.init(payload));
            if (pushPayload != null && PushNotificationHelper.isNewsPushType(pushPayload.type)) {
                Intent intent = PushNotificationHelper.getLaunchIntent(context, pushPayload);
                // With no launch intent, nothing starts, the open is not reported and no flags
                // change.
                if (intent != null) {
                    // A receiver's context is no activity: the article starts in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // The open is reported only after the activity has been started.
                    JPushInterface.reportNotificationOpened(context, id);
                    if ("news".equals(pushPayload.type)) {
                        GlobalDataCache.getInstance().hasNewPush = true;
                    } else if ("topic".equals(pushPayload.params.resourceType)) {
                        (new UserActionReporter.ActionSender(3028)).send();
                        ReportTracker.onEvent(null, "receivePushList");
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(tag, "Got exception after click JPush notification: \n" + payload);
        }

    }
}
