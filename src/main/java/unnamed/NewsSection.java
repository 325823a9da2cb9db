/*
 * Parses the stock-market card document. The common fields come from NewsItem.parseCommon, then
 * each object of the "items" array becomes a NewsItem3. The same array is published as items,
 * indices and indexItems, and the news and more links are read. rankStocks, newsTitles,
 * entranceUrl, updateDesc and reportMeta are not set here.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stock market card: the main indices, the ranked stocks and the latest market news titles.
 */
public class NewsSection extends ArticleItem2 implements Serializable {
    public NewsItem3[] items;
    public NewsItem3[] indices;
    public NewsItem3[] indexItems;
    public String[] rankStocks;
    public List<String> newsTitles = new ArrayList<String>();
    public String newsUrl;
    public String moreUrl;
    public String entranceUrl;
    public String updateDesc;
    public String reportMeta;

    /** A "stockindex" document: the card shows "items" under each of its three names. */
    public static NewsSection fromJson(JSONObject json) {
        NewsSection section = NewsItem.parseCommon(new NewsSection(), json);
        // The type is set after parseCommon, so 15 overrides any type that call may have read.
        section.type = 15;
        JSONArray array = json.optJSONArray("items");
        // A missing "items" array gives an empty array rather than null, so the loop does not run
        // and callers see length 0.
        section.items = new NewsItem3[array == null ? 0 : array.length()];
        for (int i = 0; i < section.items.length; i++) {
            JSONObject stock = array.optJSONObject(i);
            NewsItem3 item = new NewsItem3();
            item.id = stock.optString("id");
            item.name = stock.optString("name");
            item.code = stock.optString("code");
            item.type = stock.optString("type");
            item.link = stock.optString("link");
            item.rate = stock.optString("rate");
            item.change = stock.optString("change");
            item.channelId = stock.optString("channel_id");
            item.logMeta = stock.optString("meta");
            section.items[i] = item;
        }
        // indices and indexItems are the same array object as items, not copies; changing an
        // element through one changes it in all three.
        section.indices = section.items;
        section.indexItems = section.items;
        // The null fallback makes a missing key give null instead of an empty string.
        section.newsUrl = json.optString("news_url", null);
        section.moreUrl = json.optString("more_url", null);
        return section;
    }
}
