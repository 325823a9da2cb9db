/*
 * Carries a pull-to-refresh state and whether the user started it. isLoading is true for both
 * REFRESHING and MANUAL_REFRESHING, and false for any other state or for null.
 */
package unnamed;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wellatro.news.event.IBaseEvent;

public class RefreshStateEvent implements IBaseEvent {

    private PullToRefreshBase.State state;
    private boolean fromUser;

    public RefreshStateEvent(PullToRefreshBase.State state, boolean fromUser) {
        this.state = state;
        this.fromUser = fromUser;
    }

    /** True while the list is refreshing. */
    public boolean isLoading() {
        return state == PullToRefreshBase.State.REFRESHING || state == PullToRefreshBase.State.MANUAL_REFRESHING;
    }

    public PullToRefreshBase.State getState() {
        return state;
    }

    public boolean isFromUser() {
        return fromUser;
    }
}
