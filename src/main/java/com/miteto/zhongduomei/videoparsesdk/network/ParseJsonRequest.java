/*
 * Sends a POST through Volley with caller-supplied form parameters, signs it with headers built
 * from the ParseUrl2 client settings, and hands the reply, parsed into a JSONObject, to the
 * supplied listener. Volley calls getParams for the body and getHeaders for the headers, and
 * getHeaders reads the same params map, so the url and quality entries are both sent and signed.
 * parseNetworkResponse runs on the raw reply first, and only its successful result reaches
 * deliverResponse.
 */
package com.miteto.zhongduomei.videoparsesdk.network;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.miteto.zhongduomei.videoparsesdk.parseurl.ParseUrl2;
import com.miteto.zhongduomei.videoparsesdk.util.DigestUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.Request;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

@NBSInstrumented
public class ParseJsonRequest extends Request {

    private static final String tag = ParseJsonRequest.class.getSimpleName();
    /**
     * context
     */
    private Context context;
    /**
     * listener
     */
    private Response.Listener<JSONObject> listener;
    private String url;
    /**
     * 参数
     */
    private Map<String, String> params;
    /**
     * invokerId 当前请求ID
     */
    private final String requestId = UUID.randomUUID().toString();

    /**
     * 构造函数，以POST方式请求
     *
     * @param context
     * @param url
     * @param params
     * @param listener
     * @param errorListener
     */
    public ParseJsonRequest(Context context, String url, Map<String, String> params,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Method code 1 is Volley's POST, so getParams supplies the form body.
        super(1, url, errorListener);
        this.url = url;
        // A 100000 ms timeout with zero retries and a multiplier of 1 means one attempt that may
        // wait up to 100 seconds.
        setRetryPolicy(new DefaultRetryPolicy(100000, 0, 1f));
        this.listener = listener;
        this.params = params;
        this.context = context;
    }

    /**
     * 数据返回的回调方法
     *
     * @param response
     */
    @Override
    protected void deliverResponse(Object response) {
        // Only a successful parseNetworkResponse result reaches here, so the cast to JSONObject
        // holds.
        JSONObject response1 = (JSONObject) response;
        new StringBuilder().append("MyVolleyRequest deliverResponse() : ").append(url);
        listener.onResponse(response1);
    }

    /**
     * 自定义header参数：
     *
     * @return Map<String, String>
     * @throws AuthFailureError
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        HashMap<String, String> headers = new HashMap<String, String>();
        //ClientType
        String clientType = ParseUrl2.getClientType();
        //ClientVision
        String clientVision = ParseUrl2.getClientVersion();
        //ClientSecret
        String clientSecret = ParseUrl2.getClientSecret();
        // Each client value must be non-null and non-empty, or the call ends with
        // NullPointerException before the headers for later values are added.
        if (clientType == null || clientType.isEmpty()) {
            throw new NullPointerException(" Application ParseUrl.init() 2nd param clientType is null or empty");
        }
        headers.put("clientType", clientType);
        if (clientVision == null || clientVision.isEmpty()) {
            throw new NullPointerException("Application ParseUrl.init() 3rd param clientVision is null or empty");
        }
        headers.put("clientVersion", clientVision);
        // The secret is checked but never sent as a header; it only enters the signed text below.
        if (clientSecret == null || clientSecret.isEmpty()) {
            throw new NullPointerException("Application ParseUrl.init() 4th param clientSecret is null or empty");
        }
        final String SDK_VERSION = "0.0.8";
        headers.put("sdkVersion", SDK_VERSION);
        // The timestamp is the current epoch milliseconds minus eight hours (28,800,000 ms), and
        // the same value goes into both the t header and the signature, so the two must stay in
        // step.
        long timeStamp = System.currentTimeMillis() - 1000 * 60 * 60 * 8;
        headers.put("t", String.valueOf(timeStamp));
        String validated;
        // Values are joined with no separators in a fixed key order: with url abc, quality hd,
        // type A, version 1, timestamp 5 and secret s the text is
        // url=abcquality=hdclientType=AclientVersion=1sdkVersion=0.0.8t=5clientSecret=s, and a
        // missing url or quality key shows up as the text null.
        validated = String.format("url=%1$squality=%2$sclientType=%3$sclientVersion=%4$ssdkVersion=%5$st=%6$sclientSecret=%7$s",
                getParams().get("url"), getParams().get("quality"),
                ParseUrl2.getClientType(), ParseUrl2.getClientVersion(), SDK_VERSION, String.valueOf(timeStamp), ParseUrl2.getClientSecret());
        //md5 签名
        String digest = DigestUtil.encrypt(validated, "md5");
        // The signature is the lowercase hex MD5 of that text, so changing the key order or
        // SDK_VERSION changes it.
        headers.put("signature", digest);
        return headers;
    }

    /**
     * 自定义请求参数
     *
     * @return Map<String, String> params
     * @throws AuthFailureError
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // A null map is replaced once by an empty one, so getHeaders can call get on it.
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    /**
     * 对服务器端返回的数据进行预处理：
     *
     * @param response
     * @return Response<JSONObject>
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        new StringBuilder().append("MyVolleyRequest parseNetworkResponse() : ").append(url);
        Response<JSONObject> parsedResponse = null;
        try {
            // The charset comes from the Content-Type header, falling back to Volley's default
            // when none is named.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            parsedResponse = Response.success(NBSJSONObjectInstrumentation.init(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both charset and JSON failures become a ParseError, which Volley routes to the error
            // listener instead of deliverResponse.
            parsedResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            parsedResponse = Response.error(new ParseError(je));
        }
        return parsedResponse;
    }
}
