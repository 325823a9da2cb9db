/*
 * Registers the device's current push token with the server. The constructor gathers the new
 * token, the previously stored one, the time zone and the push preferences into the request. It
 * also saves the new token as the stored one at once, so the next binding sends it as the old
 * token. A successful reply stamps the bind time, and an aborted request is queued as a pending
 * operation under a fixed key.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import com.wellatro.news.HipuApplication;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONObject;

public class BindingTokenRequest extends ApiRequest {
    public BindingTokenRequest(RequestCallback callback, String uid) {
        super(callback);

        needsAuth = true;
        request = new BaseRequest("push/binding-token-for-android");
        apiName = "binding-token-for-android";

        String newToken = DeviceIdentity.getPushTokenForType("jpush");
        request.putParam("new_token", newToken);
        request.putParam("push_key", URLEncoder.encode(uid));
        String oldToken = PrefsStore.getString("push_token");
        if (!TextUtils.isEmpty(oldToken)) {
            // Stored tokens with either older prefix are rewritten to the JGPP form;
            // String.replace changes every occurrence, not just the leading one.
            if (oldToken.startsWith("MMPP")) {
                oldToken = oldToken.replace("MMPP", "JGPP");
            }
            if (oldToken.startsWith("UMPP")) {
                oldToken = oldToken.replace("UMPP", "JGPP");
            }
        }
        request.putParam("old_token", oldToken);

        PrefsStore.putString("push_token", newToken);

        LogUtils.e2("bindUmengToken", "Umeng push token updated");

        Calendar cal = Calendar.getInstance();
        // The offset from UTC includes daylight saving and is in milliseconds, then converted to
        // seconds: UTC+8 gives 28,800,000 ms and a time_zone of 28800.
        int zoneMillis = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        int timeZone = zoneMillis / 1000;
        request.putParam("time_zone", timeZone);

        request.putParam("enable", HipuApplication.getInstance().mbEnablePush ? 1 : 0);
        // The sound flag is the inverse of the mute setting, so a muted device sends 0.
        request.putParam("sound", HipuApplication.getInstance().mbMutePushSound ? 0 : 1);

        int brandCode = PushNotificationHelper.getBrandCode();
        if ("design".equals("xiaomi")) {
            request.putParam("push_level", brandCode + 0x40000000);
        } else {
            request.putParam("push_level", brandCode + 0x70000001);
        }

        request.putParam("brand", Build.BRAND);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        PrefsStore.putLong("jpush_bind", System.currentTimeMillis());
    }

    @Override
    protected void onAbort() {
        if (needsAuth) {
            DocStore.addPendingOperationReplacing("push/bind_umeng_push_token", request.buildUrl(), null, true);
        }
    }
}
