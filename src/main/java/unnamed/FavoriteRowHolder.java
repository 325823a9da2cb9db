/*
 * Holds a grouped normal-news row. The binding gets the FavoriteItemOpener as its presenter, and
 * bind sets the item and applies the bindings immediately.
 */
package unnamed;

public class FavoriteRowHolder extends ItemHolderBase {

    FavoritesByGroupNormalNewsBinding rowView;

    public FavoriteRowHolder(FavoritesByGroupNormalNewsBinding itemView, FavoriteItemOpener listener) {
        super(itemView, listener);
        rowView = itemView;
        rowView.setPresenter(listener);
    }

    public void bind(FavoriteItem item) {
        rowView.setItem(item);
        rowView.executeBindings();
    }
}
