/*
 * Holds a local editing flag and an integer status for the favorites page. canOpenLogin is derived
 * from the presenter's edit mode and account state, which are separate from the local editing
 * flag. Each setter fires a change id; refreshCanOpenLogin fires two ids without changing any
 * state.
 */
package unnamed;

import android.content.Context;

/**
 * 收藏页面编辑动作
 * 管理编辑状态和特化动作
 */
public class FavoriteEditActions extends FeedRefresher {

    private boolean editing = false;
    private int status = 0;
    private Context context;
    private FavoritesPresenterImpl presenter;

    public FavoriteEditActions(Context context, FavoritesPresenterImpl callback) {
        this.context = context;
        this.presenter = callback;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean current) {
        this.editing = current;
        refreshAt(19);
    }

    public boolean isIdle() {
        return this.status == 0;
    }

    public boolean isEditMode() {
        return this.presenter.isEditMode();
    }

    /**
     * 非编辑状态下，按账号状态决定是否可以进入登录
     */
    public boolean canOpenLogin() {
        // True only outside edit mode while logged out. For example, not editing and logged out
        // gives true; being in edit mode always gives false.
        return !isEditMode() && !presenter.isLoggedIn();
    }

    public void setStatus(int status) {
        // Negative values are dropped without firing a change.
        if (status >= 0) {
            this.status = status;
            // 通知观察者状态改变
            refreshAt(11);
        }
    }

    /**
     * Notifies the two bound properties that read canOpenLogin, in order 3 then 20.
     */
    public void refreshCanOpenLogin() {
        refreshAt(3);
        refreshAt(20);
    }
}
