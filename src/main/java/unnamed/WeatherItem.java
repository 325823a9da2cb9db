/*
 * A small weather item whose fromJson fills the common fields through NewsItem.parseCommon, then
 * temperature and air quality.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The small weather line: temperature and air quality.
 */
public class WeatherItem extends NewsItem implements Serializable {
    public String temperature;
    public String airQuality;

    {
        // Every instance carries type 65 from this initializer before any constructor body runs.
        type = 65;
    }

    /** The line's icon (image), temperature, air quality (air_quality) and the forecast's page (url). */
    public static WeatherItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        WeatherItem item = NewsItem.parseCommon(new WeatherItem(), json);
        // optString gives an empty string, not null, when a key is missing.
        item.temperature = json.optString("temperature");
        item.airQuality = json.optString("air_quality");
        return item;
    }
}
