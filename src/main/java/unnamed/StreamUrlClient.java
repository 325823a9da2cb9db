/*
 * Requests streamUrl.json for a scid: request adds common query parameters, signs version, unique
 * id, timestamp and URL path into headers, sends a GET through HttpRequest2 with gzip and
 * 10-second timeouts, and returns the decoded body. Any exception or OutOfMemoryError yields an
 * empty string instead of propagating.
 */
package unnamed;

import android.util.Log;

import com.yixia.utils.TinyEncode;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class StreamUrlClient {
    private static String getBaseUrl() {
        return "http://c.stream-api.example/m/";
    }

    /**
     * The scid is the only caller parameter; the rest are added by addCommonParams.
     */
    public static String requestStreamUrl(String scid, String uniqueId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("scid", scid);
        return request(getBaseUrl() + "streamUrl.json", uniqueId, params);
    }

    private static String request(String url, String uniqueId, HashMap<String, Object> params) {
        return request(url, uniqueId, params, false, false);
    }

    private static String request(String url, String uniqueId, HashMap<String, Object> params, boolean useBackup, boolean addPos) {
        String content = "";
        try {
            // Must run before signing, because the signature reads version and timestamp from the
            // map it fills.
            params = addCommonParams(params, uniqueId);

            Map<String, String> signedParams = signParams(url, uniqueId, params.get("version") + "", params.get("timestamp") + "", null);
            HttpRequest2 req = HttpRequest2.get(url, params, false).headers(signedParams).acceptGzipEncoding().uncompress(true).readTimeout(10000).connectTimeout(10000);
            if (useBackup) {
                req.trustAllCerts();
                req.trustAllHosts();
            }
            content = readResponse(req);
            Log.e("ww_demo","result = " + content);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Caller values for vend, os and version are kept, while unique_id and timestamp are always
     * overwritten; the passed map is changed in place and returned, or a new one if it was null.
     */
    private static HashMap<String, Object> addCommonParams(HashMap<String, Object> param, String uniqueId) {
        long timestamp = System.currentTimeMillis();
        if (param == null)
            param = new HashMap<>();
        if (!param.containsKey("vend")) {
            param.put("vend", "example_vendor");
        }
        if (!param.containsKey("os")) {
            param.put("os", "example_vendor");
        }
        if (!param.containsKey("version")) {
            param.put("version", "1.0");
        }
        param.put("unique_id", uniqueId);
        param.put("timestamp", timestamp);
        return param;
    }

    private static Map<String, String> signParams(String url, String uniqueId, String version, String timestamp, Map<String, String> signedParams) {
        String sig;
        if (signedParams == null)
            signedParams = new HashMap<>();
        // Only the URL path is signed, e.g. the streamUrl.json request signs /m/streamUrl.json,
        // not the host or query.
        sig = TinyEncode.Sign(version, uniqueId, timestamp, URI.create(url).getPath());
        Log.e("ww_demo", "sign=" + sig);
        signedParams.put("sign", sig);
        signedParams.put("appid", "YOUR_APP_ID");
        return signedParams;
    }

    /**
     * If TinyEncode.a gives null, an empty string or the text null in any case, the raw bytes are
     * returned as a string in the platform charset instead.
     */
    private static String readResponse(HttpRequest2 request2) {
        byte[] datas = request2.bytes();
        String content = TinyEncode.a(datas);
        if (content == null || content.length() == 0 || content.equalsIgnoreCase("null"))
            content = new String(datas);
        return content;
    }
}
