/*
 * Holds the channel of one recommended-media row and acts on it. setItem keeps the channel. follow
 * and unfollow ask ChannelManager to add it to groupId or remove it from groupId. Each step is
 * reported through the FollowStateCallback as (channelId, loading, failed): (true, false) before
 * the request is sent, then (false, whether the code was non-zero) when the answer arrives.
 * openDetail, onItemClick and onChannelClick all open the channel's content list from the activity
 * that hosts the view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.wellatro.news.ui.lists.ContentListActivity;

/**
 * Presenter of the recommended-media card (RecommendWeMediaCardView): holds the channel of the
 * row being bound, follows it into the current group (groupId, CommonBusinessModule.deviceToken)
 * or takes it out again, and opens it.
 */
public class RecommendWeMediaPresenter implements WellatroHaoContract.Presenter {
    private final WellatroHaoContract.View2 view;
    private final String groupId;
    private final String weMediaId;
    private final String sourceId;
    private ChannelManager.ChannelResultListener followListener; // ChannelManager holds it weakly: kept till the answer comes
    /**
     * The last ChannelInfo2 given to setItem, or null until one arrives; follow, unfollow,
     * loadItem and clicks do nothing while it is null.
     */
    private ChannelInfo2 channel;
    /**
     * Replaced by both loadItemWithState and setFollowCallback; while it is null, every state
     * change is dropped.
     */
    private FollowStateCallback followCallback;

    public RecommendWeMediaPresenter(WellatroHaoContract.View2 view, String groupId, String weMediaId, String sourceId) {
        this.view = view;
        this.groupId = groupId;
        this.weMediaId = weMediaId;
        this.sourceId = sourceId;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void setItem(Object data) {
        // Data of any other type is ignored, so the channel that was kept before stays bound.
        if (data instanceof ChannelInfo2) {
            channel = (ChannelInfo2) data;
        }
    }

    @Override
    public void openDetail() {
        onChannelClick();
    }

    @Override
    public void follow() {
        if (channel == null) {
            return;
        }
        // The channel is captured so the answer reports on the channel that was followed, even if
        // setItem binds another row before the request returns.
        final ChannelInfo2 target = channel;
        // The loading state goes out first, so the row shows progress while the request is still
        // pending.
        notifyState(target, true, false);
        ChannelManager.getInstance().addChannelToGroup(groupId, target, "recommendWeMedia", 1,
                followListener = new ChannelManager.ChannelResultListener() {
                    @Override
                    public void onChannelResult(int errorCode, ChannelInfo2 chn) {
                        // Code 0 counts as success and any other code as failure; the returned
                        // channel is not read.
                        notifyState(target, false, errorCode != 0);
                    }
                });
    }

    @Override
    public void unfollow() {
        if (channel == null) {
            return;
        }
        final ChannelInfo2 target = channel;
        notifyState(target, true, false);
        ChannelManager.getInstance().removeChannelFromGroup(groupId, target, new ChannelManager.ErrorListener() {
            @Override
            public void onError(int errCode) {
                // The error listener also serves as the completion signal: a code of 0 ends the
                // loading state without a failure.
                notifyState(target, false, errCode != 0);
            }
        });
    }

    @Override
    public void loadItemWithState(int position, FollowStateCallback callback) {
        followCallback = callback;
        // Storing the callback first means loadItem reports to the new callback straight away.
        loadItem(position);
    }

    @Override
    public void loadItem(int position) {
        if (channel != null && followCallback != null) {
            // The position is not used; binding a row reports only the idle state (not loading,
            // not failed) for the current channel.
            followCallback.onFollowStateChanged(channel.channelId, false, false);
        }
    }

    @Override
    public void setFollowCallback(FollowStateCallback callback) {
        followCallback = callback;
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onChannelClick() {
        // A context exists only when the view is an Android View; if it isn't, or the context is
        // not an Activity, nothing opens.
        Context context = view instanceof View ? ((View) view).getContext() : null;
        if (channel != null && context instanceof Activity) {
            ContentListActivity.launch((Activity) context, channel, 0, true, false, "recommendWeMedia");
        }
    }

    @Override
    public void refreshList() {
        if (view != null) {
            // A list refresh only resets the view; no data is reloaded here.
            view.reset();
        }
    }

    @Override
    public void load() {
    }

    // The recommended-media card has no article, joke or entrance rows.
    @Override
    public void onContentClick() {
    }

    @Override
    public void onJokeClick() {
    }

    @Override
    public void onItemClick(int position) {
        // Every position opens the same bound channel.
        onChannelClick();
    }

    @Override
    public void onMoreClick() {
    }

    @Override
    public void onRankingClick() {
    }

    @Override
    public void onMyBookedClick() {
    }

    @Override
    public void openWriteComment(Bundle extraInfo) {
    }

    private void notifyState(ChannelInfo2 target, boolean loading, boolean failed) {
        if (followCallback != null) {
            // The captured target's id is reported, not that of the current channel.
            followCallback.onFollowStateChanged(target.channelId, loading, failed);
        }
    }
}
