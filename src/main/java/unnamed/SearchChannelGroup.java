/*
 * Parses a group of channels shown in search, with a description, a search bar flag and a hint
 * text. Channel entries are kept raw in itemsJson and parsed one by one in parseItem.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchChannelGroup extends CountedNewsItem<BookCategory> implements Serializable {

  public SearchChannelGroup() {
    this.type = 9;
  }

  public static SearchChannelGroup fromJson(JSONObject json) {
    if (json == null) return null;
    final SearchChannelGroup group = new SearchChannelGroup();
    group.items = new ArrayList<BookCategory>();
    parseInto(group, json);
    group.description = json.optString("description", "");
    group.showSearchBar = json.optBoolean("show_search_bar", false);
    // The hint is read from "show_search_hint" and is "" when absent.
    group.searchHint = json.optString("show_search_hint");
    group.itemsJson = json.optJSONArray("channels");
    return group;
  }

  @Override
  public void parseItem(NewsItem insertInto, int index) {
    try {
      BookCategory item = BookCategory.fromJson(itemsJson.getJSONObject(index));
      if (item != null) {
        items.add(item);
      }
    } catch (Exception e) {
    }
  }

  @Override
  public boolean hasItems() { return size() > 0; }

  public String description = null;
  public boolean showSearchBar = false;
  public String searchHint = null;
}
