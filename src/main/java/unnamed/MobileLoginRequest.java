/*
 * Logs in with a mobile number, sending the hashed device id plus caller parameters, and makes the
 * returned user the current account. parseResponse rejects replies whose userid is missing or -1;
 * otherwise it builds a UserInfo from the JSON, stores cookie and account in GlobalDataCache,
 * cancels offline content fetches, binds the push token when a cookie came back and reconciles the
 * server's channel list.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.news.HipuApplication;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * mobile login request
 */
public class MobileLoginRequest extends ApiRequest {
    @SuppressWarnings("unused")
    private static final String TAG = MobileLoginRequest.class.getSimpleName();
    UserInfo user = null;
    LinkedList<ChannelGroup> channels = null;

    public MobileLoginRequest(RequestCallback requestCallback) {
        super(requestCallback);
        request = new BaseRequest("user/login-mobile");
        request.putParam("deviceId", DeviceIdentity.getHashedImei());
        apiName = "mobileRegister";
    }

    public UserInfo getUser() {
        return user;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (null == json) {
            return;
        }

        // The id is read as an int with default -1, turned into a string and parsed back, e.g. a
        // missing key gives "-1", so user stays null and no shared state changes.
        String userId = JsonHelper.getJsonInt(json, "userid", -1) + "";
        if (-1 == Integer.parseInt(userId)) {
            user = null;
            return;
        }

        user = UserInfo.fromJson(json);

        String cookie = JsonHelper.getJsonString(json, "cookie");
        if (!TextUtils.isEmpty(cookie)) {
            GlobalDataCache.getInstance().setCookie(cookie);
        }
        GlobalDataCache.getInstance().setAccount(user);
        OfflineSettings.getInstance().cancelContentFetch();
        // Push-token binding happens only with a non-empty cookie; user.save is not called in this
        // class.
        if (!TextUtils.isEmpty(cookie)) {
            GlobalDataCache.getInstance().setCookie(cookie);
            HipuApplication.getInstance().bindPushToken(true);
        }
        // A differing server channel list recreates default groups, while a matching one is
        // stored; both paths then save the user data.
        String userChannels = json.optString("user_channels");
        if (!TextUtils.isEmpty(userChannels)) {
            if (!GlobalDataCache.getInstance().getUserData().isSameChannels(json.optString("user_channels"))) {
                ChannelManager.getInstance().createDefaultGroups();
            } else {
                // keep the same
                GlobalDataCache.getInstance().getUserData().setChannels(userChannels);
            }
            GlobalDataCache.getInstance().saveAndRelease(false);
        }
    }

    public void addParam(String key, String value) {
        request.putParam(key, value);
    }
}
