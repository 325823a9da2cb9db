/*
 * Builds a banner card from JSON: the inherited parseInto runs first, then banner details come
 * from the nested "banner" object and navigation columns from the "columns" array.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerCard extends ArticleItem2 implements Serializable {
  /**
   * Returns null only for a null json. A missing "banner" object leaves its fields null, and a
   * missing "columns" array leaves columns empty.
   */
  public static BannerCard fromJson(JSONObject json, boolean limitNumberOfColumns) {
    if (json == null) return null;
    BannerCard card = new BannerCard();
    NewsItem.parseInto(card, json);
    JSONObject banner = json.optJSONObject("banner");
    if (banner != null) {
      card.image = banner.optString("image");
      card.bannerName = banner.optString("name");
      card.cover = banner.optString("cover");
      card.fromId = banner.optString("from_id");
      card.articleTitle = banner.optString("article_title");
      card.bookCount = banner.optString("bookcount");
    }
    JSONArray columnArr = json.optJSONArray("columns");
    if (columnArr != null) {
      int count = columnArr.length();
      if (limitNumberOfColumns) {
        // With the limit on, at most four entries are read. An array of 6 gives count 4, and an
        // array of 3 stays 3.
        count = count <= 4 ? count : 4;
      }
      for (int index = 0; index < count; index++) {
        NavigationItem column = NavigationItem.fromJson(columnArr.optJSONObject(index));
        // Entries that NavigationItem.fromJson turns into null are dropped, so columns can hold
        // fewer than count items.
        if (column != null) {
          card.columns.add(column);
        }
      }
    }
    return card;
  }

  public BannerCard() {
    this.type = 32;
  }

  public String bannerName = null;
  public String cover = null;
  public String fromId = null;
  public String articleTitle = null;
  public String bookCount = null;
  public ArrayList<NavigationItem> columns = new ArrayList<NavigationItem>();
}
