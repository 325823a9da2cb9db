/*
 * The calls the UGC screen makes on its presenter: loading and paging, edit mode and deletion,
 * like events and teardown, plus access to its UgcModel.
 */
package unnamed;

/**
 * What the UGC screen asks of its presenter (UgcListPresenter).
 */
public interface UgcListContract {

    void init();

    void startLoading();

    void deleteSelected();

    void toggleEditMode();

    void cancelLoading();

    boolean canLoadMore();

    void onMessageEvent(LikeEvent event);

    void onDestroy();

    UgcModel getModel();
}
