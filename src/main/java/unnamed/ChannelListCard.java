/*
 * Card of type 1 that lists channels as BookCategory items. fromJson reads the list header through
 * parseList and keeps the raw channels array for later parseItem calls. It also reads the display
 * style (default tab), the explore flag and reason, and the card extras. The card is always valid,
 * even with no channels.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListCard extends CountedNewsItem<BookCategory> implements Serializable {
    public boolean showExplore;
    public String showExploreReason;
    public String displayStyle;

    {
        type = 1;
    }

    public static ChannelListCard fromJson(JSONObject json) {
        if (json == null)
            return null;
        ChannelListCard card = new ChannelListCard();
        CountedNewsItem.parseList(card, json);
        card.items = new ArrayList<>();
        card.itemsJson = json.optJSONArray("channels");
        card.displayStyle = json.optString("displayStyle", "tab");
        card.showExplore = JsonHelper.getJsonBoolean(json, "show_explore", false);
        card.showExploreReason = JsonHelper.getJsonString(json, "show_explore_reason");
        CardExtras.parse(card, json);
        // Only for the channellist_actor_navigation card, an empty header displayName falls back
        // to the header name.
        if (card.id.equals("channellist_actor_navigation") && TextUtils.isEmpty(card.headerInfo.displayName) && !TextUtils.isEmpty(card.headerInfo.name)) {
            card.headerInfo.displayName = card.headerInfo.name;
        }
        return card;

    }


    @Override
    public void parseItem(NewsItem item, int index) {

        try {
            BookCategory bookCategory = BookCategory.fromJson(itemsJson
                    .getJSONObject(index));
            if (bookCategory != null) {
                items.add(bookCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isValid() {
        return true;
    }


}
