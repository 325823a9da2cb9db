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

        /** The row's article (or picture, video) was tapped. */
        void onContentClick();

        /** The row's joke was tapped. */
        void onJokeClick();

        /** The source header row at this adapter position was tapped. */
        void onItemClick(int position);

        /** The entrance row's "follow more" area. */
        void onMoreClick();

        /** The entrance row's ranking area. */
        void onRankingClick();

        /** The entrance row's "followed" area. */
        void onMyBookedClick();

        /** Opens the row's article with these extras (e.g. pop_write_comment_window=1). */
        void openWriteComment(Bundle extraInfo);
    }

    /**
     * Views also get reset().
     */
    interface View2 extends PresenterView<Presenter> {
        void reset();
    }
}
