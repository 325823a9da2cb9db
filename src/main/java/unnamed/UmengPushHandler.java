/*
 * Handles Umeng push messages. Pass-through messages are parsed on the given looper and handed to
 * the app service. Displayed messages become the app's own notification when they carry a news
 * payload. If push is disabled, or the payload cannot be parsed or is of the wrong type, the
 * message is tracked as dismissed. Displayed messages then fall back to the default Umeng
 * notification.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.HipuService;

import java.util.Calendar;

import org.json.JSONException;

import unnamed.UserActionReporter.ActionSender;

@NBSInstrumented
public class UmengPushHandler extends UmengMessageHandler {
	/**
	 * The parsing and service launch for pass-through messages run on this looper rather than on
	 * the calling thread.
	 */
	Looper looper = null;

	public UmengPushHandler(Looper looper) {
		this.looper = looper;
	}

	@Override
	public void dealWithCustomMessage(final Context context, final UMessage message) {
		Log.v("YdUmengPushHandler", "umeng透传-dealWithCustomMessage, msg.custom:\n " + message.custom);
		if (!HipuApplication.getInstance().mbEnablePush) {
			UTrack.getInstance(context).trackMsgDismissed(message);
		} else {
			PushAgent.getInstance(context).setNotificationPlaySound(1);
			// The Handler is built from the stored looper, so the looper must be non-null when a
			// pass-through message arrives.
			new Handler(looper).post(new Runnable() {
				@Override
				public void run() {
					PushPayload pushPayload = null;
					try {
						pushPayload = PushPayload.fromJson(NBSJSONObjectInstrumentation.init(message.custom));
					} catch (JSONException e) {
						// an unparsable payload is dismissed below
					}
					if (pushPayload != null
							&& (PushNotificationHelper.isNewsPushType(pushPayload.type) || "ping".equals(pushPayload.type))) {
						Intent intent = new Intent(context, HipuService.class);
						intent.putExtra("pushdata", pushPayload);
						// Service type 10 and platform 1 are passed to HipuService along with the
						// parsed payload.
						intent.putExtra("service_type", 10);
						intent.putExtra("push_platform", 1);
						HipuService.launchService(context, intent);
						// An accepted message is tracked as clicked as soon as it is handed to the
						// service.
						UTrack.getInstance(context).trackMsgClick(message);
						// This branch assumes pushPayload.params is non-null for every non-"news"
						// type that reaches it.
						if ("news".equals(pushPayload.type)) {
							GlobalDataCache.getInstance().hasNewPush = true;
						} else if ("topic".equals(pushPayload.params.resourceType)) {
							new ActionSender(3028).send();
							ReportTracker.onEvent(null, "receivePushList");
						}
					} else {
						UTrack.getInstance(context).trackMsgDismissed(message);
					}
				}
			});
		}

	}

	@Override
	public Notification getNotification(Context context, UMessage message) {
		Log.v("YdUmengPushHandler", "umeng非透传, get notification:" + message.custom + "  builder_id: "
				+ message.builder_id);
		Notification notification = null;
		if (!HipuApplication.getInstance().mbEnablePush) {
			UTrack.getInstance(context).trackMsgDismissed(message);
			notification = super.getNotification(context, message);
		} else {
			PushPayload pushPayload = null;
			// The payload comes from the custom JSON when that is present. Otherwise it is built
			// from the extra map and the message text, and if there is no extra map it stays null.
			if (TextUtils.isEmpty(message.custom)) {
				if (message.extra != null && message.extra.size() != 0) {
					pushPayload = PushPayload.fromMap(message.extra, message.text);
				}
			} else {
				try {
					pushPayload = PushPayload.fromJson(NBSJSONObjectInstrumentation.init(message.custom));
				} catch (JSONException e) {
					// an unparsable payload is dismissed below
				}
			}
			if (pushPayload == null || !PushNotificationHelper.isNewsPushType(pushPayload.type)) {
				UTrack.getInstance(context).trackMsgDismissed(message);
				notification = super.getNotification(context, message);
			} else {
				// Only builder id 1 gets the app's own notification. Other ids use the default
				// even for a valid payload.
				if (message.builder_id == 1) {
					int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					// Sound is allowed only from hour 7 to hour 22. For example, h = 23 or h = 6
					// selects setting 2, while h = 12 with no other condition true selects setting
					// 1.
					if (HipuApplication.getInstance().mbMutePushSound
							|| !pushPayload.soundEnabled
							|| !(h < 23 && h > 6)
							|| PushNotificationHelper.isNewsPushType(pushPayload.imageUrl)
							|| PushNotificationHelper.getPushImagePath(pushPayload.imageUrl)) {
						PushAgent.getInstance(context).setNotificationPlaySound(2);
					} else {
						PushAgent.getInstance(context).setNotificationPlaySound(1);
					}
					notification = PushNotificationHelper.getNotification(context, pushPayload, message.text);
				} else {
					notification = super.getNotification(context, message);
				}
			}
		}
		return notification;
	}

}
