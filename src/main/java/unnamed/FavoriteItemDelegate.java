/*
 * Passes each handled item straight to the ItemClickListener given at construction.
 */
package unnamed;

public class FavoriteItemDelegate extends FeedRefresher {

    ItemClickListener callback;

    public FavoriteItemDelegate(ItemClickListener callback) {
        this.callback = callback;
    }

    public void handleItem(FavoriteItem item) {
        callback.onItemClick(item);
    }

}
