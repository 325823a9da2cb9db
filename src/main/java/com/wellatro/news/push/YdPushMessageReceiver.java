/*
 * Handles Mi push callbacks. Pass-through messages go to HipuService in the background, and
 * clicked notifications open the screen for their payload. Both paths do nothing when push is
 * disabled in HipuApplication. A "news" payload sets the hasNewPush flag, and a "topic" resource
 * reports an action and an event. Command results store the registration ID, alias, topic or
 * accept-time window in instance fields; a successful registration also sets the alias to the
 * app's push token and binds that token.
 */
package com.wellatro.news.push;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.HipuService;

import java.util.List;

import org.json.JSONException;

import unnamed.GlobalDataCache;
import unnamed.PushPayload;
import unnamed.PushNotificationHelper;
import unnamed.UserActionReporter;
import unnamed.ReportTracker;

@NBSInstrumented
public class YdPushMessageReceiver extends PushMessageReceiver {
   private static final String TAG;
   private String mRegId;
   /**
    * -1 until onCommandResult first records a code.
    */
   private long mResultCode = -1L;
   private String mReason;
   private String mCommand;
   private String mMessage;
   private String mTopic;
   private String mAlias;
   private String mStartTime;
   private String mEndTime;

   @Override
   public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
      Log.v(TAG, "push receiver received Mi pass-hrough message:\n" + message.toString());
      if(HipuApplication.getInstance().mbEnablePush) {
         String content = message.getContent();

         try {
            PushPayload payload = PushPayload.fromJson(NBSJSONObjectInstrumentation.init(content));
            // News push types and "ping" both reach the service, which gets the payload with
            // service_type 10 and push_platform 2.
            if(payload != null && (PushNotificationHelper.isNewsPushType(payload.type) || "ping".equals(payload.type))) {
               Intent intent = new Intent(context, HipuService.class);
               intent.putExtra("pushdata", payload);
               intent.putExtra("service_type", 10);
               intent.putExtra("push_platform", 2);
               HipuService.launchService(context, intent);
               // Only news-type payloads get this far, so these flags apply only to messages
               // already forwarded.
               if("news".equals(payload.type)) {
                  GlobalDataCache.getInstance().hasNewPush = true;
               } else if("topic".equals(payload.params.resourceType)) {
                  (new UserActionReporter.ActionSender(3028)).send();
                  ReportTracker.onEvent(null, "receivePushList");
               }
            }
         } catch (JSONException e) {
            Log.v(TAG, "Got exception when receving Mi pass-hrough message:\n" + message.toString());
         }

      }
   }

   @Override
   public void onNotificationMessageClicked(Context context, MiPushMessage message) {
      Log.v(TAG, "push receiver received Mi notification:\n" + message.toString());
      if(HipuApplication.getInstance().mbEnablePush) {
         String content = message.getContent();

         try {
            PushPayload payload = PushPayload.fromJson(NBSJSONObjectInstrumentation.init(content));
            // Unlike pass-through messages, "ping" is not accepted here; only news push types open
            // a screen.
            if(payload != null && PushNotificationHelper.isNewsPushType(payload.type)) {
               Intent intent = PushNotificationHelper.getLaunchIntent(context, payload);
               // The new-task flag is required because the receiver context is not
               // an activity.
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               context.startActivity(intent);
               if("news".equals(payload.type)) {
                  GlobalDataCache.getInstance().hasNewPush = true;
               } else if("topic".equals(payload.params.resourceType)) {
                  (new UserActionReporter.ActionSender(3028)).send();
                  ReportTracker.onEvent(null, "receivePushList");
               }
            }
         } catch (Exception e) {
            ;
         }

      }
   }

   @Override
   public void onCommandResult(Context context, MiPushCommandMessage message) {
      String command = message.getCommand();
      List<String> arguments = message.getCommandArguments();
      if(arguments != null) {
         // Registration counts only with exactly one argument. It marks push as registered, sets
         // the alias to the app's push token and binds that token.
         if("register".equals(command) && arguments.size() == 1) {
            this.mRegId = arguments.get(0);
            HipuApplication.getInstance().mbPushRegisted = true;
            MiPushClient.setAlias(HipuApplication.getInstanceApplication().getApplicationContext(), HipuApplication.getInstance().getPushToken(), (String)null);
            Log.v(TAG, "register success: push token:" + HipuApplication.getInstance().getPushToken());
            HipuApplication.getInstance().bindPushToken(false);
         } else if(("set-alias".equals(command) || "unset-alias".equals(command)) && arguments.size() == 1) {
            this.mAlias = arguments.get(0);
         } else if(("subscribe-topic".equals(command) || "unsubscibe-topic".equals(command)) && arguments.size() == 1) {
            this.mTopic = arguments.get(0);
         } else if("accept-time".equals(command) && arguments.size() == 2) {
            this.mStartTime = arguments.get(0);
            this.mEndTime = arguments.get(1);
         }
      }

      // Result code and reason are recorded for every command, including ones with null arguments
      // or an unmatched name.
      this.mResultCode = message.getResultCode();
      this.mReason = message.getReason();
      String log = message.toString();
      Message msg = Message.obtain();
      msg.obj = log;
   }

   static {
      TAG = YdPushMessageReceiver.class.getSimpleName();
   }
}
