/*
 * A read-only view of what a toolbar provider keeps: the bound content, where it came from, and
 * the view type passed to reports.
 */
package unnamed;

/**
 * What the provider keeps about the bound item: the item, its source id and a view type passed to
 * reports.
 */
public interface BoundToolbarItem {
    ContentItem getItem();

    String getFromId();

    int getViewType();
}
