/*
 * Builds and sends the app's server requests for login, mobile binding, config lookups, channel
 * groups, recommendations and favorites, adding the shared appId, deviceId and derived secret
 * where needed. Each public method creates a request object, wraps the caller's callback in one of
 * three adapters, adds parameters and calls waitUntilDispatched. createLoginCallback serves
 * BindCallback, createTypeCallback serves Callback and createChannelCallback serves DnsCallback;
 * each turns the transport status and API response code into onSuccess or onError. deviceId and
 * secret are computed once when the class loads. Several methods read the current account's userId
 * from GlobalDataCache, so an account must be set before they are called.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.HipuApplication;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AccountApi {
	public static long cacheTtlMs = 61000;
	private static String appId = "design";
	/**
	 * Read once at class load; getPushToken must return non-null here, because toLowerCase is
	 * called on it on the next line.
	 */
	private static String deviceId = DeviceIdentity.getPushToken();
	/**
	 * Derived with the same hashPassword used for login passwords, using the lowercased device id
	 * as the name and appId as the password.
	 */
	private static String secret = AccountRequest.hashPassword(
			deviceId.toLowerCase(), appId);

	/**
	 * Canned JSON in the shape of a news-list reply: status, code and a result array of documents
	 * with docid, date, title, image and source; nothing in this class reads it.
	 */
	public static String sampleResponse = "{"
			+ "   \"status\":\"success\","
			+ "   \"code\":\"0\","
			+ "   \"result\":["
			+ "      {"
			+ "         \"ctype\":\"news\","
			+ "         \"docid\":\"news_2eb7c99c8b978da7425c11ad7570b89f\","
			+ "         \"comment_count\":\"78\","
			+ "         \"date\":\"2013-01-16 16:54:00\","
			+ "         \"image\":\"http://image.techweb.com.cn/upload/2013/0116/1358326330400.jpg\","
			+ "         \"source\":\"新浪\","
			+ "         \"title\":\"外媒称阿里巴巴聘请投行欲IPO 融资40亿美元\""
			+ "       },"
			+ "      {"
			+ "         \"ctype\":\"news\","
			+ "         \"docid\":\"news_4c50bfb22b3b6d1021320e93cb1e1405\","
			+ "         \"date\":\"2013-01-16 16:52:00\","
			+ "         \"image\":\"http://image.techweb.com.cn/upload/2013/0116/1358326330400.jpg\","
			+ "         \"source\":\"TechWeb\","
			+ "         \"title\":\"金山网络CEO傅盛：安卓用户需警惕APP打包党\"" + "      }" + "   ]" + "}";

	public static int counter = 0;

	/**
	 * Adapts a request to the int-only Callback. It reads only the API response code, not the
	 * transport status, and casts the result to ApiRequest, so every request using it must be an
	 * ApiRequest. onSuccess receives the code itself, which is always 0 in that branch.
	 * Cancellation is ignored.
	 */
	private static RequestCallback createTypeCallback(
			final Callback callback) {
		return new RequestCallback() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onResponse(RequestResult result) {
				int responseCode = ((ApiRequest) result).getResponse()
						.getCode();
				if (responseCode == 0) {
					int data;
					data = ((ApiRequest) result).getResponse().getCode();
					callback.onSuccess(data);
				} else {
					callback.onError(responseCode);
				}
			}
		};
	}

	/**
	 * Sends only the username plus appId, secret and deviceId; addParamIfNotEmpty drops any empty
	 * value. The outcome reaches the caller through createLoginCallback.
	 */
	public static void loginByUsername(String accountName,
			final BindCallback callback) {
		RequestCallback cb = createLoginCallback(callback);
		ResetPasswordFormRequest req = new ResetPasswordFormRequest(cb);
		req.addParamIfNotEmpty("username", accountName);
		req.addParamIfNotEmpty("appid", appId);
		req.addParamIfNotEmpty("secret", secret);
		req.addParamIfNotEmpty("deviceid", deviceId);
		req.waitUntilDispatched();
	}

	/**
	 * The szPwd argument goes out as "password" and the password argument as "code". user_confirm
	 * is always sent, whether true or false.
	 */
	public static void loginWithPassword(String accountName, String password,
			final String szPwd, final BindCallback callback,
			boolean isUserConfirm) {
		RequestCallback cb = createLoginCallback(callback);
		ResetPasswordFormRequest req = new ResetPasswordFormRequest(cb);
		req.addParamIfNotEmpty("username", accountName);
		req.addParamIfNotEmpty("appid", appId);
		req.addParamIfNotEmpty("password", szPwd);
		req.addParamIfNotEmpty("code", password);
		req.addBooleanParam("user_confirm", isUserConfirm);
		req.waitUntilDispatched();
	}

	/**
	 * Success needs both a zero transport status and a zero API code. Only after the status check
	 * is the result cast to MobileLoginRequest. On transport failure the caller gets the status
	 * code with a null message.
	 */
	public static void loginByMobileCaptcha(String mobileNo,
			final String captchaId, final BindCallback callback) {
		RequestCallback cb = new RequestCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onResponse(RequestResult rawResult) {
				int statusCode = rawResult.getStatus().getCode();
				if (statusCode == 0) {
					MobileLoginRequest result = (MobileLoginRequest) rawResult;

					int responseCode = result.getResponse().getCode();
					String responseMessage = result.getResponse().getMessage();

					if (responseCode == 0)
						callback.onSuccess(responseCode, responseMessage);
					else
						callback.onError(responseCode, responseMessage);
				} else {
					rawResult.getStatus().getException().getMessage();

					callback.onError(statusCode, null);
				}
			}
		};

		MobileLoginRequest req = new MobileLoginRequest(cb);
		req.addParam("mobile", mobileNo);
		// The captcha parameter is left out entirely when captchaId is null.
		if (captchaId != null)
			req.addParam("captcha", captchaId);
		req.addParam("deviceid", deviceId);
		req.addParam("appid", appId);
		req.addParam("secret", secret);
		req.waitUntilDispatched();
	}

	/**
	 * Asks the HTTP DNS service which server and domain to use (HttpDnsManager).
	 */
	public static void requestDnsServer(DnsCallback callback) {
		// The channel adapter passes the parsed JSON through only when the request type implements
		// DnsResultSource.
		HttpDnsRequest req = new HttpDnsRequest(createChannelCallback(callback));
		req.waitUntilDispatched();
	}

	/**
	 * The caller's RequestCallback is used directly, with no adapter, so it receives the raw
	 * result and cancellations.
	 */
	public static void loadCaptcha(final RequestCallback callback) {
		CaptchaRequest req = new CaptchaRequest(callback);
		req.addParam("deviceid", deviceId);
		req.waitUntilDispatched();
	}

	/**
	 * Logs in with a mobile number and one-time code. The password hash is computed once and used
	 * both as the sent "password" and as the value stored on the returned user, so the saved
	 * credentials match what the server got. On success the user is saved and made the current
	 * account, content fetching is cancelled and the guest id is checked before onSuccess fires. A
	 * zero code with no user becomes error -1 with a fixed message.
	 */
	public static void loginByMobileCode(String mobileNo,
			final String hashedPwd, String mobileOTP, final BindCallback callback) {
		
		final String password = AccountRequest.hashPassword(mobileNo.toLowerCase(), hashedPwd);
		RequestCallback cb = new RequestCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onResponse(RequestResult rawResult) {

				int statusCode = rawResult.getStatus().getCode();
				if (statusCode == 0) {
					MobileLoginRequest result = (MobileLoginRequest) rawResult;

					int responseCode = result.getResponse().getCode();
					String responseMessage = result.getResponse().getMessage();

					if (responseCode == 0) {
						UserInfo user = result.getUser();
						// The account is saved and cached before onSuccess, so code running in the
						// callback already sees the new account.
						if (user != null) {
							user.password = password;
							user.save();

							GlobalDataCache.getInstance().setAccount(user);
							OfflineSettings.getInstance().cancelContentFetch();
							DeviceIdentity.validateGuestId(user.userId);
							callback.onSuccess(responseCode, responseMessage);
						} else
							callback.onError(-1, "登录失败,请稍候重试");
					} else
						callback.onError(responseCode, responseMessage);
				} else {
					callback.onError(statusCode, null);
				}
			}
		};

		MobileLoginRequest req = new MobileLoginRequest(cb);
		req.addParam("mobile", mobileNo);
		req.addParam("deviceid", deviceId);
		req.addParam("code", mobileOTP);
		req.addParam("password", password);
		req.addParam("appid", appId);
		req.addParam("distribution", AppChannelUtil.getChannelName());
		req.waitUntilDispatched();
	}

	/**
	 * Shared adapter for the login and binding calls. It checks the transport status first and
	 * reads the API code only when the status is 0. onSuccess fires only when both are 0; a
	 * transport failure reports the status with a null message.
	 */
	private static RequestCallback createLoginCallback(
			final BindCallback callback) {
		return new RequestCallback() {
			@Override
			public void onCancel() {

			}

			
			@Override
			public void onResponse(RequestResult result) {
				int statusCode = result.getStatus().getCode();
				
				if (statusCode == 0) {
					ApiRequest apiRequest;
					apiRequest = (ApiRequest) result;
					int responseCode = apiRequest.getResponse().getCode();
					String responseMessage = apiRequest.getResponse().getMessage();

					if (responseCode == 0) {
						callback.onSuccess(responseCode, responseMessage);
					} else
						callback.onError(responseCode, responseMessage);
				} else {
					callback.onError(statusCode, null);
				}
			}
		};
	}

	/**
	 * getAccount must return non-null, since its userId is read directly. Unlike
	 * loginWithPassword, user_confirm is added only when isForce is true, so false is never sent.
	 */
	public static void bindMobile(String mobile, String szOTP, boolean isForce,
			final BindCallback callback) {
		RequestCallback cb = createLoginCallback(callback);
		MobileBindingRequest req = new MobileBindingRequest(cb);
		req.addParamIfNotEmpty("binding_mobile", mobile);
		req.addParamIfNotEmpty("userid", String.valueOf(GlobalDataCache
				.getInstance().getAccount().userId));
		req.addParamIfNotEmpty("appid", appId);
		req.addParamIfNotEmpty("deviceid", deviceId);
		req.addParamIfNotEmpty("captcha", szOTP);
		if (isForce) {
			req.addBooleanParam("user_confirm", isForce);
		}
		req.waitUntilDispatched();
	}

	/**
	 * Same parameters as bindMobile, plus old_mobile for the number being replaced.
	 */
	public static void sendChangeMobileCode(String oldMobile, String newMobile,
			String szOTP, boolean isForce, final BindCallback callback) {
		RequestCallback cb = createLoginCallback(callback);
		MobileBindingRequest req = new MobileBindingRequest(cb);
		req.addParamIfNotEmpty("old_mobile", oldMobile);
		req.addParamIfNotEmpty("binding_mobile", newMobile);
		req.addParamIfNotEmpty("userid", String.valueOf(GlobalDataCache
				.getInstance().getAccount().userId));
		req.addParamIfNotEmpty("appid", appId);
		req.addParamIfNotEmpty("deviceid", deviceId);
		req.addParamIfNotEmpty("captcha", szOTP);
		if (isForce) {
			req.addBooleanParam("user_confirm", isForce);
		}
		req.waitUntilDispatched();
	}

	/**
	 * The password is optional and is added only when non-empty.
	 */
	public static void bindMobileByCode(String mobile, String mobileOTP,
			String password, final BindCallback callback) {
		RequestCallback cb = createLoginCallback(callback);
		MobileBindingRequest req = new MobileBindingRequest(cb);
		req.addParamIfNotEmpty("binding_mobile", mobile);
		req.addParamIfNotEmpty("code", mobileOTP);
		req.addParamIfNotEmpty("userid", String.valueOf(GlobalDataCache
				.getInstance().getAccount().userId));
		req.addParamIfNotEmpty("appid", appId);
		if (!TextUtils.isEmpty(password)) {
			req.addParamIfNotEmpty("password", password);
		}
		req.waitUntilDispatched();
	}

	/**
	 * Always null; getPlaceholder returns this same null.
	 */
	public static final String placeholder = null;

	public static String getPlaceholder() {
		return placeholder;
	}

	/**
	 * msg is null when the request failed at the transport level.
	 */
	public static interface BindCallback {
		public void onSuccess(int code, String msg);

		public void onError(int code, String msg);
	}

	public static interface Callback {
		public void onSuccess(int result);

		public void onError(int error);
	}

	/**
	 * json is null when the finished request does not implement DnsResultSource.
	 */
	public static interface DnsCallback {
		public void onSuccess(int result, JSONObject json);

		public void onError(int error);
	}

	/**
	 * Implemented by request types that expose their parsed reply; createChannelCallback finds
	 * them with an instanceof check.
	 */
	public static interface DnsResultSource {
		public JSONObject getJson();
	}

	/**
	 * Unlike createLoginCallback, this adapter does not check the transport status; it goes
	 * straight to the API response code. On success the code (always 0 there) is passed on
	 * together with the JSON, when the request can supply it.
	 */
	private static RequestCallback createChannelCallback(
			final DnsCallback callback) {
		return new RequestCallback() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onResponse(RequestResult result) {
				int responseCode = ApiRequest.class.cast(result).getResponse()
						.getCode();
				if (responseCode == 0) {
					int data;
					data = ApiRequest.class.cast(result).getResponse().getCode();

					if (result instanceof DnsResultSource) {
						DnsResultSource source = DnsResultSource.class
								.cast(result);
						callback.onSuccess(data, source.getJson());
					} else {
						callback.onSuccess(data, null);
					}
				} else {
					callback.onError(responseCode);
				}
			}
		};
	}

	/**
	 * docId is not sent. The range is fixed at 0 to 10, and the fields value holds the field list
	 * joined by "&fields=" separators.
	 */
	public static void request(String docId, DnsCallback callback) {
		WidgetNewsApi req = new WidgetNewsApi(createChannelCallback(callback));
		req.putParam("cstart", Integer.toString(0));
		req.putParam("cend", Integer.toString(10));
		req.putParam("fields",
				"docid&fields=date&fields=title&fields=url&fields=image&fields=source&fields=comment_count");
		req.waitUntilDispatched();
	}

	public static void requestStatus(int requestType, Callback callback) {
		ClearMessageRequest req = new ClearMessageRequest(
				createTypeCallback(callback));
		req.clear("type", requestType);

		req.waitUntilDispatched();
	}

	/**
	 * Returns null for a null or empty list, and updateGroups then posts that null as the body.
	 * Each group becomes an object with name and group_id. Channels that have an id go into
	 * channel_ids and the rest go into channel_names by name. For example, channels {id "c1"} and
	 * {id "", name "Tech"} give channel_ids ["c1"] and channel_names ["Tech"]. Empty arrays are
	 * left out, and a group that throws JSONException is dropped while the others are kept.
	 */
	private static String buildGroupsJson(List<ChannelGroup> cgs, boolean create) {
		if (null == cgs || cgs.size() == 0)
			return null;

		JSONObject jsonBody = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		for (ChannelGroup cg : cgs) {
			JSONObject groupObj = new JSONObject();
			try {
				groupObj.put("name", cg.name);
				groupObj.put("group_id", cg.groupId);
				// cg.channels must be non-null, since its size is read directly.
				if (cg.channels.size() > 0) {
					JSONArray channelNames = new JSONArray();
					JSONArray channelIds = new JSONArray();
					for (ChannelInfo2 ci : cg.channels) {
						if (TextUtils.isEmpty(ci.channelId))
							channelNames.put(ci.name);
						else
							channelIds.put(ci.channelId);
					}
					if (channelIds.length() != 0)
						groupObj.put("channel_ids", channelIds);
					if (channelNames.length() != 0)
						groupObj.put("channel_names", channelNames);
				}
				jsonArray.put(groupObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// These are the same keys that ChannelGroupParser.parseGroups reads back.
			jsonBody.put(create ? "created_groups" : "updated_groups",jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}		

		// jsonBody is always a JSONObject, so the instrumentation helper's toString is always the
		// branch taken.
		return !(jsonBody instanceof JSONObject)?jsonBody.toString():NBSJSONObjectInstrumentation.toString(jsonBody);
	}

	/**
	 * Sends the request without waiting for a result: the callback ignores both outcomes, and
	 * in_content is always "false".
	 */
	public static void sendDislikeReasons(String docId, String channelId, String meta, String impId, String reason) {
		Callback callback = new Callback() {
			@Override
			public void onSuccess(int result) {
			}

			@Override
			public void onError(int error) {
			}
		};
		ApiRequestTask r = new ApiRequestTask(createTypeCallback(callback),"interact/dislike-news", "dislike-news");
		r.addParam("docid", docId);
		r.addParam("channel_id", channelId);
		r.addParam("meta", meta);
		r.addParam("impid", impId);
		r.addParam("in_content", "false");
		r.addParam("detail", reason);
		r.waitUntilDispatched();
	}
	
	/**
	 * No callback is attached, so the result is not reported to any caller.
	 */
	public static void requestWithUrl(String url, String cacheName) {
		ApiRequestTask r = new ApiRequestTask(url, cacheName);
		r.waitUntilDispatched();
	}

	/**
	 * Returns without sending anything or calling the callback when docId is empty, cstart is
	 * negative or cend is not positive. cend is sent as "length".
	 */
	public static void fetchRelatedAudios(String docId, int cstart, int cend, DnsCallback callback) {
		if (TextUtils.isEmpty(docId) || cstart < 0 || cend <= 0)
			return;
		ApiRequestTask r = new ApiRequestTask(
				createChannelCallback(callback),
				"contents/related-audios",
				"contents-related-audios");
		r.addParam("docid", docId);
		r.addParam("start", String.valueOf(cstart));
		r.addParam("length", String.valueOf(cend));
		r.waitUntilDispatched();
	}

	/**
	 * An empty docId sends nothing. An empty meta falls back to docId and is sent as sourceId.
	 * yaowen_video and rectype are added only when set.
	 */
	public static void requestRecommendVideos(String meta, String docId,
			boolean yaowenVideo, DnsCallback callback, String rectype) {
		if (TextUtils.isEmpty(docId))
			return;
		if (TextUtils.isEmpty(meta))
			meta = docId;
		ApiRequestTask r = new ApiRequestTask(
				createChannelCallback(callback),
				"contents/recommend-vedios",
				"contents-recommend-vedios");
		r.addParam("docid", docId);
		if (yaowenVideo) {
			r.addIntParam("yaowen_video", 1);
		}
		r.addParam("sourceId", meta);
		if (!TextUtils.isEmpty(rectype)) {
			r.addParam("rectype", rectype);
		}
		r.waitUntilDispatched();
	}

	public static void fetchAccountInfo(final Callback callback) {
		UserInfoRequest r = new UserInfoRequest(createTypeCallback(callback));
		r.waitUntilDispatched();
	}

	public static void resolveHosts(final List<ServerAddress> serverAddr,
			String iro, DnsCallback callback) {
		if (serverAddr == null || serverAddr.size() == 0
				|| TextUtils.isEmpty(iro)) {
			callback.onError(-1);
			return;
		}
		if (callback == null)
			return;
		ApiRequestTask r = new ApiRequestTask(createChannelCallback(callback),"gslb/bucket/get", "gslb");

		String domain = "http://" + iro + "/" + "gslb/bucket/get";
		domain += "?app=" + "design";
		domain += "&ver=" + String.valueOf(41001);
		domain += "&pver=" + "1";
		domain += "&d=";

		// The first host goes in without a separator, and each later one is prefixed with a comma.
		String ds = serverAddr.get(0).host;
		for (int i = 1; i < serverAddr.size(); ++i) {
			ds += ",";
			ds += serverAddr.get(i).host;
		}
		domain += ds;
		r.setUrl(domain);
		r.waitUntilDispatched();
	}

	

	public static void fetchDefaultChannels(DnsCallback callback) {
		GroupChannelsRequest r = new GroupChannelsRequest(createChannelCallback(callback));
		r.waitUntilDispatched();
	}

	

	public static void resolveDns(DnsCallback callback) {
		ApiRequestTask r = new ApiRequestTask(createChannelCallback(callback),"appx/updated-config", "appx_updated_config");
		r.addParam("appid", "design");
		r.waitUntilDispatched();
	}

	/**
	 * Asks for the "g181" list, items 0 to 30, through ChannelNewsApi; the boolean flags are
	 * passed as they stand.
	 */
	public static void fetchG181(DnsCallback callback) {
		ChannelNewsApi api = new ChannelNewsApi(createChannelCallback(callback));
		api.loadBestNews("g181", 0,  30, true, true, false, false, null);
		api.waitUntilDispatched();
	}

	/**
	 * "direct" is sent only when loadMeta is true. The range is sent only when cstart is at least
	 * 0 and cend is greater than it: (0, 20) is sent, while (0, 0) or (-1, 20) leaves both out.
	 */
	public static void fetchUserChannels(String groupId, String requestType,
			int cstart, int cend, boolean loadMeta, DnsCallback callback) {
		ApiRequestTask r = new ApiRequestTask(
				createChannelCallback(callback),
				"group/get-user-channels", "yidianhao_get_user_channels");
		r.addParam("group_id", groupId);
		r.addParam("type", requestType);

		if (loadMeta)
			r.addBoolParam("direct", loadMeta);

		if (cstart >= 0 && cend > cstart) {
			r.addIntParam("cstart", cstart);
			r.addIntParam("cend", cend);
		}
		r.waitUntilDispatched();
	}

	public static void updateGroups(List<ChannelGroup> changedGroups,
			DnsCallback commonCallback) {
		String serializePayload = buildGroupsJson(changedGroups, false);
		ApiRequestTask r;
		r = new ApiRequestTask(createChannelCallback(commonCallback),"group/group-update", "group-update");
		r.setPostBody(serializePayload);
		r.waitUntilDispatched();
	}

	/**
	 * The callback does nothing on a non-zero result or when silent is true. Otherwise it reloads
	 * channels only when need_reload_channels is 1, with 0 as the default when the key is missing.
	 * The coordinates are narrowed to float before sending.
	 */
	public static void bindLocation(final boolean silent) {
		
		DnsCallback callback = new DnsCallback() {
			@Override
			public void onSuccess(int result, JSONObject json) {
				if (result != 0)
					return;
				if (silent)
					return;
				boolean needReload = (1 == JsonHelper.getJsonInt(json, "need_reload_channels", 0));
				if (needReload)
					ChannelManager.getInstance().ensureChannelsLoaded(true);
			}

			@Override
			public void onError(int error) {
			}
		};
		BindingLocationRequest r;
		r = new BindingLocationRequest(createChannelCallback(callback));
		r.setLocation((float)LocationUtils.getLatitude(), (float)LocationUtils.getLongitude(), null);

		r.waitUntilDispatched();
		// Runs right after dispatch, not when the reply arrives, so the refresh is marked even if
		// the request fails.
		RefreshTimeUtil.markRefreshed(RefreshTimeUtil.RefreshType.BIND_LOCATION_API);
	}

	

	
	public static void addFavorite(FavoriteData favoriteData, DnsCallback callback) {
		// The flag is set before the request is sent, whatever its outcome.
		HipuApplication.sFavoriteChanged = true;
		String jsonData = buildLikeJson(favoriteData);
		ApiRequestTask r;
		r = new ApiRequestTask(createChannelCallback(callback),
				"interact/like-news", "like-news");
		r.setPostBody(jsonData);
		r.waitUntilDispatched();
	}

	/**
	 * Builds the JSON body as a string. Only channelId has its double quotes escaped; docId and
	 * content are inserted as they are, so they must hold no quotes or backslashes for the body to
	 * stay valid JSON. channelId must be non-null.
	 */
	private static String buildLikeJson(FavoriteData favoriteData) {
		String json = "{\"type\":\"text\" , ";
		json = json + "\"docid\": \"" + favoriteData.docId + "\", ";
		json = json + "\"text\": \"" + favoriteData.content + "\", ";
		json = json + "\"extra_info\": \""
				+ favoriteData.channelId.replace("\"", "\\\"") + "\"";
		json = json + "}";
		return json;
	}

	public static void fetchAll(DnsCallback callback) {
		ApiRequestTask r;
		r = new ApiRequestTask(createChannelCallback(callback),
				"interact/get-like", "get-like");
		r.addParam("only_uids", "true");
		r.waitUntilDispatched();
	}

	/**
	 * uids must hold at least one element, because get(0) is read directly. The ids are joined
	 * with ";", so ["a","b","c"] posts {"uids" : "a;b;c"}.
	 */
	public static void fetchByTags(List<String> uids, DnsCallback callback) {
		ApiRequestTask r;
		r = new ApiRequestTask(createChannelCallback(callback),
				"interact/get-like", "get-like");
		String joinedUids = uids.get(0);
		for (int i = 1; i < uids.size(); ++i) {
			joinedUids += ";";
			joinedUids = joinedUids + uids.get(i);
		}
		String json = "{\"uids\" : \"" + joinedUids + "\"}";
		r.setPostBody(json);
		r.addParam("fields",
				"title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url");
		r.waitUntilDispatched();

	}

	/**
	 * Uses the same ";" join as fetchByTags, but sends it as the uids parameter of the
	 * dislike-news call; the list must be non-empty.
	 */
	public static void deleteFavorites(List<String> uids, DnsCallback callback) {
		ApiRequestTask r;
		r = new ApiRequestTask(createChannelCallback(callback),
				"interact/dislike-news", "dislike-news");
		String joinedUids = uids.get(0);
		for (int i = 1; i < uids.size(); ++i) {
			joinedUids += ";";
			joinedUids = joinedUids + uids.get(i);
		}
		r.addParam("uids", joinedUids);
		r.waitUntilDispatched();

	}

	/**
	 * Each tag is URL-encoded on its own before joining with ";". A ";" inside a tag therefore
	 * becomes %3B and cannot split it: ["a b", "c"] gives "a+b;c". The one-argument encode uses
	 * the platform's default charset. A null or empty tag list leaves its parameter out.
	 */
	public static void updateTags(List<String> uids, List<String> addTags,
			List<String> removeTags, DnsCallback callback) {
		ApiRequestTask r;
		r = new ApiRequestTask(createChannelCallback(callback),
				"interact/update-like", "update-like");
		String joinedUids = uids.get(0);
		for (int i = 1; i < uids.size(); ++i) {
			joinedUids += ";";
			joinedUids = joinedUids + uids.get(i);
		}
		r.addParam("uids", joinedUids);
		r.addParam("opt", "batch");

		if (addTags != null && addTags.size() > 0) {
			String encoded = URLEncoder.encode(addTags.get(0));
			for (int i = 1; i < addTags.size(); ++i) {
				encoded += ";";
				encoded = encoded + URLEncoder.encode(addTags.get(i));
			}
			r.addParam("addtags", encoded);
		}
		if (removeTags != null && removeTags.size() > 0) {
			String encoded = URLEncoder.encode(removeTags.get(0));
			for (int i = 1; i < removeTags.size(); ++i) {
				encoded += ";";
				encoded = encoded + URLEncoder.encode(removeTags.get(i));
			}
			r.addParam("rmtags", encoded);
		}
		r.waitUntilDispatched();
	}

	/**
	 * Needs a current account, whose userId is sent. action and cp_number are fixed values.
	 */
	public static void loadAlbum(String auid, DnsCallback callback) {
		ApiRequestTask r;
		r = new ApiRequestTask(createChannelCallback(callback),
				"pay/resource", "pay-resource");
		r.addParam("action", "get_detail");
		r.addParam("cp_number", "ifeng_fm");
		r.addParam("rid", auid);
		r.addParam("userid",
				String.valueOf(GlobalDataCache.getInstance().getAccount().userId));
		r.waitUntilDispatched();
	}
}
