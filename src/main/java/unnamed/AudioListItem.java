/*
 * Audio list card (type 62) that holds exactly three audio items. fromJson keeps the raw documents
 * array, and each parseItem call turns one entry into an AudioItem2 until three are held; the card
 * then takes the first item's id and extId.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioListItem extends CountedNewsItem<AudioItem2> implements Serializable{
    private AudioListItem() {
        type = 62;

    }

    public static AudioListItem fromJson(JSONObject json) {
        if(json == null) {
            return null;
        }

        AudioListItem item = new AudioListItem();
        NewsItem.parseCommon(item, json);
        item.items = new ArrayList<>();
        item.itemsJson = json.optJSONArray("documents");

        return item;
    }

    @Override
    public void parseItem(NewsItem item, int index) {
        // Entries after the third parsed one are ignored.
        if(getCount() == 3)
            return;

        try {
            JSONObject json = itemsJson.getJSONObject(index);
            AudioItem2 newsItem = AudioItem2.fromJson(json);
            if (newsItem != null) {
                items.add(newsItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (getCount() == 1) { // take over the first item's ids
            extId = items.get(0).extId;
            id = items.get(0).id;
        }
    }

    @Override
    public boolean isValid() {
        return getCount() == 3;
    }
}
