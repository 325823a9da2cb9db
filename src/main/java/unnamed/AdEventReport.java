/*
 * Builds the JSON body for ad event report POST requests and writes it when the request runs. The
 * fill methods fillEventParams, reportFail and startsWithDigit each start a fresh params object.
 * reportLandingPage, reportShare and reportDislike call fillEventParams and then add their own
 * keys. putParam and reportAudioSrc only add keys, so they must come after the fill call.
 * writeBody sends whatever params holds at that moment, and subclasses pass their endpoint to the
 * constructor.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告事件汇报请求
 * 
 */
@NBSInstrumented
public abstract class AdEventReport extends ApiRequest {
	/**
	 * Only these events report duration and playtime; video_click is not listed, so it gets
	 * neither.
	 */
	private static final String[] VIDEO_EVENTS = {"video_fail","video_start","video_pause", "video_finish",
        "video_end","first_quartile","midpoint","third_quartile","s5","s15","s30"};
	/**
	 * For these events, fillEventParams may report cacheIndex instead of the view's startAppStore
	 * value.
	 */
	static final String[] APP_ACTION_EVENTS = new String[]{
        "app_start_download",  // 开始下载
        "app_download_success",  // 下载成功
        "app_install_success",  // 安装成功
        "app_download_cancel",   // 下载取消
        "app_download_fail",   // 下载失败
        "app_start_install",   // 开始安装
        "app_launch_start",//开始唤起
        "app_launch_success",//唤起成功
        "app_launch_fail"};//唤起失败
	private JSONObject responseJson;
	/**
	 * Body of the next POST; each fill method replaces it wholesale, so keys set before a fill are
	 * lost.
	 */
	private JSONObject params;

	/**
	 * 构造函数
	 */
	public AdEventReport(String url, RequestCallback callback){
		super(callback);
		request = new BaseRequest(url);
		apiName = "adReport";
		request.setMethod("POST");
		request.setCacheable(true);
		postMode = true;

		// Starts empty, so writeBody sends an empty JSON object if no fill method is called.
		params = new JSONObject();
	}

	/**
	 * 填充事件参数
	 */
	public void fillEventParams(AdView view, String event, String logId){
		// 初始化json对象
		params = new JSONObject();
		// A JSONException stops the remaining puts and leaves the keys added so far in the body.
		try{
			params.put("view_id", view.ttl);
			params.put("aid", view.getAid());
			params.put("eid", view.getEid());
			params.put("tid", view.getTid());
			params.put("net", NetworkUtils.getCachedNetworkName());
			
			// video_loading is checked only after the VIDEO_EVENTS lookup fails, and it reports
			// lastUpdate under loading instead.
			if(isVideoEvent(event)){
				params.put("duration", view.videoDuration);
				params.put("playtime", view.playTime);
			}else if("video_loading".equals(event)){
				params.put("loading", view.lastUpdate);
			}

			if("viewnum".equals(event)){
                params.put("num", view.priority);
                params.put("allnum", view.retryCount);
            }
			
			params.put("event", event);
			// The IMEI is hashed before sending; the MAC address below is sent as returned.
			params.put("imei", CryptoUtils.hash(DeviceIdentity.getImei()));
			String mac = DeviceIdentity.getMacAddress();
			params.put("mac", mac);
			params.put("template", view.getTemplate());
			params.put("ex", view.getEx());
			params.put("pos", view.getPosition());
			params.put("dsp", view.getDspName());
			params.put("impId", view.impId);
			params.put("pageId", view.pageId);
			params.put("pn", view.getPackageName());

			// expireTime is sent only when positive, and docId only when localPath is non-empty;
			// AdFetchTask sets localPath to the requesting document id.
			if(view.getExpireTime() > 0){
				params.put("expireTime", view.getExpireTime());
			}
			if(!TextUtils.isEmpty(view.localPath)){
				params.put("docId", view.localPath);
			}

			params.put("adsfrom", view.getAdsFrom());

            if (!TextUtils.isEmpty(logId)) {
                params.put("uuid", logId);
            }
			// If UTF-8 encoding throws, region is left out entirely rather than falling back to
			// the placeholder.
			String address = LocationUtils.getAddressForReport();// 获取地址，没有则上报",,"
			if(!TextUtils.isEmpty(address)){
				try {
					address = URLEncoder.encode(address, "utf-8");
					params.put("region", address);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				params.put("region", ",,");
			}
			params.put("cityCode", LocationUtils.getCityCode());// 上报城市Code
			
			String ip = AdActionHelper.clientIp;
			if(!TextUtils.isEmpty(ip)){
				params.put("ip", ip);
			}
			// from_id is skipped only for splash views.
			if(!(view instanceof SplashScreenConfig))
			params.put("from_id", view.pageId);
			// 模板107增加位置信息
			if(AdType.AD_TP_107.code == view.getTemplate())
				params.put("position", 1);
			
			if (!TextUtils.isEmpty(view.tempPath)) {
				params.put("wemediaid", view.tempPath);
			}
			if(view instanceof SplashScreenConfig){
				params.put("splash_type", view.sortOrder);
				// Redirect details are added only for these four events, chosen by click type: 0
				// adds click_url, 1 adds the encoded channel name and the channel id, 2 adds
				// doc_id, and any other value adds nothing.
				if("view".equals(event) || "click".equals(event) || "skip".equals(event) || "video_click".equals(event)){
					// Any exception here is swallowed, so a failing put skips the later image_url,
					// type and display_type keys but still reaches the session block below.
					try {
						SplashScreenConfig splashView = (SplashScreenConfig) view;
						// 按跳转类型上报跳转链接
						switch (splashView.getClickType()) {
							case 0:
								this.params.put("click_url", URLEncoder.encode(splashView.getUrl(), "utf-8"));
								break;
							case 1:
								this.params.put("channel_name", URLEncoder.encode(splashView.getAdsChannelName(), "utf-8"));
								this.params.put("channel_id", splashView.getAdsChannelId());
								break;
							case 2:
								this.params.put("doc_id", splashView.getAdsDocId());
								break;
							default:break;
						}
						this.params.put("image_url", URLEncoder.encode(splashView.getImage(), "utf-8"));
						this.params.put("type", splashView.getClickType());
						this.params.put("display_type", String.valueOf(splashView.getDisplayType()));
					} catch (Exception e) {
						
					}
					// A sortOrder other than 1 reports session. On view, the push keys also need
					// config.enabled, and session_time is added only for sortOrder 2. Example:
					// sortOrder 2 with event view sends session 2 plus session_time.
					if(view.sortOrder != 1){
						params.put("session", view.sortOrder);
						if("view".equals(event)){
							AdConfigManager manager = AdConfigManager.getInstance();
							SplashScreenConfig config = (SplashScreenConfig) view;
							if(config.enabled){
								params.put("push_splash_pb", manager.getPushPb());
								String bucket = manager.getPushBucket();
								if(!TextUtils.isEmpty(bucket))
									params.put("push_splash_bucket", bucket);
								params.put("push_splash_session_time", manager.getPushSessionTime());
							}

							if(view.sortOrder == 2)
							params.put("session_time", manager.getSessionTime());
						}
					}
				}
				
			}else if("view".equals(event)){
				params.put("viewno", view.displayMode);
			}
			// Monitor URLs are rewritten through AdTracker.buildMonitorUrl with the ad id and sent
			// as a JSON array: viewMonitorUrls for view, clickMonitorUrls for click, reserve and
			// video_click.
			if("view".equals(event)){
				// 上报展现监测链接给服务器
				if(view.viewMonitorUrls != null && view.viewMonitorUrls.length > 0){
					JSONArray array = new JSONArray();
					for(String url : view.viewMonitorUrls){
						array.put(AdTracker.buildMonitorUrl(url, String.valueOf(view.getAid()), true));
					}					
					params.put("viewmonitor_urls", array);
				}
			}else if("click".equals(event) || "reserve".equals(event) || "video_click".equals(event)){
				if(view.clickMonitorUrls != null && view.clickMonitorUrls.length > 0){
					JSONArray array = new JSONArray();
					for(String url : view.clickMonitorUrls){
                        array.put(AdTracker.buildMonitorUrl(url, String.valueOf(view.getAid()), true));
                    }
					params.put("clickmonitor_urls", array);
				}
				
				//上报点击请求成功的deeplink
				if(view.loaded){
					try {
						params.put("deeplinkUrl", URLEncoder.encode(view.getDeepLinkUrl(), "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// For app action events, a cacheIndex other than -1 replaces startAppStore. Example:
			// cacheIndex 2 with app_start_download sends 2, while with click it sends
			// getStartAppStore().
			if (AdActionHelper.needsAppStore(view)) {
				int startStoreInt = view.getStartAppStore();
				if (isAppActionEvent(event)) {
					startStoreInt = view.cacheIndex == -1 ? view.getStartAppStore() : view.cacheIndex;
				} 
				params.put("startAppStore", startStoreInt);
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * 是否为 APP_ACTION_EVENTS 中的事件
	 */
	private boolean isAppActionEvent(String event) {
		// Exact, case-sensitive linear search; a null event returns false.
		boolean isAppAction = false;
		for (String videoEvent : APP_ACTION_EVENTS) {
			if (videoEvent.equals(event)) {
				isAppAction = true;
				break;
			}
		}
		return isAppAction;
	}
	
	private boolean isVideoEvent(String event){
		// Exact, case-sensitive match against VIDEO_EVENTS; a null event returns false.
		boolean isVideoEvent = false;
        for (String videoEvent : VIDEO_EVENTS) {
            if (videoEvent.equals(event)) {
                isVideoEvent = true;
                break;
            }
        }
        return isVideoEvent;
	}
	
	/**
	 * 填充落地页数据
	 */
	public void reportLandingPage(AdView adView, long cid, String refer, String logId){
		// Fills the base landing_page event, then adds cid and the URL-encoded referrer; if
		// encoding fails, cid stays and url is omitted.
		fillEventParams(adView, "landing_page", logId);
		try{
			this.params.put("cid", cid);
			this.params.put("url", URLEncoder.encode(refer, "UTF-8"));
		}catch(JSONException e){
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 填充分享数据
	 */
	public void reportShare(AdView adView, long cid, String refer, String logId, int shareSource){
		// Same as reportLandingPage with event share, plus share_source.
		fillEventParams(adView, "share", logId);
		try{
			this.params.put("cid", cid);
			this.params.put("url", URLEncoder.encode(refer, "UTF-8"));
			// 分享点
			this.params.put("share_source", shareSource);
		}catch(JSONException e){
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

    public void reportAudioSrc(final AdView adView) {
		// Writes into the current params only when subtitle is non-empty; call it after the fill
		// method, whose reset would otherwise discard it.
		if (!TextUtils.isEmpty(adView.subtitle)) {
			putParam("audio_src", adView.subtitle);
		}
    }

	public void reportDislike(AdView adView, String logId){
		// Base dislike event with sessionId added under dr.
		fillEventParams(adView, "dislike", logId);
		try{
			this.params.put("dr", adView.sessionId);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 故障上报
	 * @param errorCode 故障原因
	 */
	public void reportFail(String errorCode, String splashType, String logId){
		// 初始化json对象
		params = new JSONObject();
		// Builds a fresh body with no view fields. splashType must parse as an int; a non-numeric
		// or null value throws, the general catch swallows it, splash_type is left out and the
		// earlier keys stay.
		try{
			params.put("net", NetworkUtils.getCachedNetworkName());
			
			params.put("imei", CryptoUtils.hash(DeviceIdentity.getImei()));
			String mac = DeviceIdentity.getMacAddress();
			params.put("mac", mac);
			
			params.put("event", "fail");

            if (!TextUtils.isEmpty(logId)) {
                params.put("uuid", logId);
            }
			String address = LocationUtils.getAddressForReport();// 获取地址，没有则上报",,"
			if(!TextUtils.isEmpty(address)){
				try {
					address = URLEncoder.encode(address, "utf-8");
					this.params.put("region", address);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				params.put("region", ",,");
			}
			params.put("cityCode", LocationUtils.getCityCode());// 上报城市Code
			
			String ip = AdActionHelper.clientIp;
			if(!TextUtils.isEmpty(ip)){
				params.put("ip", ip);
			}
			
			params.put("fail_reason", errorCode);
			params.put("splash_type",Integer.valueOf(splashType));
		}catch(JSONException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 记录点返回时的来源doc
	 * @param docId 来源doc
	 */
	public void startsWithDigit(String docId) {
		// 初始化json对象
		params = new JSONObject();
		// Builds a fresh back event body with network, device and location keys and docId as
		// back_source; here the IMEI comes already hashed from DeviceIdentity.
		try{
			params.put("net", NetworkUtils.getCachedNetworkName());
			params.put("imei", DeviceIdentity.getHashedImei());
			params.put("mac", DeviceIdentity.getMacAddress());			
			params.put("event", "back");
			
			String address = LocationUtils.getAddressForReport();// 获取地址，没有则上报",,"
			if(!TextUtils.isEmpty(address)){
				try {
					address = URLEncoder.encode(address, "utf-8");
					this.params.put("region", address);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				params.put("region", ",,");
			}
			params.put("cityCode", LocationUtils.getCityCode());			
			String ip = AdActionHelper.clientIp;
			if(!TextUtils.isEmpty(ip)){
				params.put("ip", ip);
			}
			
			params.put("back_source", docId);// 返回到新闻详情的news是哪个
			
			
		}catch(JSONException e){
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * 放入参数
	 */
	public void putParam(String key, String val){
		// Adds or overwrites one string key in the current params; a failure is only logged.
		try {
			this.params.put(key, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void parseResponse(JSONObject json) {
		this.responseJson = json;
	}

    @Override
    protected int writeBody(OutputStream outStream) throws ExecutionLimitException{
        // Serializes params through the instrumentation wrapper's toString and writes the bytes in
        // the platform default charset. It returns the count from writeBytes, or 0 when params is
        // null, and logs the body when debug logging is on.
        int bytesWritten = 0;
        if(this.params != null){
			String paramsStr = NBSJSONObjectInstrumentation.toString(this.params);
            bytesWritten = writeBytes(outStream, paramsStr.getBytes());
			if (AdActionHelper.debugLogEnabled) {
				LogUtils.d2("YdLogAdvertisement", paramsStr);
			}

        }
        return bytesWritten;
    }

}
