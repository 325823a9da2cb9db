/*
 * Parses a market chart card from JSON on top of the common NewsItem fields and tags it with type
 * 18.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A market chart card; heightRatio sizes its picture (0 keeps the default).
 */
public class StockMarketItem extends NewsItem implements Serializable {
    public String marketCode;
    public float heightRatio;

    {
        // Set in an instance initializer, so every instance, including those built by fromJson,
        // carries type 18 before any parsing.
        type = 18;
    }

    /** The market (market_code) of the stock id, or the chart's page (url) and its height (height_ratio). */
    public static StockMarketItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        StockMarketItem item = NewsItem.parseCommon(new StockMarketItem(), json);
        item.marketCode = json.optString("market_code");
        // A missing height_ratio gives 0, while a missing market_code gives an empty string from
        // optString.
        item.heightRatio = (float) json.optDouble("height_ratio", 0);
        return item;
    }
}
