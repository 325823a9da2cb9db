/*
 * Turns a JSONObject reply into one onResult call: the reply is turned into text and reparsed with
 * Gson, its code and msg are copied into a ResponseParcel, and its data member is passed on.
 * Success means a numeric code of exactly 0. Subclasses implement onResult and always receive a
 * non-null data object.
 */
package com.miteto.zhongduomei.videoparsesdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.miteto.zhongduomei.videoparsesdk.network.bean.ResponseParcel;
import com.miteto.zhongduomei.videoparsesdk.network.bean.ResponseCode;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import com.android.volley.Response;

@NBSInstrumented
public abstract class VolleyResponseListener implements Response.Listener {
    private static final String tag = VolleyResponseListener.class.getSimpleName();
    private WeakReference<Context> contextRef = null;
    /**
     * 消息
     */
    private String message = "";
    /**
     * 处理的消息
     */
    private String resultMessage = "";
    private int code;
    private boolean parsed = false;
    private int status = 0;

    /**
     * 构造函数
     *
     * @param context
     */
    public VolleyResponseListener(Context context) {
        this(context, (byte) 0);
    }

    private VolleyResponseListener(Context context, byte i) {
        this.contextRef = new WeakReference<>(context);
        this.parsed = false;
    }

    /**
     * 解析请求返回的数据
     *
     * @param response
     */
    @Override
    public void onResponse(Object response) {
        JSONObject response1 = (JSONObject) response;
        // A null reply, or one whose text is empty, produces no onResult call at all.
        if (response1 != null) {
            String resp = (!(response1 instanceof JSONObject) ? response1.toString() : NBSJSONObjectInstrumentation.toString(response1));
            if (!TextUtils.isEmpty(resp)) {
                new StringBuilder().append("VolleyResponseListener.onResponse : ").append((!(response1 instanceof JSONObject) ? response1.toString() : NBSJSONObjectInstrumentation.toString(response1)));
                JsonParser jsonParser = new JsonParser();
                String json = (!(response1 instanceof JSONObject) ? response1.toString() : NBSJSONObjectInstrumentation.toString(response1));
                JsonElement jElement = jsonParser.parse(json);
                JsonObject result = jElement.getAsJsonObject();
                ResponseParcel responseParcel = new ResponseParcel();
                // A JSON null code is stored as -1, which never counts as success; any other code
                // must read as a decimal integer, because Integer.valueOf parses it below.
                if (!result.get("code").isJsonNull()) responseParcel.setCode(result.get("code").getAsString());
                else {
                    responseParcel.setCode("-1");
                }
                // A JSON null msg leaves the parcel's message at whatever ResponseParcel starts
                // with.
                if (!result.get("msg").isJsonNull()) {
                    responseParcel.setMsg(result.get("msg").getAsString());
                }
                String parseMsg = null;
                if (Integer.valueOf(responseParcel.getCode()) == 9999) {
                    parseMsg = "Server is exception, Please try again later !";
                }
                //Success !
                if (Integer.valueOf(responseParcel.getCode()) == 0)
                    parseMsg = "Server processing success !";
                // When a ResponseCode constant carries the same number, the code and that
                // constant's toString text are kept in the code and message fields.
                for (ResponseCode responseCode : ResponseCode.values()) {
                    if (Integer.valueOf(responseParcel.getCode()) == responseCode.code) {
                        code = Integer.valueOf(responseParcel.getCode());
                        message = responseCode.toString();
                        parseMsg = parseMsg + " \n " + message;
                    }
                }
                // Only an object-valued data member is passed through; a missing, null, array or
                // primitive data becomes an empty JsonObject. For
                // {"code":0,"msg":"ok","data":{"a":1}} this calls onResult(true, "ok", {"a":1});
                // for {"code":5,"msg":"bad","data":[]} it calls onResult(false, "bad", {}).
                if (result.get("data") != null && result.get("data").isJsonObject()) {
                    onResult(Integer.valueOf(responseParcel.getCode()) == 0, responseParcel.getMsg(), result.get("data").getAsJsonObject());
                } else {
                    onResult(Integer.valueOf(responseParcel.getCode()) == 0, responseParcel.getMsg(), new JsonObject());
                }
            }
        }
    }

    /**
     * 自定义回调函数
     * @param isSuccess
     * @param msg
     * @param data
     */
    public abstract void onResult(boolean isSuccess, String msg, JsonObject data);
}
