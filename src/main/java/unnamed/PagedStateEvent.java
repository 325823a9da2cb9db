/*
 * Carries, for an identified target, a visible flag, an expanded flag, a page number and a total,
 * all fixed at construction and read through getters. Values are stored as given without checks,
 * so page is not kept within total.
 */
package unnamed;

public class PagedStateEvent extends IdentifiedEvent {
    private boolean visible = false;
    private boolean expanded = false;
    private int page = 0;
    private int total = 0;

    public PagedStateEvent(String identifier, boolean visible, boolean expanded, int page, int total) {
        super(identifier);
        this.expanded = expanded;
        this.visible = visible;
        this.page = page;
        this.total = total;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }
}
