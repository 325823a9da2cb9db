/*
 * Logs in with a third-party account token and makes the resulting user current. setAccount
 * records the token details in an AccountInfo and as request parameters; parseResponse attaches
 * that AccountInfo to the user built from the reply, so setAccount must run first or null is
 * attached. parseResponse then flags on the application whether the account changed, resets two
 * application fields, saves the user, stores the cookie, reads the freshuser flag, reconciles
 * channels and finally sets the account in GlobalDataCache.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.news.HipuApplication;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 第三方账号登录
 */
public class OtherAccountLoginRequest extends ApiRequest {

    UserInfo.AccountInfo accountInfo = null;
    LinkedList<ChannelGroup> channels = null;

    /**
     * Constructor
     */
    public OtherAccountLoginRequest(RequestCallback requestCallback) {
        super(requestCallback);
        request = new BaseRequest("user/login-other-account");
        apiName = "login-other-account";
    }

    private UserInfo user = null;
    private boolean freshUser = false;

    /**
     * get user information
     *
     * @return UserInfo
     */
    public UserInfo getUser() {
        return user;
    }

    public boolean isFreshUser() {
        return freshUser;
    }

    public void setAccount(String appId, String openId, String accessToken,
                           long expireTime, int tokenFrom, boolean withSync,
                           String extraInfoJson) {
        // appId is stored in accountInfo.openId and openId in accountInfo.sid, the same value sent
        // as the "sid" parameter.
        accountInfo = new UserInfo.AccountInfo();

        accountInfo.tokenFrom = tokenFrom;
        accountInfo.sid = openId;
        accountInfo.accessToken = accessToken;
        // The expiry is kept as text, e.g. 7200 becomes "7200".
        accountInfo.expiresIn = String.valueOf(expireTime);
        accountInfo.openId = appId;

        request.putParam("access_token", accessToken);
        request.putParam("sid", openId);
        request.putParam("expires_in", expireTime);
        request.putParam("token_from", tokenFrom);

        if (withSync) {
            // "sync" is sent only when requested; otherwise the parameter is absent.
            request.putParam("sync", 1);
        }

        if (!TextUtils.isEmpty(extraInfoJson)) {
            String extraInfo = null;
            try {
                // If encoding throws, extraInfo stays null and is still put as the parameter.
                extraInfo = URLEncoder.encode(extraInfoJson);
            } catch (Exception e) {
            }
            request.putParam("extra_info", extraInfo);
        }

        request.putParam("appid", "design");
        request.putParam("deviceId", DeviceIdentity.getHashedImei());
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void parseResponse(JSONObject json) {
        // A null reply clears any user from an earlier parse.
        if (null == json) {
            user = null;
            return;
        }

        // 此处将返回的结果转换为UserInfo对象
        user = UserInfo.fromJson(json);
        user.setAccountInfo(accountInfo);
        String cookie = JsonHelper.getJsonString(json, "cookie");
        UserInfo passport = GlobalDataCache.getInstance().getAccount();
        // 判断是否为同一帐号登录或异账号登录
        if (passport == null) {
            HipuApplication.getInstance().mbAccountChannged = true;
        } else if (null != user && passport.userId != user.userId) {
            HipuApplication.getInstance().mbAccountChannged = true;
        }
        // Both fields are reset on every successful parse, whether or not the account changed.
        HipuApplication.getInstance().isInYidianhaoChannel = false;
        HipuApplication.getInstance().lastYidianhaoFetchContentApiTs = 0;

        user.save();
        // The cookie is stored even when empty, while push binding needs a non-empty one.
        GlobalDataCache.getInstance().setCookie(cookie);
        if (!TextUtils.isEmpty(cookie)) {
            HipuApplication.getInstance().bindPushToken(true);
        }
        // freshuser defaults to false when absent.
        freshUser = JsonHelper.getJsonBoolean(json, "freshuser",
                false);

        // 同步服务器返回的频道顺序
        String userChannels = json.optString("user_channels");
        // A differing server channel list recreates default groups, while a matching one is
        // stored; both paths then save the user data.
        if (!TextUtils.isEmpty(userChannels)) {
            if (!GlobalDataCache.getInstance().getUserData().isSameChannels(json.optString("user_channels"))) {
                ChannelManager.getInstance().createDefaultGroups();
            } else {
                GlobalDataCache.getInstance().getUserData().setChannels(userChannels);
            }
            GlobalDataCache.getInstance().saveAndRelease(false);
        }

        // The account is set in the cache only after the channels have been saved.
        GlobalDataCache.getInstance().setAccount(user);
        OfflineSettings.getInstance().cancelContentFetch();
    }

}
