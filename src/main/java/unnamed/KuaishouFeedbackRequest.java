/*
 * Reports a promotion event by a GET to a full external URL and logs the outcome through a static
 * callback that only writes log lines. readResponse reads the whole body as UTF-8, then either
 * parses it as JSON, treating ret 0 as success and any other ret as an error response carrying ret
 * and msg, or, when parseJson is off, wraps the code returned by the string form of parseResponse.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class KuaishouFeedbackRequest extends ApiRequest {
    private final static String TAG = KuaishouFeedbackRequest.class.getSimpleName();

    /**
     * Shared by every instance; getResponse().isSuccess() picks the success or failure log line,
     * and a cancel is logged as well.
     */
    private static RequestCallback callback = new RequestCallback() {
        @Override
        public void onResponse(RequestResult result) {
            if (result.getResponse().isSuccess()) {
                Log.i(TAG, "Kuaishou feedback success");
            } else {
                Log.i(TAG, "Kuaishou feedback failed");
            }
        }

        @Override
        public void onCancel() {
            Log.i(TAG, "Kuaishou feedback cancel");
        }
    };

    public KuaishouFeedbackRequest(RequestCallback requestCallback) {
        super(callback);
    }

    @Override
    protected void readResponse(InputStream in) throws ApiStatusException {
        // The body is gathered in 2048-char chunks until read returns -1, then the stream is
        // closed.
        StringBuilder buffer = new StringBuilder();
        try {
            Reader bufferedReader = new InputStreamReader(in, "UTF-8");
            char[] bs = new char[2048];
            int len;
            do {
                len = bufferedReader.read(bs);
                if (len > 0) {
                    buffer.append(bs, 0, len);
                }
            } while (len > -1);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new ApiStatusException(4);
        } catch (Throwable e) {
            // Failures other than IOException keep whatever was read: fewer than 10 chars fails
            // the call with API_READ_RESPONSE_FAILED, while 10 or more go on to be parsed as if
            // complete.
            e.printStackTrace();
            LogUtils.e2(TAG, "readAll " + " threw an exception");
            if (buffer.length() < 10) {
                LogUtils.d2(TAG, "net error API_READ_RESPONSE_FAILED");
                throw new ApiStatusException(ErrorCodes.API_READ_RESPONSE_FAILED);
            }
        }
        // Stamped after reading ends, so it marks when the body arrived, before any parsing.
        responseTime = System.currentTimeMillis();
        String respText = buffer.toString();
        if (this.request != null) {
            LogUtils.v(TAG, "api:  " + this.request.getPath() + "  ++++ api reponse:\n" + respText);
        }

        if (parseJson) {
            // An empty body counts as a read failure only when request is set; with no request an
            // empty body reaches parseJsonBody.
            if (TextUtils.isEmpty(respText) && null != request) {
                LogUtils.w(TAG, "empty response occur. API:\n" + request.buildUrl());
                throw new ApiStatusException(ErrorCodes.API_READ_RESPONSE_FAILED);
            }

            JSONObject json = parseJsonBody(respText);
            // A missing ret falls back to -1, so a body without ret becomes an error response
            // rather than a success.
            int code = JsonHelper.getJsonInt(json, "ret", -1);
            String message = JsonHelper.getJsonString(json, "msg");
            if (code == 0) {
                parseResponse(json);
                response = new ApiResponse(json);
            } else {
                LogUtils.d2(TAG, "response error code = " + code + " message = " + message);
                response = new ApiResponse(code, message, json, respText.length());
            }
        } else {
            LogUtils.v(TAG, "need to handle none json result");
            try {
                // The int returned by parseResponse(String) becomes the response code, with an
                // empty message and no JSON; an ExecutionLimitException from it is reported as
                // API_PARSE_FAILED.
                response = new ApiResponse(parseResponse(respText), "", null, respText.length());
            } catch (ExecutionLimitException e) {
                throw new ApiStatusException(ErrorCodes.API_PARSE_FAILED);
            }
        }
    }

    /**
     * Replaces request with one whose full URL carries photoId, eventType and netType as query
     * values, then calls waitUntilDispatched; any exception is logged and not rethrown.
     */
    public void sendEvent(String photoId, String eventType, String netType) {
        try {
            String url = "https://promotion-partner.kuaishou.com/rest/n/promotion/p?adid=22&photoId=" + photoId + "&eventType=" +
                    eventType + "&netType=" + netType;

            request = new BaseRequest("");
            request.setFullUrl(url);
            request.setMethod("GET");
            waitUntilDispatched();
            Log.i(TAG, "Send kuaishou feedback " + eventType);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // readResponse calls this only when ret is 0; a missing ret or msg throws JSONException,
        // which is logged, otherwise the whole body is logged as text.
        try {
            if (json != null) {
                int ret = json.getInt("ret");
                String message = json.getString("msg");
                Log.i(TAG, NBSJSONObjectInstrumentation.toString(json));
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

}
