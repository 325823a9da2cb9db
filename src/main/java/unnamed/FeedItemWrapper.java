/*
 * Pairs a feed row type code with the item it shows, plus a selected flag that FeedItemBuilder
 * sets on rows following headers, dividers and certain other rows.
 */
package unnamed;

public class FeedItemWrapper {
    public int type = -1;
    public NewsItem item;
    public boolean selected = false;

    public FeedItemWrapper(int type, NewsItem item) {
        this.type = type;
        this.item = item;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
