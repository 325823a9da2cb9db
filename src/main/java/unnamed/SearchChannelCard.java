/*
 * Search result card of type 14 that lists channels as BookCategory items. fromJson keeps the raw
 * channels array and the collapsible flag. Each parseItem call adds at most one channel, and the
 * card is valid only with at least two kept channels.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class SearchChannelCard extends CountedNewsItem<BookCategory> implements Serializable {
    {
        type = 14;
    }

    public boolean hasCategory = false;
    public boolean expanded = false;
    /** A long list shows three channels and a footer until expanded. */
    public boolean collapsible = false;

    public static SearchChannelCard fromJson(JSONObject json){
        if(json == null)
            return null;
        SearchChannelCard card = new SearchChannelCard();
        CountedNewsItem.parseList(card, json);
        card.itemsJson = json.optJSONArray("channels");
        card.items = new ArrayList<>();
        card.collapsible = json.optBoolean("collapsible");
        return card;
    }

    @Override
    public void parseItem(NewsItem item, int index) {
        // Any exception, including one from a malformed entry, silently skips that channel.
        try {
            BookCategory bookCategory = BookCategory.fromJson(itemsJson.getJSONObject(index));
            if(bookCategory != null){
                // Channels of type media, in any letter case, or with an id starting with m are
                // dropped.
                if("media".equalsIgnoreCase(bookCategory.type) || (!TextUtils.isEmpty(bookCategory.id) && bookCategory.id.startsWith("m")) )
                {//目前先去掉媒体
                } else {
                    // ctype is taken from the item passed in, not from the channel entry.
                    bookCategory.ctype = item.ctype;
                    items.add(bookCategory);
                    if(bookCategory.category != null){
                        hasCategory = true;
                    }
                }
            }
        } catch (Exception e){

        }
    }

    @Override
    public boolean isValid() {
        return getCount() > 1;
    }

}
