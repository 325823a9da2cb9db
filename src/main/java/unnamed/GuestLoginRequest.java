/*
 * Logs in as a guest account derived from a given account name and, on reply, makes the returned
 * guest the current user. setCredentials fills username, hashed password and secret plus push
 * token and device id as parameters, while setKeywords and setCityInfo add optional ones.
 * writeBody sends a JSON body whose "tok" value is computed from the secret, so setCredentials
 * must run first. parseResponse builds and saves the UserInfo, stores cookie and account in
 * GlobalDataCache, records the guest id and login time, and reconciles the channel list the server
 * returns.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.util.SignUtil;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * guest login request
 */
@NBSInstrumented
public class GuestLoginRequest extends ApiRequest {
    private static final String TAG = AccountRequest.class.getSimpleName();

    LinkedList<ChannelGroup> channels = null;
    UserInfo user = null;

    private String password = null;
    private String username = null;
    private String secret = null;

    /**
     * JSON body sent by writeBody; in this class only "tok" is ever put into it.
     */
    private JSONObject requestBody = new JSONObject();

    public GuestLoginRequest(RequestCallback requestCallback) {
        super(requestCallback);
        request = new BaseRequest("user/login-as-guest");
        apiName = "login-as-guest";
        request.setMethod("POST");
        request.setCacheable(true);
        request.setWithAdVersion(true);
        needsAuth = true;
    }

    public UserInfo getUser() {
        return user;
    }

    /**
     * account must not be null, since toLowerCase is called on it; password and secret are kept in
     * fields for parseResponse and writeBody.
     */
    public void setCredentials(String account, boolean autoStartup) {
        username = account;
        request.putParam("username", username);

        password = AccountRequest.hashPassword(username.toLowerCase(), username);
        request.putParam("password", password);
        request.putParam("autoStartup", autoStartup);
        secret = AccountRequest.hashPassword(username.toLowerCase(), "design");
        request.putParam("secret", secret);
        request.putParam("token", HipuApplication.getInstance().getPushToken());
        request.putParam("deviceId", DeviceIdentity.getHashedImei());
    }

    public void setKeywords(String keywords) {
        request.putParam("keywords", keywords);
        // keywords_index is always 2 whenever keywords are set.
        request.putParam("keywords_index", 2);
    }

    public void setCityInfo(String cityInfo) {
        if (!TextUtils.isEmpty(cityInfo)) {
            // Single-argument encode uses the platform default charset; any exception leaves
            // city_info unset.
            try {
                request.putParam("city_info", URLEncoder.encode(cityInfo));
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A null reply leaves user null and changes no shared state.
        if (null == json) {
            return;
        }
        user = new UserInfo();
        // Guest accounts get loginType 0 and accountType 2, with username and password copied from
        // setCredentials.
        user.loginType = 0;
        user.accountType = 2;
        user.password = password;
        user.username = username;
        // A missing userid gives -1, which is passed on to setGuestId unchanged.
        user.userId = JsonHelper.getJsonLong(json, "userid", -1L);
        String cookie = JsonHelper.getJsonString(json, "cookie");
        if (!TextUtils.isEmpty(cookie)) {
            GlobalDataCache.getInstance().setCookie(cookie);
        }
        DeviceIdentity.setGuestId(user.userId);
        // Falls back to the username when no nickname is set.
        if (user.nickname == null) {
            user.nickname = username;
        }

        // The account is placed in the cache and pending content fetches are cancelled before the
        // user is saved.
        GlobalDataCache.getInstance().setAccount(user);
        OfflineSettings.getInstance().cancelContentFetch();
        user.save();

        // Push-token binding happens only when the reply carried a non-empty cookie.
        if (!TextUtils.isEmpty(cookie)) {
            GlobalDataCache.getInstance().setCookie(cookie);
            HipuApplication.getInstance().bindPushToken(true);
        }

        PopupTipManager.getInstance().setGuestLoginTime(System.currentTimeMillis());
        // 同步服务器返回的频道顺序
        String userChannels = json.optString("user_channels");
        // If the server's channel list differs from the local one, default groups are created; if
        // it matches, the server string is stored; both paths save through saveAndRelease(false).
        // Without the key, local channels are untouched.
        if (!TextUtils.isEmpty(userChannels)) {
            if (!GlobalDataCache.getInstance().getUserData().isSameChannels(json.optString("user_channels"))) {
                ChannelManager.getInstance().createDefaultGroups();
            } else {
                GlobalDataCache.getInstance().getUserData().setChannels(userChannels);
            }
            GlobalDataCache.getInstance().saveAndRelease(false);
        }
    }

    @Override
    protected int writeBody(OutputStream os) throws ExecutionLimitException {
        try {
            // A JSONException from put is logged here, and the outer catch covers the signing
            // call; in either case the body is still written, as {} when no token was added.
            try {
                requestBody.put("tok", SignUtil.a(HipuApplication.getInstanceApplication(), secret));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (UnsatisfiedLinkError e) {
            // native signing library unavailable; send the body without a token
        }
        // getBytes uses the platform default charset.
        return writeBytes(os, requestBody.toString().getBytes());
    }

}
