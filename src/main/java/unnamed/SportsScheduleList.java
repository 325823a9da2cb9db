/*
 * Holds a sports schedule. fromJson keeps the raw "matches" array and a landing url, and parseItem
 * turns each entry into a SportsMatch whose share link is built from that url.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class SportsScheduleList extends CountedNewsItem<SportsMatch> implements Serializable {
  public static SportsScheduleList fromJson(JSONObject json) {
    if (json == null) return null;
    final SportsScheduleList sportsScheduleList = new SportsScheduleList();
    sportsScheduleList.landingUrl = json.optString("landing_url");
    // An empty or missing "landing_url" is replaced by a built-in fallback address, so
    // buildShareUrl always gets a non-empty base.
    if (TextUtils.isEmpty(sportsScheduleList.landingUrl)) {
      sportsScheduleList.landingUrl = "http://m.portal.example/client/sports"; // Fallback url
    }
    parseInto(sportsScheduleList, json);
    sportsScheduleList.items = new ArrayList<SportsMatch>();
    sportsScheduleList.itemsJson = json.optJSONArray("matches");
    return sportsScheduleList;
  }

  public SportsScheduleList() {
      this.type = 33;
  }

  @Override
  public void parseItem(NewsItem insertInto, int index) {
    try {
      SportsMatch item = SportsMatch.fromJson(itemsJson.getJSONObject(index));
      if (item != null) {
        item.buildShareUrl(landingUrl);
        items.add(item);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean hasItems() { return size() > 0; }

  public String landingUrl;
}
