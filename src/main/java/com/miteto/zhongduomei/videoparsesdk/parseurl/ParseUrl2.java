/*
 * Holds process-wide client settings and sends video page URLs to a parse service through Volley,
 * turning each answer into a VideoThirdModle or an error message. init stores the application
 * context and the client type, version and secret in static fields that the getters expose, so
 * init has to run before anything reads them; until then every getter returns null. parse builds a
 * ParseJsonRequest, maps a success through Gson, routes both failure paths to onFailed, and queues
 * the request with the shared RequestManager.
 */
package com.miteto.zhongduomei.videoparsesdk.parseurl;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.miteto.zhongduomei.videoparsesdk.network.ParseJsonRequest;
import com.miteto.zhongduomei.videoparsesdk.network.RequestManager;
import com.miteto.zhongduomei.videoparsesdk.network.VolleyErrorListener;
import com.miteto.zhongduomei.videoparsesdk.network.VolleyResponseListener;
import com.miteto.zhongduomei.videoparsesdk.network.params.VideoParams;
import com.miteto.zhongduomei.videoparsesdk.parseurl.bean.VideoThirdModle;

import unnamed.ServerSetting;
import unnamed.BaseRequest;

/**
 * Entry of the video-parse SDK: init once from the Application, then parse a video page URL into
 * its stream URLs. The parse service is on the app's own server.
 */
public class ParseUrl2 {
    /**
     * The parse service; ServerSetting.serverUrl points its host at the app's server setting.
     */
    static final String PARSE_URL = "http://videoparse.example/api/parse";

    private static Context appContext;
    private static String clientType;
    private static String clientVersion;
    private static String clientSecret;

    /**
     * Told the parsed video, or why parsing failed.
     */
    public interface ParseCallback {
        void onParsed(VideoThirdModle video);

        void onFailed(String msg);
    }

    public static void init(Context context, String type, String version, String secret) {
        // Keeping the application context rather than the caller's avoids holding on to an
        // activity. A null context throws here, and a second call replaces every stored value.
        appContext = context.getApplicationContext();
        clientType = type;
        clientVersion = version;
        clientSecret = secret;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getClientType() {
        return clientType;
    }

    public static String getClientVersion() {
        return clientVersion;
    }

    public static String getClientSecret() {
        return clientSecret;
    }

    /**
     * Asks the parse service for the streams of a page URL in the given quality; the callback runs
     * on the main thread.
     */
    public static void parse(Context context, final String url, String quality, final ParseCallback callback) {
        ParseJsonRequest request = new ParseJsonRequest(context, ServerSetting.serverUrl(PARSE_URL),
                VideoParams.buildParams(url, quality),
                new VolleyResponseListener(context) {
                    @Override
                    public void onResult(boolean isSuccess, String msg, JsonObject data) {
                        if (isSuccess) {
                            // A new Gson maps each success onto VideoThirdModle; if data is null,
                            // Gson returns null and onParsed receives that null.
                            callback.onParsed(new Gson().fromJson(data, VideoThirdModle.class));
                        } else {
                            callback.onFailed(msg);
                        }
                    }
                },
                new VolleyErrorListener(context) {
                    @Override
                    public void handleError(VolleyError error) {
                        // Network errors share onFailed with failures reported by the service.
                        // Throwable.getMessage can be null, so onFailed has to accept null.
                        callback.onFailed(error.getMessage());
                    }
                });
        // The page url is passed as the second argument of addToRequestQueue. callback must be
        // non-null, since both listeners call it without a check.
        RequestManager.getInstance().addToRequestQueue(request, url);
    }
}
