/*
 * Describes one HTTP request as a path, a method and string parameters, and builds its query URL
 * from shared base URLs plus common parameters. The base URLs, the primary host and the ad version
 * are static, so setting them affects every request. getPrimaryHost returns empty until
 * setPrimaryBaseUrl has parsed a URL. buildUrl either uses fullUrl as it is or appends the
 * parameters to the prefix from getUrlPrefix, and both paths go through ServerSetting.serverUrl.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class BaseRequest {
	private static final String TAG = BaseRequest.class.getSimpleName();
	protected static String primaryBaseUrl;
	protected static String fallbackBaseUrl;
    private static String host = "";
	private static String adVersion;
	protected String path = null;
    protected boolean withAdVersion = false;
	protected String fullUrl = null;
	protected ContentValues params = new ContentValues();

	private String method = "GET";
	private int maxTries = 1;

	private boolean cacheable = false;

	// some requests should not include appid in url
	public boolean skipAppId = false;

	public static String getApiBaseUrl() {
		return ServerSetting.serverUrl(primaryBaseUrl);
	}

	public static String getPrimaryBaseUrl() {
		return primaryBaseUrl;
	}

	/**
	 * If the URL cannot be parsed, host keeps its previous value (empty at first), while
	 * primaryBaseUrl is still replaced.
	 */
	public static void setPrimaryBaseUrl(String primaryBaseUrl) {
		BaseRequest.primaryBaseUrl = primaryBaseUrl;

        try {
            host = new URL(primaryBaseUrl).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

	public static String getFallbackBaseUrl() {
		return fallbackBaseUrl;
	}

	public static String getPrimaryHost() {
        return host;
    }

    /**
     * The same URL becomes both the fallback and the primary base, so getUrlPrefix resolves to it
     * either way.
     */
    public static void setWebsiteBaseUrl(String url) {
        fallbackBaseUrl = url;
        setPrimaryBaseUrl(url);
    }

    public static void setApiVersion(String adVersion) {
        BaseRequest.adVersion = adVersion;
    }

	public BaseRequest(String path) {
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public void setFullUrl(String fullUrl) {
		this.fullUrl = fullUrl;
	}

	public String getMethod() {
		return this.method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void putParam(String name, final String value) {
		params.put(name, value);
	}

	public void putParam(String name, final int value) {
		String valueString = String.valueOf(value);
		params.put(name, valueString);
	}

	public void putParam(String name, final long value) {
		String valueString = String.valueOf(value);
		params.put(name, valueString);
	}
	public void putParam(String name, final boolean value) {
		if(value) 
			params.put(name, "true");
		else
			params.put(name, "false");
	}

	/**
	 * Picks the first non-empty of fullUrl, primaryBaseUrl + path and fallbackBaseUrl + path,
	 * passes it through serverUrl and appends '?'. For example, base B and path P give serverUrl(B
	 * + P) + "?".
	 */
	public String getUrlPrefix() {
		if(!TextUtils.isEmpty(fullUrl))
			return ServerSetting.serverUrl(fullUrl) + "?";
		else if(!TextUtils.isEmpty(primaryBaseUrl))
			return ServerSetting.serverUrl(primaryBaseUrl + path) + "?";
		else
            return ServerSetting.serverUrl(fallbackBaseUrl + path) + "?";
    }

    public String buildUrl() {
        String url;

        // A set fullUrl bypasses every parameter, including the common ones added below.
        if (!TextUtils.isEmpty(fullUrl)) {
            url = ServerSetting.serverUrl(fullUrl);
        } else {
            // 将addition参数拼接到url
            StringBuilder baseString = new StringBuilder();
            baseString.append(getUrlPrefix());
            
            if (this.params == null) {
                this.params = new ContentValues();
            }
            // Common parameters are written into params itself, so they stay on the request after
            // building and overwrite any caller value with the same key.
            if (!skipAppId) {
                this.params.put("appid", CommonBusinessModule.getInstance().getSessionToken());
            }
            
    		this.params.put("platform", String.valueOf(1));
    		this.params.put("cv", AppChannelUtil.getAppVersion());

            String distribution = AppChannelUtil.getChannelName();

            if (TextUtils.isEmpty(distribution)) {
                distribution = "wellatro";
            }

            this.params.put("distribution", distribution);
    		this.params.put("version", "020124");
            if (withAdVersion) {
                this.params.put("ad_version", BaseRequest.adVersion);
            }
        if (this.params != null) {
            // Null and empty values are dropped, and each kept entry ends with '&', which the
            // trailing net parameter then follows, so the URL never ends in '&'. Values are cast
            // to String, which holds because every putParam stores a string. For example, {a=1,
            // b=""} gives "a=1&net=" plus the network name.
            for (Map.Entry<String, Object> entry : params.valueSet()) {
                String value = (String) entry.getValue();
                if (value == null) {
                    continue;
                }
                if (value.length() < 1) {
                    continue;
                }

                String v = entry.getValue().toString();

                baseString.append(entry.getKey()
                        + "="
                        + v
                        + "&");
            }
        }

			baseString.append("net=" + NetworkUtils.getCachedNetworkName());

			url = baseString.toString();
            LogUtils.d(TAG, "Url: \n" + url);
        }
        return url;
    }

	public boolean isCacheable() {
		return cacheable;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

    public void setWithAdVersion(boolean withAdVersion) {
        this.withAdVersion = withAdVersion;
    }
}
