/*
 * Screen operations the presenter calls for loading, listing, editing and deleting joke cards.
 */
package unnamed;

import java.util.List;

public interface UgcListView {

    void showLoading();

    List<UgcItem> getJokeCardList();

    void hideLoading();

    void initView();

    void showUGCList(List<UgcItem> itemList);

    void showNono();


    void showCancel();

    void showEdit();

    boolean getLocalListState();

    void onUGCDeleteSuccess();

    void onUGCDeleteFail();

    void showError();

    void showButtomCanDelete();

    void showButtomCannotDelete();

}
