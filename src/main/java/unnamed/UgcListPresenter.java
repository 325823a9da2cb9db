/*
 * Connects the joke list screen to its UgcModel. The constructor registers on the default
 * EventBus, creates the model, attaches load and delete listeners and starts the first load. Load
 * results go to the view, which hides loading and then shows the list, an empty state or an error.
 * Edit-mode toggles post a LikeEvent, which this presenter receives on the main thread to update
 * the delete button. onDestroy must run to unregister from the bus and release the model.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UgcListPresenter implements UgcListContract {

    private UgcModel model;
    private UgcListView view;
    boolean editMode = false;

    public UgcListPresenter(UgcListView listView) {
        EventBus.getDefault().register(this);
        // The view is assigned before the model loads, so listener callbacks find it set.
        this.view = listView;

        Bundle args = new Bundle();
        // The create result is cast to UgcModel, so the factory must return that type for this
        // argument.
        model = (UgcModel) DataSourceFactory.create(33, args);
        // Both listeners are attached before loadData, so its results reach the view.
        model.setLoadListener(loadListener);
        model.setDeleteListener(deleteListener);

        model.loadData(null, null);
    }

    private UgcLoadListener loadListener = new UgcLoadListener() {

        @Override
        public void onListLoaded(List<UgcItem> jokeCards, boolean fromCache) {
            view.hideLoading();
            view.showUGCList(jokeCards);
        }

        @Override
        public void onNoData(boolean fromCache) {
            view.hideLoading();
            // Results from the cache only hide the loader; the empty and error screens appear only
            // for non-cache results.
            if (!fromCache) {
                view.showNono();
            }
        }

        @Override
        public void onLoadError(boolean fromCache) {
            view.hideLoading();
            if (!fromCache) {
                view.showError();
            }
        }

        @Override
        public void onCancel(boolean fromCache) {

        }
    };

    private UgcDeleteListener deleteListener = new UgcDeleteListener() {
        @Override
        public void onSuccess(String docId) {
            // Sends a usage report with the deleted id before telling the view.
            UserActionReporter.ActionSender actionSender = new UserActionReporter.ActionSender(801);
            actionSender.setPage(90);
            actionSender.setActionId("DeleteJokes");
            actionSender.setDocId(docId);
            actionSender.send();
            view.onUGCDeleteSuccess();
        }

        @Override
        public void onFail() {
            view.onUGCDeleteFail();
        }
    };

    @Override
    public synchronized void init() {
        view.initView();
    }


    @Override
    public void startLoading() {
        view.showLoading();
    }

    @Override
    public void deleteSelected() {
        List<String> deleteList = new ArrayList<>();
        List<UgcItem> localUGCList = view.getJokeCardList();
        // Only the checked items with canDelete() true and a deleteInfo are sent. If none qualify,
        // an empty id list still goes to the model.
        if (localUGCList != null && localUGCList.size() > 0) {
            for (UgcItem cards : localUGCList) {
                if (cards.isChecked() && cards.canDelete() && cards.deleteInfo != null) {
                    deleteList.add(cards.id);
                }
            }
            // With a null or empty view list this call is skipped, so neither delete listener
            // method fires.
            model.deleteItems(deleteList);
        }
    }


    @Override
    public synchronized void toggleEditMode() {
        editMode = !editMode;
        if (editMode) {
            view.showCancel();
        } else {
            view.showEdit();
        }
        LikeEvent event = new LikeEvent();
        // Received by onMessageEvent in this presenter, which refreshes the delete button after
        // each toggle.
        EventBus.getDefault().post(event);
    }

    @Override
    public void cancelLoading() {
        model.cancelEdit();
    }

    @Override
    public boolean canLoadMore() {
        return !model.isEnd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(LikeEvent event) {
        // The button state follows the view's getLocalListState answer alone.
        if (view.getLocalListState()) {
            view.showButtomCanDelete();
        } else {
            view.showButtomCannotDelete();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus, so no further LikeEvent reaches this presenter.
        EventBus.getDefault().unregister(this);
        model.release();
    }

    @Override
    public UgcModel getModel() {
        return model;
    }

}
