/*
 * Handles Xiaomi push callbacks. Command results store the registration id, alias, topic and
 * accept-time window in fields, and a successful register marks the application as registered and
 * passes its push token to PushRegistrar. Incoming message content is parsed as JSON into a
 * PushPayload. When push is enabled, "news" and "topic" payloads either open a screen directly
 * (open type 0 and active) or hand the payload to HipuService with service_type 10.
 */
package com.wellatro.design;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.wellatro.design.ui.content.NewsActivity;
import com.wellatro.design.ui.lists.ContentListActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GlobalDataCache;
import unnamed.Analytics;
import unnamed.PushCommandResult;
import unnamed.PushMessage;
import unnamed.PushPayload;
import unnamed.PushRegistrar;

public class YdPushMessageReceiver extends PushMessageReceiver {
	private static final String LOG_TAG = YdPushMessageReceiver.class.getSimpleName();
	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mTopic;
	private String mAlias;
	private String mStartTime;
	private String mEndTime;

	@Override
	public void onCommandResult(Context context, PushCommandResult message) {
		String log = "push receiver onCommandResult is called:\n " + message.toString();
		Log.v(LOG_TAG, log);
		String command = message.getCommand();
		List<String> arguments = message.getArguments();
		if (arguments != null) {
			// Each command is accepted only when its argument count matches: one for register,
			// alias and topic commands, and two (start and end) for accept-time. Otherwise the
			// fields keep their earlier values.
			if ("register".equals(command) && arguments.size() == 1) {
				mRegId = arguments.get(0);
				HipuApplication.getInstance().pushRegistered = true;
				PushRegistrar.register(HipuApplication.getInstance().getApplicationContext(), HipuApplication.getInstance().getPushToken(), null);
				Log.e(LOG_TAG,
						"register success: push token:"
								+ HipuApplication.getInstance().getPushToken());
			} else if (("set-alias".equals(command) || "unset-alias"
					.equals(command)) && arguments.size() == 1) {
				mAlias = arguments.get(0);
			} else if ((PushRegistrar.SUBSCRIBE_TOPIC.equals(command) || PushRegistrar.UNSUBSCRIBE_TOPIC
					.equals(command)) && arguments.size() == 1) {
				mTopic = arguments.get(0);
				Log.v(LOG_TAG, "subscribe topic " + mTopic + " success");
			} else if ("accept-time".equals(command) && arguments.size() == 2) {
				mStartTime = arguments.get(0);
				mEndTime = arguments.get(1);
			}
		}
		// Result code and reason are stored for every command, even when the arguments list is
		// null or no branch matched.
		mResultCode = message.getResultCode();
		mReason = message.getReason();

		Message msg = Message.obtain();
		msg.obj = message.toString();
	}

	@Override
	public void onReceiveMessage(Context context, PushMessage message) {
		String log = "push receiver received message:\n" + message.toString();
		Log.v(LOG_TAG, log);
		mMessage = message.getContent();
		// The topic is overwritten only when the message carries a non-empty one.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
			Log.e(LOG_TAG, "Topic: " + mTopic);
		}
		// With push disabled, the content and topic above are still recorded, but no screen or
		// service is started.
		if (HipuApplication.getInstance().pushEnabled == false) {
		    return;
		}
		int type = message.getOpenType();
		boolean isActive = message.isActive();
		JSONObject j = null;
		String content = message.getContent();
		try {
			j = new JSONObject(content);
			PushPayload push = PushPayload.parse(j);
			// Payloads that fail to parse or lack a type are ignored; JSON errors are also dropped
			// by the empty catch below.
			if (push == null || push.type == null) {
				return;
			}
			if (push.type.equals("news")) {
				if (type == 0 && isActive) {
					Intent intent = new Intent(context, NewsActivity.class);
					intent.putExtra("docid", push.docId);
					intent.putExtra("source_type", 10);
					// FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an
					// activity; CLEAR_TOP reuses an existing NewsActivity on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else {
					Intent i = new Intent(context, HipuService.class);
					i.putExtra("pushdata", push);
					i.putExtra("service_type", 10);
					context.startService(i);
				}
				// Set for both news branches; the topic branch never sets it.
				GlobalDataCache.getInstance().newsPushed = true;
			} else if (push.type.equals("topic")) {
				Analytics.trackEvent(HipuApplication.getInstance()
						.getApplicationContext(), "receivePushList");
				if (type == 0 && isActive) {
					Intent intent = new Intent(context, ContentListActivity.class);
					intent.putExtra("source_type", 15);
					// For topic pushes the payload's docId is passed as the channel id.
					intent.putExtra("channelid", push.docId);
					intent.putExtra("channelname", push.channelName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else {
					Intent i = new Intent(context, HipuService.class);
					i.putExtra("pushdata", push);
					i.putExtra("service_type", 10);
					context.startService(i);
				}
			}
		} catch (JSONException e) {
		}
	}
}
