/*
 * Card of type 109 built from a header block (cardDisplayInfo: name, icon, name color, action)
 * plus the url, text as title, location, date and first image of the top-level object.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardInfoCard extends NewsItem implements Serializable{

    {
        type = 109;
    }

    public String headerName, headerIcon, headerNameColor, action, location;

    public static CardInfoCard fromJson(JSONObject jObj){
        if(jObj==null)
            return null;
        CardInfoCard cardInfoCard = new CardInfoCard();
        parseCommon(cardInfoCard, jObj);
        JSONObject cardDisplayInfo = jObj.optJSONObject("cardDisplayInfo");
        // A missing header block is replaced by an empty object, so the four header fields become
        // empty strings instead of null.
        if(cardDisplayInfo==null)
            cardDisplayInfo = new JSONObject();
        cardInfoCard.headerName = cardDisplayInfo.optString("headerName");
        cardInfoCard.headerIcon = cardDisplayInfo.optString("headerIcon");
        cardInfoCard.headerNameColor = cardDisplayInfo.optString("headerNameColor");
        cardInfoCard.action = cardDisplayInfo.optString("action");

        cardInfoCard.targetUrl = jObj.optString("url");
        cardInfoCard.title = jObj.optString("text");
        cardInfoCard.location = jObj.optString("location");
        cardInfoCard.date = jObj.optString("date");
        try {
            // A missing or empty images array throws and leaves imageUrl null.
            cardInfoCard.imageUrl = jObj.getJSONArray("images").getString(0);
        } catch (JSONException e) {
            cardInfoCard.imageUrl = null;
        }

        return cardInfoCard;
    }


}
