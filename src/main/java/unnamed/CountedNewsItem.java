/*
 * A generic list card. parseList reads the card's own fields, and parseItems walks the raw array,
 * passing parseItem each entry's index together with a NewsItem pre-filled from that entry. The
 * base parseItem keeps nothing, so in this class items stays empty and isValid is false.
 * Subclasses choose T and fill items.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A card that holds a list of items (channels, documents, matches...). fromJson keeps the raw
 * array in itemsJson; parseItems then hands each entry to parseItem, which decides what to keep.
 */
public class CountedNewsItem<T> extends NewsItem implements Serializable {

    public ArrayList<T> items;
    /**
     * transient, so the raw array is dropped on serialization, and parseItems after
     * deserialization returns at once.
     */
    public transient JSONArray itemsJson;
    /** The first entry of a list whose layout shows it apart. */
    public NewsItem headerItem;
    public String moduleName;

    /** Parses every entry of itemsJson; each entry arrives as a card with the common fields. */
    public void parseItems() {
        if (itemsJson == null) {
            return;
        }
        if (items == null) {
            // Items are appended and never cleared, so a second call adds a second copy of every
            // entry.
            items = new ArrayList<T>();
        }
        for (int i = 0; i < itemsJson.length(); i++) {
            JSONObject json = itemsJson.optJSONObject(i);
            // A non-object entry still reaches parseItem as an empty NewsItem, which keeps the
            // indexes in step with itemsJson.
            NewsItem item = json == null ? new NewsItem() : NewsItem.parseCommon(new NewsItem(), json);
            parseItem(item, i);
        }
    }

    /** Subclasses read entry index of itemsJson and add what they keep to items. */
    public void parseItem(NewsItem item, int index) {
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public int getCount() {
        // A null items list counts as 0. count, size, hasItems and isValid all go through here.
        return items == null ? 0 : items.size();
    }

    public int count() {
        return getCount();
    }

    public int size() {
        return getCount();
    }

    public boolean hasItems() {
        return getCount() > 0;
    }

    @Override
    public boolean isValid() {
        return getCount() > 0;
    }

    public static <T extends CountedNewsItem<?>> T parseList(T item, JSONObject json) {
        // A null item or json returns item untouched. module_name and from_id become null when
        // they are absent.
        if (item == null || json == null) {
            return item;
        }
        NewsItem.parseCommon(item, json);
        item.moduleName = json.optString("module_name", null);
        item.itemFromId = json.optString("from_id", null);
        return item;
    }

    public static <T extends CountedNewsItem<?>> T parseCountedFields(T item, JSONObject json) {
        return parseList(item, json);
    }
}
