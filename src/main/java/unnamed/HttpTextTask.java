/*
 * Base class for HTTP tasks that fetch a server URL and turn a JSON reply into a success callback.
 * request opens a GET connection through openConnection, then handleResponse checks the status
 * code and content encoding. readBody then either hands the stream to readBinary or reads it as
 * text, cuts out the JSON object, and calls onSuccess when the reply's status fields mark success.
 * connection, url and body are per-instance, and each request overwrites them.
 */
package unnamed;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public abstract class HttpTextTask {
    static final String TAG = HttpTextTask.class.getSimpleName();
    /**
     * openConnection sets this and handleResponse reads it later, so both must run on the same
     * instance in that order.
     */
    protected HttpURLConnection connection = null;
    protected URL url = null;
    protected String body = null;
    protected boolean readAsBinary = false;

    protected boolean openConnection(String urlString, boolean isPost) {
        if (TextUtils.isEmpty(urlString)) {
            LogUtils.v(TAG, "empty url");
            return false;
        }
        try {
            // Spaces become %20, so "a b.json" becomes "a%20b.json". A malformed URL returns
            // false.
            url = new URL(urlString.replace(" ", "%20"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // A ClassCastException occurs when the URL does not open an HTTP connection; it also
            // returns false.
            connection = (HttpURLConnection) (NBSInstrumentation.openConnection(url.openConnection()));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
        connection.setConnectTimeout(10 * 1000);//设置连接主机超时（单位：毫秒）
        connection.setReadTimeout(50 * 1000);

        // Only the POST branch turns off caches and redirects and sets a form content type.
        // request always passes false, so it sends a GET.
        if (isPost) {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            try {
                connection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                e.printStackTrace();
            }
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        // Asking for gzip is why handleResponse must unwrap the body. The cookie from the global
        // cache is added whenever one is present.
        connection.addRequestProperty("Accept-Encoding", "gzip, deflate");
        String cookieString = GlobalDataCache.getInstance().getCookie();
        if (cookieString != null) {
            connection.setRequestProperty("Cookie", cookieString);
        }
        return true;
    }

    protected boolean request(String urlString) {
        boolean result = false;
        if (!openConnection(ServerSetting.serverUrl(urlString), false)) {
            LogUtils.v(TAG, "Init httpUrlConnection failed");
            return result;
        }

        try {
            BufferedInputStream stream =
                    new BufferedInputStream(connection.getInputStream());
            // Any exception from reading or parsing, including ApiStatusException, turns into
            // false here.
            result = handleResponse(stream);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    protected boolean handleResponse(InputStream originalInputStream) throws Exception {

        int responseCode = connection.getResponseCode();
        if (responseCode != HttpStatus.SC_OK) {  // http status code
            LogUtils.d2(TAG, "http error code:" + responseCode
                    + "\nerror message:" + connection.getResponseMessage());
            connection.disconnect();
            return false;
        }
        String contentEncoding = connection.getHeaderField("Content-Encoding");
        // With no Content-Encoding header the bytes are read as they come, and gzip is unwrapped
        // first. Any other encoding returns false without reading the body.
        if (contentEncoding == null) {
            return readBody(originalInputStream);
        }
        if (contentEncoding.equalsIgnoreCase("gzip")) {
            return readBody(new GZIPInputStream(originalInputStream));
        }
        return false;
    }

    // Reads the response as UTF-8 text, or hands it to readBinary when readAsBinary is set.

    private boolean readBody(InputStream stream) throws Exception {
        if (this.readAsBinary) {
            return readBinary(stream);
        }
        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
            char[] buffer = new char[2048];
            int bytesRead = 0;
            do {
                bytesRead = isr.read(buffer);
                if (bytesRead > 0) sb.append(buffer, 0, bytesRead);
            } while (bytesRead > -1);
            stream.close();
        } catch (Throwable t) {
            t.printStackTrace();
            LogUtils.e2(TAG, "readAll  threw an exception");
            // If reading fails after at least 20 characters, the partial text is kept and
            // processing carries on. With fewer than 20 characters it aborts with an exception.
            if (sb.length() < 20) {
                throw new Exception();
            }
        }
        try {
            body = sb.toString();
        } catch (Exception e) {
            body = null;
        }
        // An empty body throws, and request turns that into false.
        if (body == null || body.length() < 1) {
            LogUtils.w(TAG, "empty response occur. API:\n"
                    + url.getPath());
            throw new Exception();
        }

        JSONObject json = parseJson(body);  // body


        // Success means code 0 or 41, or a status of "success" in any letter case; code defaults
        // to -1 when it is missing. Anything else returns false without calling onSuccess.
        String status = JsonHelper.getJsonString(json, "status");
        int code = JsonHelper.getJsonInt(json, "code", -1);
        String reason = JsonHelper.getJsonString(json, "reason");
        // check status code
        if (code == 0 || status.equalsIgnoreCase("success")
                || code == 41) {
            onSuccess(json);
            return true;
        }

        return false;
    }

    private JSONObject parseJson(String body) throws ApiStatusException {
        LogUtils.v(TAG, "task finished");
        try {
            // Keeps the text from the first "{" to the last "}", so a wrapped reply like
            // cb({"code":0}) yields {"code":0}. With no "{", the index is -1, substring throws,
            // and a PARSE_ERROR ApiStatusException follows.
            body = body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1);

            try {
                return NBSJSONObjectInstrumentation.init(body);
            } catch (JSONException e) {
                throw e;
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new ApiStatusException(ErrorCodes.PARSE_ERROR);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ApiStatusException(ErrorCodes.PARSE_ERROR);
        }
    }

    /**
     * Text tasks never reach this method. A task that sets readAsBinary must override it, or every
     * request fails.
     */
    protected boolean readBinary(InputStream originalInputStream) throws Exception {
        throw new Exception();
    }

    protected abstract void onSuccess(JSONObject json);


}
