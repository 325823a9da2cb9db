/*
 * An event, identified by docId through IdentifiedEvent, that carries a gallery card's
 * thumbnail-strip state: its visibility, its expansion, the current page and the page total, all
 * fixed at construction.
 */
package unnamed;

/**
 * The picture strip of a gallery card changed: shown or not, expanded or not, and the page shown.
 */
public class ThumbChangedEvent extends IdentifiedEvent {
    private final boolean visible;
    private final boolean expanded;
    private final int page;
    private final int total;

    public ThumbChangedEvent(String docId, boolean visible, boolean expanded, int page, int total) {
        super(docId);
        this.visible = visible;
        this.expanded = expanded;
        this.page = page;
        this.total = total;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }
}
