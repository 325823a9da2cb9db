/*
 * Receives Umeng notification taps with a custom action and parses the message's custom string as
 * a push payload. For the news types that PushNotificationHelper recognises, it starts the
 * payload's launch intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Handles a tap on an Umeng push notification the way YdPushMessageReceiver handles a Xiaomi one:
 * a news-type payload in the message's custom field opens its screen; anything else, or a payload
 * that does not parse, does nothing further. (With push turned off, UmengPushHandler shows no
 * notification to tap.)
 */
public class PushClickHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage message) {
        try {
            // The custom string is parsed as a JSON object; a null or malformed string throws into
            // the catch below.
            PushPayload payload = PushPayload.fromJson(NBSJSONObjectInstrumentation.init(message.custom));
            if (payload != null && PushNotificationHelper.isNewsPushType(payload.type)) {
                Intent intent = PushNotificationHelper.getLaunchIntent(context, payload);
                // NEW_TASK is needed because this context need not be an activity. CLEAR_TOP
                // clears activities above an existing instance of the target instead of stacking
                // another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // an unparsable payload or a missing launch intent leaves the tap without effect
        }
    }
}
