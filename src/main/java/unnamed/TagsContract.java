/*
 * Declares the tag view, which shows a loaded tag list, and its presenter.
 */
package unnamed;

import java.util.List;

public interface TagsContract {

    interface View2 extends BaseView<Presenter> {
        void showTags(List<TagItem> favoriteItems);
    }

    interface Presenter extends BasePresenter {
    }
}
