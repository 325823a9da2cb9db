/*
 * fromJson reads only the card header and keeps the raw documents array. The songs become
 * MusicCardData later, one per parseItem call, and each lands in both items and musicItems, so the
 * two lists stay in the same order.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A music card (type 38): its songs are shown one row each.
 */
public class MusicCard extends CountedNewsItem<NewsItem> implements Serializable {
    public ArrayList<MusicCardData> musicItems = new ArrayList<MusicCardData>();

    {
        type = 38;
    }

    /** The card's header and its songs (documents: title, album, image, url). */
    public static MusicCard fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MusicCard card = NewsItem.parseCommon(new MusicCard(), json);
        // items starts empty so parseItem can append; optJSONArray gives null when documents is
        // absent.
        card.items = new ArrayList<NewsItem>();
        card.itemsJson = json.optJSONArray("documents");
        return card;
    }

    @Override
    public void parseItem(NewsItem item, int index) {
        // Each call appends, so calling it twice for one index adds the song twice to both lists.
        MusicCardData song = NewsItem.parseCommon(new MusicCardData(), itemsJson.optJSONObject(index));
        song.album = itemsJson.optJSONObject(index).optString("album");
        items.add(song);
        musicItems.add(song);
    }
}
