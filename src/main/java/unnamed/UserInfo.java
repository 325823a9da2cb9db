/*
 * Holds the account as public fields, reads it from server or saved JSON with fromJson and writes
 * it back with toJson into one preferences entry; save and its aliases are the only writers. The
 * in-memory account lives in GlobalDataCache, which clearCache refills from preferences.
 * Third-party bindings are a map keyed by tokenFrom, so each platform type holds at most one
 * account.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account: a guest (accountType 2) made by the guest login, or a registered user.
 * It is kept as JSON in preferences between runs; bindings hold the third-party accounts (by
 * token type) linked to it.
 */
public class UserInfo {
    /**
     * The preferences file and key of the saved JSON; changing either loses every account saved
     * before.
     */
    private static final String PREFS = "account";
    private static final String KEY = "account_json";

    /**
     * -1 means no account: isValid is then false and isAnonymous true.
     */
    public long userId = -1;
    public String username;
    public String password;
    public String nickname;
    public String utk;
    public int loginType = -1; // 0 once logged in
    public int accountType;    // 2 for a guest
    public String profileUrl;
    public String profileImage;
    public String introduction;
    public String email;
    // The third-party sign-in the account came from (BaseLoginHelper.loginWithXiaomiToken signs
    // in with it again): platform name, app and open ids, token, its lifetime in seconds and the
    // token's source type.
    public String platform;
    public String accountId;
    public String openId;
    public String token;
    public String expiresIn;
    public int refreshToken;
    public String hgId;
    public String wemediaId;
    public String mobile;
    public String maskMobile;
    public boolean needRealName;
    public String thirdAccountInfo;
    public String thirdAccountName;
    public String currentCity;
    public String currentFromId;
    public boolean isNewUser;
    public int likeCount;
    public int collectionNum;
    public int userType;
    public boolean wemedia;
    private boolean bindMobile;
    private int tokenType;
    /**
     * Attached by callers and never saved, so it is lost on restore.
     */
    private Object localData;
    /**
     * Keyed by AccountInfo.tokenFrom; adding a second account of the same type replaces the first.
     */
    private final Map<Integer, AccountInfo> bindings = new HashMap<Integer, AccountInfo>();

    /**
     * A third-party account linked to the user, by the platform type that issued its token.
     */
    public static class AccountInfo {
        public int tokenFrom;
        public String sid;
        public String accessToken;
        public String expiresIn;
        public String openId;
        public String name;
    }

    /**
     * Nothing to prepare: the account is read from preferences on first use.
     */
    public static void init() {
    }

    public static UserInfo getInstance() {
        return GlobalDataCache.getInstance().getAccount();
    }

    public static UserInfo getCurrent() {
        return GlobalDataCache.getInstance().getAccount();
    }

    /**
     * Drops the account held in memory for the one saved last (after an account change).
     */
    public static void clearCache() {
        // An unreadable saved account leaves null held, and an absent one leaves an empty account
        // with userId -1.
        GlobalDataCache.getInstance().setAccount(restore());
    }

    private static SharedPreferences prefs() {
        return CommonBusinessModule.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The account saved last, an empty one (no user id) when none was saved, or null when it is unreadable.
     */
    public static UserInfo restore() {
        String saved = prefs().getString(KEY, null);
        if (TextUtils.isEmpty(saved)) {
            return new UserInfo();
        }
        try {
            return fromJson(new JSONObject(saved));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void clearSaved() {
        // apply writes in the background; the in-memory account is untouched, and clearAccountData
        // clears that as well.
        prefs().edit().remove(KEY).apply();
    }

    public static void clearAccountData() {
        clearSaved();
        GlobalDataCache.getInstance().setAccount(null);
    }

    /**
     * Reads the fields the server and save() write; null for null json.
     */
    public static UserInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserInfo user = new UserInfo();
        // An absent userid gives -1, i.e. no account; absent strings fall back to null, ints to 0
        // and booleans to false.
        user.userId = json.optLong("userid", -1L);
        user.username = json.optString("username", null);
        user.password = json.optString("password", null);
        user.nickname = json.optString("nickname", null);
        user.utk = json.optString("utk", null);
        // An absent login_type reads as 0, not the field's initial -1, so an account built here
        // always has a login type.
        user.loginType = json.optInt("login_type", 0);
        user.accountType = json.optInt("account_type", 0);
        user.profileUrl = json.optString("profile_url", null);
        user.profileImage = json.optString("profile_image", null);
        user.introduction = json.optString("introduction", null);
        user.email = json.optString("email", null);
        user.hgId = json.optString("hgid", null);
        user.wemediaId = json.optString("wemedia_id", null);
        user.mobile = json.optString("mobile", null);
        user.maskMobile = json.optString("maskmobile", null);
        user.needRealName = json.optBoolean("needrealname");
        user.bindMobile = json.optBoolean("isbindmobile");
        user.currentCity = json.optString("current_city", null);
        user.currentFromId = json.optString("current_fromid", null);
        // freshuser and the like and collection counts come from the server; toJson writes the
        // counts but not freshuser, so a restored account reports isNewUser false.
        user.isNewUser = json.optBoolean("freshuser");
        user.likeCount = json.optInt("like_count");
        user.collectionNum = json.optInt("collection_num");
        JSONArray binds = json.optJSONArray("bindings");
        if (binds != null) {
            for (int i = 0; i < binds.length(); i++) {
                JSONObject b = binds.optJSONObject(i);
                // Entries that are not objects are skipped; two entries with the same token_from
                // leave the later one.
                if (b == null) {
                    continue;
                }
                AccountInfo info = new AccountInfo();
                info.tokenFrom = b.optInt("token_from");
                info.sid = b.optString("sid", null);
                info.accessToken = b.optString("access_token", null);
                info.expiresIn = b.optString("expires_in", null);
                info.openId = b.optString("openid", null);
                info.name = b.optString("name", null);
                user.bindings.put(info.tokenFrom, info);
            }
        }
        return user;
    }

    public JSONObject toJson() {
        // Only the fields put below survive save and restore. platform, accountId, openId, token,
        // expiresIn, refreshToken, the third-account strings, userType, wemedia, tokenType and
        // localData come back as defaults. org.json's put with a null value removes the key, so
        // null strings are simply absent and fromJson reads them back as null.
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userId);
            json.put("username", username);
            json.put("password", password);
            json.put("nickname", nickname);
            json.put("utk", utk);
            json.put("login_type", loginType);
            json.put("account_type", accountType);
            json.put("profile_url", profileUrl);
            json.put("profile_image", profileImage);
            json.put("introduction", introduction);
            json.put("email", email);
            json.put("hgid", hgId);
            json.put("wemedia_id", wemediaId);
            json.put("mobile", mobile);
            json.put("maskmobile", maskMobile);
            json.put("needrealname", needRealName);
            json.put("isbindmobile", bindMobile);
            json.put("current_city", currentCity);
            json.put("current_fromid", currentFromId);
            json.put("like_count", likeCount);
            json.put("collection_num", collectionNum);
            JSONArray binds = new JSONArray();
            for (AccountInfo info : bindings.values()) {
                JSONObject b = new JSONObject();
                b.put("token_from", info.tokenFrom);
                b.put("sid", info.sid);
                b.put("access_token", info.accessToken);
                b.put("expires_in", info.expiresIn);
                b.put("openid", info.openId);
                b.put("name", info.name);
                binds.put(b);
            }
            json.put("bindings", binds);
        } catch (JSONException e) {
            // On an exception, the object built so far is still returned and saved.
            e.printStackTrace();
        }
        return json;
    }

    public void save() {
        // apply updates the in-memory preferences at once and writes the file later; the JSON
        // string replaces the whole previous entry.
        prefs().edit().putString(KEY, toJson().toString()).apply();
    }

    // The callers name saving several ways.
    public void persist() {
        save();
    }

    public void saveToCache() {
        save();
    }

    public void sync() {
        save();
    }

    public boolean isGuest() {
        return accountType == 2;
    }

    /**
     * No registered user: a guest, or no account at all.
     */
    public boolean isAnonymous() {
        // A guest with a real userId still counts as anonymous: accountType 2 with userId 5 gives
        // true.
        return userId < 0 || isGuest();
    }

    public boolean isLoggedIn() {
        return !isAnonymous();
    }

    /**
     * Whether the account still needs a login (a guest or none): the favorites list offers the
     * login while this holds and takes a false answer after it as the login's success.
     */
    public boolean isLogin() {
        return isAnonymous();
    }

    /**
     * Binding other accounts on the web is for registered users only.
     */
    public boolean isWebBindAllowed() {
        return isLoggedIn();
    }

    public boolean isValid() {
        // Checks only for an id, so a guest counts as valid.
        return userId >= 0;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public boolean isWemedia() {
        return wemedia;
    }

    public boolean hasWemedia() {
        // Depends on wemediaId, which is saved, whereas isWemedia reads the wemedia flag, which
        // toJson does not write.
        return !TextUtils.isEmpty(wemediaId);
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void onLikeAdded() {
        // Changes memory only; the new count reaches preferences at the next save.
        likeCount++;
    }

    public int getCollectionNum() {
        return collectionNum;
    }

    public void setBindMobile(boolean bound) {
        bindMobile = bound;
    }

    public boolean isMobileBound() {
        return bindMobile;
    }

    public void setAccountInfo(AccountInfo info) {
        if (info != null) {
            // Null is ignored; a binding with an existing tokenFrom replaces the old one.
            bindings.put(info.tokenFrom, info);
        }
    }

    public AccountInfo getBinding(int type) {
        return bindings.get(type);
    }

    public boolean hasBinding(int type) {
        return bindings.containsKey(type);
    }

    public boolean isBound(int type) {
        return hasBinding(type);
    }

    public void unbind(int type) {
        bindings.remove(type);
    }

    public String getSnsToken(int type) {
        AccountInfo info = bindings.get(type);
        // Null both when there is no binding of that type and when its token was cleared.
        return info == null ? null : info.accessToken;
    }

    public void clearSnsToken(int type) {
        AccountInfo info = bindings.get(type);
        if (info != null) {
            // The binding itself stays, so hasBinding stays true while hasValidToken turns false.
            info.accessToken = null;
        }
    }

    /**
     * A token of the given type that has not expired (expiresIn holds the end time in ms).
     */
    public boolean hasValidToken(int type) {
        AccountInfo info = bindings.get(type);
        if (info == null || TextUtils.isEmpty(info.accessToken)) {
            return false;
        }
        try {
            // expiresIn of 0 or below counts as no expiry, and so does a null or non-numeric
            // value, since Long.parseLong throws NumberFormatException for both; "0" and "abc"
            // both give true.
            long end = Long.parseLong(info.expiresIn);
            return end <= 0 || end > System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public void setTokenType(int type) {
        tokenType = type;
    }

    public void setBindState(int state) {
        // Any non-zero state means bound: 0 gives false, and 1 or 3 give true.
        bindMobile = state != 0;
    }

    public Object getLocalData() {
        return localData;
    }

    public void setLocalData(Object data) {
        localData = data;
    }

    /**
     * Back to no account: the saved account is dropped too.
     */
    public void reset() {
        // Clears identity, login and bindings only; profile fields, email, mobile, counts and
        // bindMobile keep their values, and preferences are left as they are, which
        // resetAccountState adds.
        userId = -1;
        username = null;
        password = null;
        nickname = null;
        utk = null;
        loginType = -1;
        accountType = 0;
        bindings.clear();
    }

    public void clear() {
        reset();
    }

    public void resetAccountState() {
        reset();
        clearSaved();
    }

    public void onAccountChanged() {
        // Only saves; nothing is published to other components here.
        save();
    }

    public void notifyAccountChanged() {
        save();
    }
}
