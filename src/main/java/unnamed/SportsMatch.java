/*
 * Parses one sports match and builds its share link. fromJson returns a match only when its status
 * is known and its display and team fields are all present; otherwise it returns null.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class SportsMatch extends NewsItem implements Serializable {
  /**
   * These are the accepted values of status. Any other value makes fromJson return null.
   */
  public static int STATUS_NOT_STARTED = 0;
  public static int STATUS_LIVE = 1;
  public static int STATUS_FINISHED = 2;

  public static int LIVE_TYPE_TEXT = 1;
  public static int LIVE_TYPE_VIDEO = 2;

  /**
   * Appends the id, plus the date when present, as query parameters to the given url. Example: a
   * landing url "L" with id "7" and date "d" gives "L?f=android&id=7&date=d".
   */
  public void buildShareUrl(String landingUrl) {
    shareUrl = landingUrl + "?f=android&id=" + id;
    if (!TextUtils.isEmpty(date)) {
      shareUrl += "&date=";
      shareUrl += date;
    }
  }

  /**
   * json must not be null. A missing status reads as 0, which equals STATUS_NOT_STARTED and so
   * passes the first check.
   */
  public static SportsMatch fromJson(JSONObject json) {
    SportsMatch sportsMatch = new SportsMatch();
    sportsMatch.id = json.optString("id");
    sportsMatch.date = json.optString("date");
    sportsMatch.status = json.optInt("status");

    if (sportsMatch.status != STATUS_NOT_STARTED &&
        sportsMatch.status != STATUS_LIVE &&
        sportsMatch.status != STATUS_FINISHED) {
      sportsMatch = null;
    } else {
      sportsMatch.displayStatus = json.optString("display_status");
      sportsMatch.displayName = json.optString("display_name");
      String hostScore = json.optString("host_score");
      // An empty score becomes defaultCount, which is 0. A non-numeric score makes Integer.valueOf
      // throw NumberFormatException, which the caller has to handle.
      sportsMatch.hostScore = TextUtils.isEmpty(hostScore) ? defaultCount : Integer.valueOf(hostScore);
      String guestScore = json.optString("guest_score");
      sportsMatch.guestScore = TextUtils.isEmpty(guestScore) ? defaultCount : Integer.valueOf(guestScore);
      sportsMatch.hostName = json.optString("host_name");
      sportsMatch.hostLogo = json.optString("host_logo");
      sportsMatch.guestName = json.optString("guest_name");
      sportsMatch.guestLogo = json.optString("guest_logo");
      // Any empty display, team or id field rejects the match. id is read before status but is
      // only checked here.
      if (TextUtils.isEmpty(sportsMatch.displayStatus) ||
          TextUtils.isEmpty(sportsMatch.displayName) ||
          TextUtils.isEmpty(sportsMatch.hostName) ||
          TextUtils.isEmpty(sportsMatch.hostLogo) ||
          TextUtils.isEmpty(sportsMatch.guestName) ||
          TextUtils.isEmpty(sportsMatch.guestLogo) ||
          TextUtils.isEmpty(sportsMatch.id)) {
        sportsMatch = null;
      } else {
        sportsMatch.impId = json.optString("impid");
        sportsMatch.meta = json.optString("meta");
        sportsMatch.pageId = json.optString("pageid");
        sportsMatch.docId = json.optString("docid");
        // A live_type of 1 or 2 picks a fixed text label. Any other value, or no value, gives "".
        int liveType = json.optInt("live_type");
        if (liveType == LIVE_TYPE_TEXT) {
          sportsMatch.liveTypeLabel = "图文";
        } else if (liveType == LIVE_TYPE_VIDEO) {
          sportsMatch.liveTypeLabel = "视频";
        } else {
          sportsMatch.liveTypeLabel = "";
        }
      }
    }
    return sportsMatch;
  }

  /**
   * The score used when the JSON gives none.
   */
  private static int defaultCount = 0;

  public String id;
  public String date;
  public String docId;
  public String shareUrl;
  public String displayStatus;
  public String displayName;
  public int hostScore;
  public int guestScore;
  public String hostName;
  public String hostLogo;
  public String guestName;
  public String guestLogo;
  public int status = 0;
  public String liveTypeLabel;
}
