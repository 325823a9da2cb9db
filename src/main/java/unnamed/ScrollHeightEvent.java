/*
 * Immutable event that pairs a feed item's id with the height it scrolled to. Both values are
 * fixed in the constructor and only read afterwards.
 */
package unnamed;

import com.wellatro.news.event.IBaseEvent;

/**
 * The height an item of the feed scrolled to, by item id.
 */
public class ScrollHeightEvent implements IBaseEvent {
    private final String id;
    private final int height;

    public ScrollHeightEvent(String id, int height) {
        this.id = id;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public int getHeight() {
        return height;
    }
}
