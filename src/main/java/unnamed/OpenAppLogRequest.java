/*
 * Builds the log request sent when the app opens, and reads the reply to refresh the app's stored
 * badge and feature state. The constructor fills request parameters from the current BadgeState,
 * DeviceIdentity and WebAppManager values. parseResponse writes the returned counts, switches,
 * channel and tab names and theme window back into BadgeState, so the next open sends what the
 * last reply stored. The same reply also sets the server time offset, feeds AdConfigManager,
 * queues plugin downloads, caches a time-limited promo AdView and refreshes the scheme whitelist.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenAppLogRequest extends ApiRequest {
  /**
   * Stays 0 until a parsed response carries a positive "systime", so callers reading it earlier
   * get 0.
   */
  long serverTime = 0L;

  public OpenAppLogRequest(RequestCallback callback) {
    super(callback);
    this.request = new BaseRequest("proxy/open-app-log");
    this.apiName = "open-app-log";
    this.request.putParam("appid", "design");
    String deviceId = DeviceIdentity.getPushToken();
    this.request.putParam("deviceid", deviceId);
    this.request.putParam("deviceName", Build.MODEL);
    this.request.putParam("deviceBrand", Build.BRAND);
    BadgeState badgeState = BadgeState.getInstance();
    this.request.putParam("cv", badgeState.getAppVersion());
    this.request.putParam("umid", badgeState.getDeviceId());
    this.request.putParam("smid", badgeState.getDeviceToken());
    // These BadgeState values are the ones parseResponse overwrites, so each request reports the
    // state left by the previous reply.
    this.request.putParam("aid", badgeState.getUnreadCount());
    this.request.putParam("fid", badgeState.getCurrentUserId());
    this.request.putParam("nid", badgeState.getLastUpdatedChannelId());
    this.request.putParam("splash_config", 1);
    this.request.putParam("atid", badgeState.getLastAppGroupId());
    this.request.putParam("hid", WebAppManager.getInstance().getCurrentVersion());
    this.request.putParam("imei", DeviceIdentity.getHashedImei());
    // These three flags share their names with the sections that parseResponse reads back into
    // BadgeState.
    this.request.putParam("test_drive", true);
    this.request.putParam("special_selling", true);
    this.request.putParam("yidianhao", true);
  }

  public long getServerTime() {
    return this.serverTime;
  }

  @Override
  protected void parseResponse(JSONObject response) {
    if(response != null) {
      // A missing or non-positive systime leaves serverTime and the cached time difference
      // unchanged.
      long sysTime = JsonHelper.getJsonLong(response, "systime", 0L);
      if(sysTime > 0L) {
        this.serverTime = TimeFormatter.fromServerTime(sysTime);
        GlobalDataCache.getInstance().setDiffTime(this.serverTime);
      }
      BadgeState badgeState = BadgeState.getInstance();
      JSONObject client = response.optJSONObject("client");
      if(client != null) {
        boolean hasNewVersion;
        // optInt yields 0 when "num" is absent, so only a positive count marks a new version; 0 or
        // a negative value clears the flag.
        if(client.optInt("num") > 0) {
          hasNewVersion = true;
        } else {
          hasNewVersion = false;
        }
        badgeState.setHasNewVersion(hasNewVersion);
      }
      JSONObject activity = response.optJSONObject("activity");
      if(activity != null) {
        badgeState.setNewActivityInfo(activity.optInt("num"), activity.optString("name"));
      }
      JSONObject message = response.optJSONObject("message");
      if(message != null) {
        badgeState.setNewMessageCount(message.optInt("num"));
      }
      JSONObject feedback = response.optJSONObject("feedback");
      if(feedback != null) {
        badgeState.setNewFeedbackCount(feedback.optInt("num"));
      }
      JSONObject navigator = response.optJSONObject("navigator");
      // The stored channel id is replaced only when num is nonzero and name is non-empty;
      // otherwise the old value stays and is sent again as "nid".
      if(navigator != null && navigator.optInt("num") != 0 && !TextUtils.isEmpty(navigator.optString("name"))) {
        badgeState.setLastUpdatedChannelId(navigator.optString("name"));
      }
      JSONObject appTab = response.optJSONObject("apptab");
      if(appTab != null && appTab.optInt("num") != 0 && !TextUtils.isEmpty(appTab.optString("name"))) {
        badgeState.setLastAppGroupId(appTab.optString("name"));
      }
      JSONObject testDrive = response.optJSONObject("test_drive");
      JSONObject specialSelling;
      if(testDrive != null) {
        boolean testDriveOn;
        if(testDrive.optBoolean("on")) {
          testDriveOn = true;
        } else {
          testDriveOn = false;
        }
        badgeState.setTestDrive(testDriveOn, testDrive.optString("url"));
      }
      specialSelling = response.optJSONObject("special_selling");
      if(specialSelling != null) {
        boolean specialSellingOn;
        if(specialSelling.optBoolean("on")) {
          specialSellingOn = true;
        } else {
          specialSellingOn = false;
        }
        badgeState.setSpecialSelling(specialSellingOn, specialSelling.optString("url"));
      }
      JSONObject wellaTroHao = response.optJSONObject("yidianhao");
      if(wellaTroHao != null) {
        boolean wellaTroHaoOn;
        if(wellaTroHao.optBoolean("on")) {
          wellaTroHaoOn = true;
        } else {
          wellaTroHaoOn = false;
        }
        badgeState.setWellaTroHao(wellaTroHaoOn, wellaTroHao.optString("url"));
      }
      JSONObject newTheme = response.optJSONObject("newtheme");
      if(newTheme != null) {
        badgeState.setFestivalSkin(newTheme.optInt("enable_spring_theme"), newTheme.optInt("startTime"), newTheme.optInt("endTime"));
      }
      // -1 is passed for either interval the response leaves out.
      KeepAliveManager.getInstance().saveIntervals(response.optInt("check_news_interval", -1), response.optInt("check_special_news", -1));
      AdConfigManager.getInstance().updateConfig(response);
      JSONObject marketHongBao = response.optJSONObject("marketHongBao");
      if(marketHongBao != null) {
        String url = null;
        long endTime = 0L;
        long startTime = 0L;
        String icon = null;

        // getString throws when icon or url is absent, and the catch then nulls both so the promo
        // is dropped; the times keep whatever was already parsed.
        try {
          startTime = JsonHelper.getJsonLong(marketHongBao, "startTime", -1L);
          endTime = JsonHelper.getJsonLong(marketHongBao, "endTime", -1L);
          String parsedIcon = marketHongBao.getString("icon");
          String parsedUrl = marketHongBao.getString("url");
          url = parsedUrl;
          icon = parsedIcon;
        } catch(JSONException e) {
          icon = null;
          url = null;
        }
        boolean valid = TextUtils.isEmpty(icon);
        boolean hasIcon;
        if(valid) {
          hasIcon = false;
        } else {
          hasIcon = true;
        }
        valid = TextUtils.isEmpty(url);
        boolean hasUrl;
        if(valid) {
          hasUrl = false;
        } else {
          hasUrl = true;
        }
        // All four must be present: both strings non-empty and both times different from -1, the
        // default used when a time key is missing.
        if(hasUrl & hasIcon && startTime != -1L & endTime != -1L) {
          valid = true;
        } else {
          valid = false;
        }
        // Start and end times are in seconds; only show while the current time lies within them
        if(valid) {
          long now = TimeFormatter.toServerTime(System.currentTimeMillis());
          // Bounds are inclusive, in milliseconds after scaling. For example, startTime 100 and
          // endTime 200 keep the promo only for now between 100000 and 200000.
          if(now < startTime * 1000L | now > 1000L * endTime) {
            valid = false;
          } else {
            valid = true;
          }
        }
        if(valid) {
          AdView adView = new AdView();
          // The promo always uses this fixed id, so a later cached promo with the same id can take
          // its place in the cache.
          adView.setId(8080808081L);
          adView.setImage(icon);
          adView.setUrl(url);
          CacheManager.getInstance();
          CacheManager.cachePrimary(adView);
        }
      }
      // The "hbpack" object is passed as read, including null when the key is absent.
      WebAppManager.getInstance().checkUpdate(response.optJSONObject("hbpack"));
      JSONArray plugins = response.optJSONArray("plugins");
      if(plugins != null) {
        int index = 0;

        while(true) {
          if(index >= plugins.length()) {
            break;
          }
          // Entries that are not JSON objects are skipped without stopping the loop.
          JSONObject plugin = plugins.optJSONObject(index);
          if(plugin != null) {
            String name = plugin.optString("name");
            String packageName = plugin.optString("package_name");
            String version = plugin.optString("version");
            String pluginUrl = plugin.optString("url");
            String md5 = plugin.optString("md5");
            int preload = plugin.optInt("preload", 0);

            try {
              boolean preloadEnabled = preload == 1;
              // Integer.valueOf throws on a non-numeric version; only that plugin is skipped and
              // the loop moves on.
              PluginInfo pluginInfo = new PluginInfo(name, packageName, Integer.valueOf(version), pluginUrl, md5, preloadEnabled);
              PluginDownloadManager.getInstance().addPlugin(packageName, pluginInfo);
            } catch(NumberFormatException e) {
              ;
            }
          }
          ++index;
        }
      }
      // Runs even when the response has no plugins array, so plugins added earlier are still
      // processed.
      PluginDownloadManager.getInstance().downloadPlugins();
      JSONArray schemeList = response.optJSONArray("scheme_white_list");
      HashSet<String> schemes = new HashSet<>();

      // Without a "scheme_white_list" array the whitelist is not updated and keeps its previous
      // contents; with one, update receives the set as it grows after each added entry.
      if(schemeList != null) {
        for(int i = 0; i < schemeList.length(); ++i) {
          schemes.add(schemeList.optString(i));
          SchemeWhiteList.getInstance().update(schemes);
        }
      }
    }
  }
}
