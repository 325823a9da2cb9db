/*
 * Connects the tag source to the tag view. The constructor registers itself with the view, and
 * start subscribes an observer whose result, or null on error, goes to the view's showTags.
 */
package unnamed;

import java.util.List;

public class TagsPresenter implements TagsContract.Presenter {

    FavoriteManager tagSource;
    TagsContract.View2 view;

    public TagsPresenter(FavoriteManager tagSource, TagsContract.View2 view) {
        this.tagSource = tagSource;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        loadTags();
    }

    public void loadTags() {
        tagSource.setObserver(new FavoriteService.Observer() {
            @Override
            public void onLoaded(List<TagItem> favoriteItems) {
                view.showTags(favoriteItems);
            }

            @Override
            public void onError() {
                view.showTags(null);
            }
        });
    }

}
