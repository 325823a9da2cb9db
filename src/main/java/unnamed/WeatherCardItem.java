/*
 * A card item built from JSON by fromJson, which fills the common fields through
 * NewsItem.parseCommon and then today's values and the parallel forecast arrays.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Today's weather with the next days; pm25 is -1 when unknown.
 */
public class WeatherCardItem extends NewsItem implements Serializable {
    public String iconUrl;
    public String backgroundUrl;
    public String temperature;
    public String phenomena;
    public int pm25 = -1;
    public String airQuality;
    public int maxTemperature;
    public int minTemperature;
    public String detailUrl;
    /**
     * The four day arrays are parallel: index i of each describes the same forecast day, and all
     * four always share one length. Starting them empty keeps them non-null for items not built by
     * fromJson.
     */
    public String[] dayNames = new String[0];
    public String[] dayIconUrls = new String[0];
    public int[] dayMaxTemperatures = new int[0];
    public int[] dayMinTemperatures = new int[0];

    {
        // The initializer runs for every constructor, so each instance already carries type 35
        // when parseCommon receives it.
        type = 35;
    }

    /**
     * Today (icon, background, temperature, phenomena, pm25, air_quality, max/min_temperature),
     * its page (detail_url) and the next days (forecast: day, icon, max, min).
     */
    public static WeatherCardItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        WeatherCardItem item = NewsItem.parseCommon(new WeatherCardItem(), json);
        item.iconUrl = json.optString("icon");
        item.backgroundUrl = json.optString("background");
        item.temperature = json.optString("temperature");
        item.phenomena = json.optString("phenomena");
        // optInt with a default of -1 keeps the unknown marker when pm25 is absent or not a
        // number; the other ints fall back to 0.
        item.pm25 = json.optInt("pm25", -1);
        item.airQuality = json.optString("air_quality");
        item.maxTemperature = json.optInt("max_temperature");
        item.minTemperature = json.optInt("min_temperature");
        item.detailUrl = json.optString("detail_url");
        JSONArray days = json.optJSONArray("forecast");
        // A missing forecast array gives n = 0, four empty arrays and no loop pass; a forecast of
        // three days gives arrays of length 3, filled at indexes 0 to 2.
        int n = days == null ? 0 : days.length();
        item.dayNames = new String[n];
        item.dayIconUrls = new String[n];
        item.dayMaxTemperatures = new int[n];
        item.dayMinTemperatures = new int[n];
        for (int i = 0; i < n; i++) {
            JSONObject day = days.optJSONObject(i);
            item.dayNames[i] = day.optString("day");
            item.dayIconUrls[i] = day.optString("icon");
            item.dayMaxTemperatures[i] = day.optInt("max");
            item.dayMinTemperatures[i] = day.optInt("min");
        }
        return item;
    }
}
