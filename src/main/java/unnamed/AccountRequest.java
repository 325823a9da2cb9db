/*
 * Handles the "user/login" request: one of the login methods fills the parameters, then
 * parseResponse turns the reply into a UserInfo and updates the global state (cookie, current
 * account, channel list and push binding). The login methods also keep the username and password,
 * which parseResponse copies onto the parsed user, so one of them must run before dispatch.
 * hashPassword is also used by AccountApi for its secret and for mobile passwords.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.news.HipuApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

import org.json.JSONObject;

public class AccountRequest extends ApiRequest {
	private static final String TAG9 = AccountRequest.class.getSimpleName();
	/**
	 * Filled by parseResponse; getUserInfo and getUser both return this same field.
	 */
	UserInfo userInfo = null;
	private String password = null;
	private String username = null;

	public AccountRequest(RequestCallback callback) {
		super(callback);

		request = new BaseRequest("user/login");
		apiName = "login";
	}

	/**
	 * Hashes pwd with MD5 and turns the digest into lowercase hex. That hex is appended to un and
	 * the result is run through 1000 rounds of SHA-1, each round hashing the hex text of the one
	 * before. The result is 40 lowercase hex characters; null is returned if either digest fails.
	 * getBytes uses the platform charset.
	 */
	public static String hashPassword(String un, String pwd) {
		String digest, salt;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digestB = md5.digest(pwd.getBytes());
			salt = toHex(digestB);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e2(TAG9, "MD5 aglorithm not support");
			return null;
		}

		catch (Exception e) {
			LogUtils.e2(TAG9, "Generate digest failed.");
			return null;
		}

		digest = un + salt;
		try {
			MessageDigest md5 = MessageDigest.getInstance("sha-1");

			byte[] digestB = null;
			for (int i = 0; i < 1000; ++i) {
				digestB = md5.digest(digest.getBytes());
				digest = toHex(digestB);
			}
			// digestB holds the last round's bytes, so this gives the same value digest already
			// has.
			digest = toHex(digestB);
			LogUtils.v(TAG9, "un:" + un);
		} catch (NoSuchAlgorithmException e) {
			LogUtils.e2(TAG9, "MD5 aglorithm not support");
			return null;
		} catch (Exception e) {
			LogUtils.e2(TAG9, "Generate digest failed.");
			return null;
		}

		return digest;
	}

	/**
	 * Masks each byte to 0..255 and pads it to two digits: byte -1 gives "ff" and byte 10 gives
	 * "0a".
	 */
	public static String toHex(byte[] b) {
		String digestHex = "";

		for (int i = 0; i < b.length; i++) {
			int ii = b[i] & 0xff;

			String szi = Integer.toHexString(ii);
			if (szi.length() == 1)
				szi = "0" + szi;
			digestHex = digestHex + szi;
		}

		return digestHex;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public UserInfo getUser() {
		return userInfo;
	}

	/**
	 * A null name or password returns with nothing set. The password is sent as given. sync=1 is
	 * added only when isQQ is true.
	 */
	public void loginWithPassword(String uName, String passwd, boolean isQQ) {
		if (uName == null || passwd == null) {
			return;
		}

		username = uName;
		request.putParam("username", uName);
		this.password = passwd;
		request.putParam("password", passwd);
		if (isQQ) {
			request.putParam("sync", 1);
		}

		request.putParam("appid", "design");
		request.putParam("deviceId", DeviceIdentity.getHashedImei());
	}

	public void loginWithHashedPassword(String uName, String passwd,
			boolean isQQ) {
		if (uName.startsWith("HG_") && !uName.contains("@")) {
			username = uName;
		} else {
			username = uName.toLowerCase();
		}
		request.putParam("username", username);

		password = hashPassword(uName.toLowerCase(), passwd);
		request.putParam("password", password);

		if (isQQ) {
			request.putParam("sync", 1);
		}

		request.putParam("deviceId", DeviceIdentity.getHashedImei());

	}

	
	@Override
	protected void parseResponse(JSONObject jsonData) {
		if (jsonData == null)
			return;

		
		userInfo = UserInfo.fromJson(jsonData);
		String cookie = JsonHelper.getJsonString(jsonData, "cookie");

		if (userInfo != null) {
			userInfo.username = username;
			userInfo.password = password;

			if (!TextUtils.isEmpty(cookie))
				GlobalDataCache.getInstance().setCookie(cookie);
		}

		if (userInfo != null && userInfo.nickname == null) {
			int nUsernameLen = username.indexOf("@");
			if (nUsernameLen > 0) {
				userInfo.nickname = username.substring(0, nUsernameLen);
			} else {
				userInfo.nickname = username;
			}

		}
		if (!TextUtils.isEmpty(cookie))
			GlobalDataCache.getInstance().setCookie(cookie);
		
		UserInfo userInfo = getUserInfo();

		if (userInfo != null) {
			GlobalDataCache.getInstance().setAccount(userInfo);
			OfflineSettings.getInstance().cancelContentFetch();
			userInfo.save();
		}
		
		// A channel list that differs from the stored one triggers default groups; a matching one
		// is stored again. In both cases the cache is saved.
		String szChannels = jsonData.optString("user_channels");

		if (!TextUtils.isEmpty(szChannels)) {
			if (!GlobalDataCache.getInstance().getUserData()
					.isSameChannels(szChannels)) {
				ChannelManager.getInstance().createDefaultGroups();
			} else {
				GlobalDataCache.getInstance().getUserData()
						.setChannels(szChannels);
			}
			GlobalDataCache.getInstance().saveAndRelease(false);
		}
		// Reset to 0 on every parsed login, and the push token is bound again only when a cookie
		// came back.
		HipuApplication.getInstance().lastYidianhaoFetchContentApiTs = 0;
		if (!TextUtils.isEmpty(cookie)) {
			HipuApplication.getInstance().bindPushToken(true);
		}
	}

	LinkedList<ChannelGroup> groups = null;
}
