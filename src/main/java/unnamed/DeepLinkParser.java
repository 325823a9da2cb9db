/*
 * Turns the link's deep_data text into a JSONObject. Empty text and malformed JSON both map to
 * null, so a caller checks a single value.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the deep_data parameter of a link that opened the app from a browser.
 */
public class DeepLinkParser {

    /** The parameter's JSON object, or null when it is empty or not JSON. */
    public static JSONObject parse(String deepData) {
        if (TextUtils.isEmpty(deepData)) {
            return null;
        }
        try {
            return new JSONObject(deepData);
        } catch (JSONException e) {
            return null;
        }
    }
}
