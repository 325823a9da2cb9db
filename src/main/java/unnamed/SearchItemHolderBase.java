/*
 * Base class for search result holders. It keeps the binding and TagSearchHandler and passes the
 * binding's root view to the view holder.
 */
package unnamed;

public class SearchItemHolderBase extends PlaceHolderViewHolder {

    private DataBinding holder;
    private TagSearchHandler actions;

    public SearchItemHolderBase(DataBinding holder, TagSearchHandler actions) {
        super(holder.getRoot());
        this.holder = holder;
        this.actions = actions;
    }
}
