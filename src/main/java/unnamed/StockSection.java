/*
 * Turns an "optional_stock" JSON document into a section card of type 63. The card holds one
 * ChannelInfo2 for each entry of the document's "channels" array, in array order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The optional-stock section of the stock page: the stock channels the server lists for the
 * user's stock group (OptionalStockAdapter drops local ones it no longer lists).
 */
public class StockSection extends NewsItem {
    public List<ChannelInfo2> channels;

    public StockSection() {
        // CardListBuilder's OPTIONAL_STOCK card
        this.type = 63;
    }

    /** An "optional_stock" document: its "channels" are the stock channels of the group. */
    public static StockSection fromJson(JSONObject json) {
        // json must not be null: unlike StockMarketItem.fromJson, there is no null guard before it
        // is used.
        StockSection section = NewsItem.parseCommon(new StockSection(), json);
        // The list is always created, so a missing or non-array "channels" key gives an empty list
        // rather than null.
        section.channels = new ArrayList<ChannelInfo2>();
        JSONArray array = json.optJSONArray("channels");
        for (int i = 0; array != null && i < array.length(); i++) {
            // An entry that is not an object gives null from optJSONObject, and that null is
            // passed as is to ChannelInfo2.fromJson.
            section.channels.add(ChannelInfo2.fromJson(array.optJSONObject(i)));
        }
        return section;
    }
}
