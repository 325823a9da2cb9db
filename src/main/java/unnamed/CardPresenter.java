/*
 * Turns a feed row's taps into navigation and follow requests for the item given by setItem. Every
 * action reads that item at the moment of the tap, so setItem must come first. Before it is
 * called, or when the item has no we-media channel, the channel actions do nothing. Follow and
 * unfollow report through the stored FollowStateCallback: first a loading state, then the outcome
 * once ChannelManager answers. When a list presenter is set, the row instead acts as the "last
 * read here" row, and a tap refreshes the list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.navibar.GroupChannelListEditActivity;
import com.wellatro.news.ui.search.CategoryChannelListActivity;
import com.wellatro.news.ui.yidianhao.tutorial.WellaTroHaoTutorialActivity;

/**
 * Presenter of one row of the we-media feed (WeMediaFeedAdapter): the holder hands it the row's
 * item (a NewsItem, or a ChannelInfo2 in the recommended-channels strip) and its taps. It opens
 * the article, the item's we-media channel or the we-media pages, and follows a we-media source
 * into the current group. pageToken is the feed's group from-id, channelId the feed channel and
 * sourceId its from-id, as ExtraChannelPresenter gives them.
 */
public class CardPresenter implements WellatroHaoContract.Presenter {
    private final PresenterHolder view;
    private final String pageToken;
    private final String channelId;
    private final String sourceId;
    private ChannelManager.ChannelResultListener followListener; // ChannelManager holds it weakly: kept till the answer comes
    private NewsListContract.NewsListPresenter listPresenter;
    /**
     * Null until setItem is called; it may be a NewsItem, a ChannelInfo2 or a WeMediaCard, and
     * getChannel picks the channel out of it.
     */
    private Object item;
    /**
     * Only one callback is kept: setFollowCallback and loadItemWithState replace it, and without
     * one notifyState does nothing.
     */
    private FollowStateCallback followCallback;

    public CardPresenter(PresenterHolder view, String pageToken, String channelId, String sourceId) {
        this.view = view;
        this.pageToken = pageToken;
        this.channelId = channelId;
        this.sourceId = sourceId;
    }

    /**
     * The list presenter, for the "last read here" row: a tap on it refreshes the list.
     */
    public void setListPresenter(NewsListContract.NewsListPresenter listPresenter) {
        this.listPresenter = listPresenter;
    }

    private Context getContext() {
        return view.itemView.getContext();
    }

    /**
     * The we-media channel of the item: the item itself in the channel strip, the source of a
     * we-media card; null for other items.
     */
    private ChannelInfo2 getChannel() {
        if (item instanceof ChannelInfo2) {
            return (ChannelInfo2) item;
        }
        if (item instanceof WeMediaCard) {
            return ((WeMediaCard) item).getWeMediaInfo();
        }
        return null;
    }

    /** The id the holders' follow callbacks compare: the from-id, else the channel id. */
    private static String idOf(ChannelInfo2 channel) {
        // Uses TextUtils.isEmpty, so both a null and an empty fromId fall back to channelId.
        return TextUtils.isEmpty(channel.fromId) ? channel.channelId : channel.fromId;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void setItem(Object data) {
        item = data;
    }

    /**
     * The text row ("last read here") refreshes the list from the top; any other row opens its
     * article.
     */
    @Override
    public void openDetail() {
        // A set list presenter marks the "last read here" row, which reloads the list instead of
        // opening an article.
        if (listPresenter != null) {
            listPresenter.loadData();
        } else {
            onContentClick();
        }
    }

    @Override
    public void follow() {
        final ChannelInfo2 channel = getChannel();
        if (channel == null) {
            return;
        }
        // The loading state goes out before the request, so the row can show progress while
        // ChannelManager works.
        notifyState(channel, true, false);
        // The channel is added to the group named by CommonBusinessModule's deviceToken. The
        // listener is stored in followListener as well as passed in the call.
        ChannelManager.getInstance().addChannelToGroup(CommonBusinessModule.getInstance().deviceToken, channel,
                "wemediaFeed", 1, followListener = new ChannelManager.ChannelResultListener() {
                    @Override
                    public void onChannelResult(int result, ChannelInfo2 resultChannel) {
                        // Result 0 means success, and only then is the channel reported as
                        // followed; any other code reports it as not followed and shows a
                        // server-error toast.
                        notifyState(channel, false, result == 0);
                        if (result != 0) {
                            ToastUtils.showServerError(result);
                        }
                    }
                });
        // The follow action is reported right away, not after the answer, together with the feed's
        // channel id and its from-id.
        new UserActionReporter.ActionSender(801)
                .setPage(17)
                .setChannelFromId(sourceId)
                .setChannelId(channelId)
                .setActionId("followWemedia")
                .send();
    }

    @Override
    public void unfollow() {
        final ChannelInfo2 channel = getChannel();
        if (channel == null) {
            return;
        }
        // Loading is reported first, as in follow.
        notifyState(channel, true, false);
        ChannelManager.getInstance().removeChannelFromGroup(CommonBusinessModule.getInstance().deviceToken, channel,
                new ChannelManager.ErrorListener() {
                    @Override
                    public void onError(int errCode) {
                        // Only error code 0 reports the channel as no longer followed; any other
                        // code leaves it reported as followed. For example, onError(0) gives (id,
                        // false, false) and onError(5) gives (id, false, true).
                        notifyState(channel, false, errCode != 0);
                    }
                });
    }

    /** Follows the item's channel; the callback sees loading, then the followed state. */
    @Override
    public void loadItemWithState(int position, FollowStateCallback callback) {
        // The callback is stored before follow runs, so it receives both the loading state and the
        // final state.
        followCallback = callback;
        follow();
    }

    /** Opens the item's channel (a tap on a channel of the strip). */
    @Override
    public void loadItem(int position) {
        onChannelClick();
    }

    /** Takes the callback and tells it at once whether the item's channel is followed. */
    @Override
    public void setFollowCallback(FollowStateCallback callback) {
        followCallback = callback;
        ChannelInfo2 channel = getChannel();
        if (channel != null) {
            // Reads the current follow state straight from ChannelManager instead of sending a
            // request, and reports it as not loading.
            notifyState(channel, false, ChannelManager.getInstance().isChannelFollowed(channel));
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    @Override
    public void onChannelClick() {
        ChannelInfo2 channel = getChannel();
        Context context = getContext();
        // ContentListActivity needs an Activity; with any other context, or with no channel, the
        // tap does nothing.
        if (channel != null && context instanceof Activity) {
            ContentListActivity.launch((Activity) context, channel, 1, true, false, "wemediaFeed");
        }
    }

    @Override
    public void refreshList() {
        if (listPresenter != null) {
            listPresenter.loadData();
        }
    }

    @Override
    public void load() {
    }

    @Override
    public void onContentClick() {
        // Only NewsItem items open an article; a channel item in the strip ignores the tap.
        if (item instanceof NewsItem) {
            NewsItem news = (NewsItem) item;
            CardActionHelper.openDetail(getContext(), news, news.getItemType(), null, false);
        }
    }

    @Override
    public void onJokeClick() {
        onContentClick();
    }

    @Override
    public void onItemClick(int position) {
        onChannelClick();
    }

    @Override
    public void onMoreClick() {
        WellaTroHaoTutorialActivity.launchActivity(getContext());
    }

    @Override
    public void onRankingClick() {
        Context context = getContext();
        context.startActivity(new Intent(context, CategoryChannelListActivity.class));
    }

    /** The user's followed channels, in the channel list editor of the current group. */
    @Override
    public void onMyBookedClick() {
        Context context = getContext();
        Intent intent = new Intent(context, GroupChannelListEditActivity.class);
        // The editor receives deviceToken as the group id, pageToken as the group from-id, and the
        // feed's channel id.
        intent.putExtra("group_id", CommonBusinessModule.getInstance().deviceToken);
        intent.putExtra("group_from_id", pageToken);
        intent.putExtra("channelid", channelId);
        context.startActivity(intent);
    }

    @Override
    public void openWriteComment(Bundle extraInfo) {
        Context context = getContext();
        if (item instanceof NewsItem && context instanceof Activity) {
            NewsItem news = (NewsItem) item;
            // Opens the article as a News item with extraInfo passed through; the other numeric
            // arguments are 0 and the rest are null. This needs both an Activity context and a
            // NewsItem; otherwise nothing happens.
            NewsActivity.launchActivity((Activity) context, news.docId, 0, 0, null, null, null, null,
                    news.impId, NewsItem.ItemType.News, news.displayType, 0, extraInfo);
        }
    }

    private void notifyState(ChannelInfo2 channel, boolean loading, boolean followed) {
        if (followCallback != null) {
            followCallback.onFollowStateChanged(idOf(channel), loading, followed);
        }
    }
}
