package unnamed;

import android.os.Bundle;

/**
 * Contract between the channel presenter and its holder views.
 */
public interface WellatroHaoContract {
    interface Presenter extends unnamed.Presenter {
        interface FollowStateCallback {
            /**
             * WeMediaHolder passes the third argument as a failure flag.
             */
            void onFollowStateChanged(String itemId, boolean isLoading, boolean isFinished);
        }

        void setItem(Object data);

        void openDetail();

        void follow();

        void unfollow();

        /**
         * The position is an adapter row, and setItem is called before this with the channel at
         * position / 2.
         */
        void loadItemWithState(int position, FollowStateCallback callback);

        void loadItem(int position);

        void setFollowCallback(FollowStateCallback callback);

        void restoreState(Bundle savedInstanceState);

        void onChannelClick();

        void refreshList();

        void load();
    }

    /**
     * Views also get reset().
     */
    interface View2 extends PresenterView<Presenter> {
        void reset();
    }
}
