/*
 * Holds report parameters for a document. They are built either from a JSON object, read from its
 * payload object when one is present, or from a string map. The two sources use different keys for
 * the document id.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 存储上报的参数
 */
public class ReportParams implements Serializable {
    /**
     * 文档ID
     */
    public String docId = null;
    /**
     * 页面类型
     */
    public String pageType = null;
    /**
     * 日志
     */
    public String log = null;
    /**
     * 页面id
     */
    public String pid = null;
    /**
     * 资源类型
     */
    public String resourceType = null;
    /**
     * The document whose push list the document was opened from
     */
    public String sourceDocId = null;

    /**
     * Returns null for null input. Because optString gives an empty string for a missing key, the
     * fields set here are never null, unlike in fromMap.
     */
    public static ReportParams fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ReportParams params = new ReportParams();
        // When a payload object is present, every key is read from it and the outer object is
        // ignored.
        JSONObject payload = json.optJSONObject("payload");
        if (payload != null) {
            json = payload;
        }
        params.docId = json.optString("rid");
        String rstype = json.optString("rtype");
        params.pageType = json.optString("PT");
        params.log = json.optString("log");
        params.pid = json.optString("PID");
        String resourceType = json.optString("rstype");
        // An explicit rstype wins. Otherwise rtype decides: {"rtype":"url"} gives normal, and a
        // missing or different rtype gives h5.
        if (TextUtils.isEmpty(resourceType)) {
            if (rstype.equals("url")) {
                params.resourceType = "normal";
            } else {
                params.resourceType = "h5";
            }
        } else {
            params.resourceType = resourceType;
        }
        return params;
    }

    /**
     * Missing keys leave fields null. sourceDocId is set neither here nor in fromJson.
     */
    public static ReportParams fromMap(Map<String, String> reportParams) {
        ReportParams params = new ReportParams();
        params.docId = reportParams.get("docid");
        params.resourceType = reportParams.get("rstype");
        params.log = reportParams.get("log");
        params.pid = reportParams.get("PID");
        params.pageType = reportParams.get("PT");
        return params;
    }
}
