/*
 * Holds finished sports matches. fromJson keeps the raw "matches" array, and parseItem turns one
 * entry at a time into a SportsMatch.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class FinishedMatchList extends CountedNewsItem<SportsMatch> implements Serializable {

  public static FinishedMatchList fromJson(JSONObject json) {
    if (json == null) return null;
    FinishedMatchList list = new FinishedMatchList();
    parseInto(list, json);
    list.items = new ArrayList<SportsMatch>();
    list.itemsJson = json.optJSONArray("matches");
    return list;
  }

  public FinishedMatchList() {
    this.type = 76;
  }

  @Override
  public void parseItem(NewsItem insertInto, int index) {
    try {
      SportsMatch item = SportsMatch.fromJson(itemsJson.getJSONObject(index));
      if (item != null) {
        items.add(item);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean hasItems() { return size() == 2; }

  public String subtitle = "";
}
