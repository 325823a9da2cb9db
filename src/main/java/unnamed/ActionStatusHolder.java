/*
 * Holds an integer status, where 0 means idle, and fires change id 11 whenever a non-negative
 * status is set.
 */
package unnamed;

import android.content.Context;

/**
 * 动作状态控制器
 */
public class ActionStatusHolder extends FeedRefresher {
    private FavoritePresenter callback;
    private int status = 0;
    private Context context;

    public ActionStatusHolder(Context context, FavoritePresenter callback) {
        this.context = context;
        this.callback = callback;
    }

    public boolean isIdle() {
        return status == 0;
    }

    public void setStatus(int status) {
        // Negative values are ignored: the status stays as it was and no change is fired.
        if (status >= 0) {
            this.status = status;
            // 通知观察者状态改变
            refreshAt(11);
        }

    }

}
