/*
 * Receives push messages and command results from the MiPush SDK. onReceiveMessage parses the
 * message content as JSON into PushData and drops it when push is disabled, unless the push is
 * forced. It then branches on the payload type: it either starts an activity directly or hands the
 * PushData to HipuService with service_type 10. onCommandResult copies the arguments of register,
 * alias, topic and accept-time results into instance fields. After a successful registration it
 * sets the application's flag and sets the push token as the alias.
 */
package com.wellatro.design.push;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.wellatro.design.HipuApplication;
import com.wellatro.design.HipuService;
import com.wellatro.design.ui.content.NewsActivity;
import com.wellatro.design.ui.lists.ContentListActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushData;
import unnamed.PushStatus;
import unnamed.StatsReporter;

public class YdPushMessageReceiver extends PushMessageReceiver {
    private static final String LOG_TAG = YdPushMessageReceiver.class
            .getSimpleName();

    private String mRegId;
    /**
     * Stays -1 until the first command result arrives; after that it is overwritten by every
     * result, successful or not.
     */
    private long mResultCode = -1;
    private String mReason;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mMessage;
    private String mCommand;

    @Override
    public void onReceiveMessage(final Context context,
                                 MiPushMessage paramMiPushMessage) {
        // The topic field is only replaced when the message carries a non-empty topic, so an
        // earlier value survives messages without one.
        mMessage = paramMiPushMessage.getContent();
        if (!TextUtils.isEmpty(paramMiPushMessage.getTopic())) {
            mTopic = paramMiPushMessage.getTopic();
            Log.e(LOG_TAG, "Topic: " + mTopic);
        }
        // Only passThrough 0 together with notified true selects the branches that open an
        // activity; every other combination sends the payload to HipuService instead.
        int passThrough = paramMiPushMessage.getPassThrough();
        boolean notified = paramMiPushMessage.isNotified();
        String content = paramMiPushMessage.getContent();
        Intent intent;
        try {
            // Content that is not valid JSON throws JSONException here, and the catch at the end
            // drops the message without any other action.
            JSONObject data = new JSONObject(content);
            PushData mPushData = PushData.fromJson(data);
            // The user setting is checked before the null check, but only for non-null data;
            // forced pushes bypass it, and null data returns on the next check instead.
            if (!HipuApplication.getInstance().pushEnabled && mPushData != null && !mPushData.isForced())
                return;
            if (mPushData == null || mPushData.type == null)
                return;
            // Type names are compared case-sensitively; any value other than news, topic or url
            // takes the final service branch.
            if(mPushData.type.equals("news")) {
                if (passThrough == 0 && notified) {
                    intent = new Intent(context, NewsActivity.class);
                    intent.putExtra("docid", mPushData.docId);
                    // The source_type tells the target where the request came from: 10 for news
                    // pushes, 15 for topic lists and 16 for url pushes.
                    intent.putExtra("source_type", 10);
                    intent.putExtra("PT", mPushData.pt);
                    // NEW_TASK is required because this context is not an activity, and CLEAR_TOP
                    // reuses an existing instance by removing activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, HipuService.class);
                    intent.putExtra("pushdata", mPushData);
                    intent.putExtra("service_type", 10);
                    context.startService(intent);
                }
                // Set for both news branches, whether shown directly or passed to the service;
                // other types leave the flag unchanged.
                PushStatus.getInstance().hasNewsPush = true;
            } else if(mPushData.type.equals("topic")) {
                // Reported before branching, so every topic push is counted however it is
                // delivered.
                StatsReporter.reportEvent(HipuApplication.getInstance().getApplicationContext(),"receivePushList");
                if (passThrough == 0 && notified) {
                    intent = new Intent(context, ContentListActivity.class);
                    intent.putExtra("source_type", 15);
                    // For topic pushes the docId field carries the channel id and the title
                    // carries the channel name.
                    intent.putExtra("channelid", mPushData.docId);
                    intent.putExtra("channelname", mPushData.title);
                    if (!TextUtils.isEmpty(mPushData.pt)) {
                        intent.putExtra("PT", mPushData.pt);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, HipuService.class);
                    intent.putExtra("pushdata", mPushData);
                    intent.putExtra("service_type", 10);
                    if (!TextUtils.isEmpty(mPushData.pt)) {
                        intent.putExtra("PT", mPushData.pt);
                    }
                    context.startService(intent);
                }
            } else if(mPushData.type.equals("url")) {
                if (passThrough == 0 && notified) {
                    intent = new Intent(context, NewsActivity.class);
                    intent.putExtra("source_type", 16);
                    intent.putExtra("docid", mPushData.docId);
                    intent.putExtra("title", mPushData.title);
                    if (!TextUtils.isEmpty(mPushData.pt)) {
                        intent.putExtra("PT", mPushData.pt);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, HipuService.class);
                    intent.putExtra("pushdata", mPushData);
                    intent.putExtra("service_type", 10);
                    context.startService(intent);
                }
            } else {
                // Unknown types are always routed to the service with the same service_type 10 and
                // an optional PT.
                intent = new Intent(context, HipuService.class);
                intent.putExtra("pushdata", mPushData);
                intent.putExtra("service_type", 10);
                if(!TextUtils.isEmpty(mPushData.pt)) {
                    intent.putExtra("PT", mPushData.pt);
                }
                context.startService(intent);
            }
        } catch (JSONException e) {
            return;
        }

    }

    @Override
    public void onCommandResult(Context context,
                                MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // With null arguments no argument fields change, but the result code and reason below are
        // still recorded.
        if (arguments != null) {
            // Each command is matched together with its expected argument count; a count mismatch
            // leaves the fields untouched.
            if ("register".equals(command)
                    && arguments.size() == 1) {
                mRegId = arguments.get(0);
                HipuApplication.getInstance().miPushRegistered = true;
                // A successful registration triggers setAlias with the push token; its result
                // comes back through this method as set-alias and lands in mAlias.
                MiPushClient.setAlias(HipuApplication.getInstance()
                        .getApplicationContext(), HipuApplication.getInstance()
                        .getPushToken(), null);
                Log.e(LOG_TAG, "register success: push token:" + HipuApplication.getInstance().getPushToken());
            } else if (("set-alias".equals(command) || "unset-alias"
                    .equals(command)) && arguments.size() == 1) {
                mAlias = arguments.get(0);
            } else if (("subscribe-topic".equals(command) || "unsubscibe-topic"
                    .equals(command)) && arguments.size() == 1) {
                mTopic = arguments.get(0);
            } else if ("accept-time".equals(command)
                    && arguments.size() == 2) {
                // accept-time is the only command with two arguments: the start of the window
                // first, then the end.
                mStartTime = arguments.get(0);
                mEndTime = arguments.get(1);
            }
        }
        // Recorded for every command, including failed ones and ones whose arguments were skipped
        // above.
        mResultCode = miPushCommandMessage.getResultCode();
        mReason = miPushCommandMessage.getReason();
        Message.obtain().obj = miPushCommandMessage.toString();
    }
}
