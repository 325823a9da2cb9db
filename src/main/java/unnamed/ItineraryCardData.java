/*
 * Parses an itinerary card from JSON and returns it only when the fields needed to show it and act
 * on it are present.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONObject;

public class ItineraryCardData extends NewsItem {

  public ItineraryCardData() {
    this.type = 70;
  }

  public static ItineraryCardData fromJson(JSONObject json) {
    if (json == null) return null;
    final ItineraryCardData itineraryCardData = new ItineraryCardData();
    parseInto(itineraryCardData, json);
    // Display and action fields come from the nested "cardDisplayInfo" object. Without it they
    // stay null, and the check below rejects the card.
    JSONObject itineraryAction = json.optJSONObject("cardDisplayInfo");
    if (itineraryAction != null) {
      itineraryCardData.actionType = itineraryAction.optString("actionType");
      itineraryCardData.action = itineraryAction.optString("action");
      itineraryCardData.headerName = itineraryAction.optString("headerName");
      itineraryCardData.headerImage = itineraryAction.optString("headerImage");
    }
    itineraryCardData.date = json.optString("date");
    itineraryCardData.location = json.optString("location");
    itineraryCardData.text = json.optString("text");
    itineraryCardData.fromId = json.optString("fromid");
    // The card is rejected when actionType, headerName, date, text or headerImage is empty. It is
    // also rejected when a "channel" action has no fromId or a "url" action has no action.
    // Location may be empty. Example: actionType "url" with an empty action returns null.
    if ((TextUtils.equals(itineraryCardData.actionType, "channel") && TextUtils.isEmpty(itineraryCardData.fromId)) ||
        (TextUtils.equals(itineraryCardData.actionType, "url") && TextUtils.isEmpty(itineraryCardData.action)) ||
        TextUtils.isEmpty(itineraryCardData.actionType) ||
        TextUtils.isEmpty(itineraryCardData.headerName) ||
        TextUtils.isEmpty(itineraryCardData.date) ||
        TextUtils.isEmpty(itineraryCardData.text) ||
        TextUtils.isEmpty(itineraryCardData.headerImage)) {
      return null;
    }
    return itineraryCardData;
  }

  public String actionType = null;
  public String action = null;
  public String headerName = null;
  public String headerImage = null;
  public String text = null;
  public String date = null;
  public String location = null;
  public String fromId = null;
}
