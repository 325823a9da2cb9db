/*
 * Pairs a bound item with its source id; ToolbarDataProvider makes a new one on each bind, rebinds
 * from it after events, and reads its view type, always 108, when reporting.
 */
package unnamed;

public class SimpleToolbarInfo implements BoundToolbarItem {

    private ContentItem item;
    private String fromId;
    private int viewType = 108;

    public SimpleToolbarInfo(ContentItem item, String from) {
        this.item = item;
        this.fromId = from;
    }

    @Override
    public ContentItem getItem() {
        return item;
    }

    @Override
    public String getFromId() {
        return fromId;
    }

    @Override
    public int getViewType() {
        return viewType;
    }
}
