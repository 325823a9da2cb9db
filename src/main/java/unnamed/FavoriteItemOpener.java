/*
 * Opens a favorite item through NavigationHelper, using the activity of the view it was
 * constructed with as the navigation context.
 */
package unnamed;

public class FavoriteItemOpener extends FeedRefresher {

    private FavoriteContract.Presenter presenter;
    private FavoriteContract.View2 view;

    public FavoriteItemOpener(FavoriteContract.Presenter presenter, FavoriteContract.View2 view) {
        this.presenter = presenter;
        this.view = view;
    }

    public void openItem(FavoriteItem item) {
        // This cast only works when the view is a FavoritesByGroupFragment.
        FavoritesByGroupFragment fragment = (FavoritesByGroupFragment) view;
        NavigationHelper.openItem(item, fragment.getActivity());
    }

}
