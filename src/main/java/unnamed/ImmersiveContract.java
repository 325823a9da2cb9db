/*
 * Pairs a presenter that owns the mixed item list and handles viewing reports with a view that
 * plays videos and shows list updates.
 */
package unnamed;

import android.view.View;

import java.util.List;

public interface ImmersiveContract {

    interface ImmersivePresenter extends BasePresenter {

        NewsItem getItem(int position);

        void reportEvent(String docId, String clickButton);

        void markViewed(int position);

        boolean isLoaded();

        void reportViewed();

        List<Object> getListItems();
    }

    interface ImmersiveView extends BaseView<ImmersivePresenter> {

        void playVideo(View root, VideoItem video, boolean autoPlay);

        void showVideoController();

        /**
         * The list holds NewsItem entries plus an Integer state marker.
         */
        void updateData(List<Object> items);
    }
}
