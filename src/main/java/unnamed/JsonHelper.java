/*
 * Wraps org.json reads and writes so that most failures are caught instead of thrown. The getters
 * return a default when the object is null, the key is absent or the value cannot be converted.
 * The putters swallow exceptions and leave the object without the key. toStringArray goes the
 * other way, turning a JSONArray into a compact String array with no empty entries.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class JsonHelper {
    private static final String TAG = JsonHelper.class.getSimpleName();

    /**
     * Shared empty result for toStringArray, so null or empty input allocates nothing.
     */
    private static String[] EMPTY_STRINGS = new String[0];

    public static String getJsonString(JSONObject jsonObject, String key) {
        String value = null;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                // Reached only when the object is non-null and has the key; a conversion failure
                // is logged and null is returned.
                value = jsonObject.getString(key);
            } catch (JSONException e) {
                LogUtils.v(TAG, "parse json field " + key + " failed");
            }
        }
        return value;
    }

    public static int getJsonInt(JSONObject jsonObject, String key, int defaultValue) {
        int value = defaultValue;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                // org.json can coerce a numeric string such as "12" to 12; a value it cannot
                // convert leaves defaultValue in place.
                value = jsonObject.getInt(key);
            } catch (JSONException e) {
                LogUtils.v(TAG, "parse json field " + key + " failed");
            }
        }
        return value;
    }

    public static boolean getJsonBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        boolean value = defaultValue;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                value = jsonObject.getBoolean(key);
            } catch (JSONException e) {
                LogUtils.v(TAG, "parse json field " + key + " failed");
            }
        }
        return value;
    }

    public static long getJsonLong(JSONObject jsonObject, String key, long defaultValue) {
        long value = defaultValue;
        if (jsonObject != null && jsonObject.has(key)) {
            try {
                value = jsonObject.getLong(key);
            } catch (JSONException e) {
                LogUtils.v(TAG, "parse json field " + key + " failed");
            }
        }
        return value;
    }

    public static void putJsonString(JSONObject jsonObject, String key, String value) {
        // Null and empty strings are skipped, so the key is neither added nor overwritten with an
        // empty value.
        if (!TextUtils.isEmpty(value)) {
            try {
                jsonObject.put(key, value);
            } catch (Exception e) {

            }
        }
    }

    public static void putJsonInt(JSONObject jsonObject, String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {

        }
    }

    public static void putJsonLong(JSONObject jsonObject, String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {

        }
    }

    public static void putJsonFloat(JSONObject jsonObject, String key, float value) {
        // The float is widened to double before it is stored.
        double json_value = value;
        try {
            jsonObject.put(key, json_value);
        } catch (Exception e) {

        }
    }

    public static void putJsonDouble(JSONObject jsonObject, String key, double value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {

        }
    }

    public static void putJsonBoolean(JSONObject jsonObject, String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {

        }
    }

    public static void putJsonStringArray(JSONObject jsonObject, String key, String[] value) {
        try {
            JSONArray array = new JSONArray();
            // Null and empty entries are left out. A null array throws inside the try, so the key
            // is not set at all.
            for (String entry : value) {
                if (!TextUtils.isEmpty(entry)) {
                    array.put(entry);
                }
            }
            jsonObject.put(key, array);
        } catch (Exception e) {

        }
    }

    public static JSONObject putJsonArray(JSONObject jsonObject, String key, JSONArray array) {
        JSONObject result = null;
        try {
            // putOpt does nothing when the key or the array is null and still returns the object;
            // null comes back only when the put fails with JSONException.
            result = jsonObject.putOpt(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String[] toStringArray(JSONArray array) {
        String[] out_array = EMPTY_STRINGS;
        if (array != null && array.length() > 0) {
            String[] temp_strings = new String[array.length()];
            int index = 0;
            for (int i = 0; i < array.length(); i++) {
                String tmp = array.optString(i);
                // Elements that read as empty are dropped, and the rest are packed to the front of
                // the temporary array.
                if (!TextUtils.isEmpty(tmp)) {
                    temp_strings[index++] = tmp;
                }
            }

            // Shrink to fit.
            if (index < array.length()) {
                out_array = new String[index];
                System.arraycopy(temp_strings, 0, out_array, 0, index);
            } else {
                out_array = temp_strings;
            }
        }
        return out_array;
    }
}
