/*
 * Reads the screen size in pixels once, at construction, and writes it together with build
 * constants into a flat JSON object text. The size stays fixed after creation, while the build
 * fields are read again on each toJsonString call.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device as the splash ad request describes it in its body: platform, maker, model, system
 * version and screen size.
 */
public class DeviceInfo {
    private final int screenWidth;
    private final int screenHeight;

    public DeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            // The keys are fixed strings, so renaming one changes the JSON text produced.
            json.put("platform", "android");
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("width", screenWidth);
            json.put("height", screenHeight);
        } catch (JSONException e) {
            // only string and int values
        }
        return json.toString();
    }
}
