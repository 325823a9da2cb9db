/*
 * Shows a video's source (name, round avatar, badge) with a follow button, and opens or follows
 * the source's channel. bind builds a ChannelInfo2 from the item's source fields and sets the
 * button from ChannelManager's follow state. Clicks on the avatar or name open the channel, and a
 * click on the button follows it. A main-thread event handler refreshes the button when a matching
 * flagged key/value event arrives. channel is created in bind, so every handler depends on bind
 * having run with a non-null item.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.lists.ContentListActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NBSInstrumented
public class VideoSourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private VideoItem item;
    private TextView sourceName;
    private YdRoundedImageView sourceImage;
    private YdNetworkImageView sourceVIcon;
    private TextView subscribeButton;
    private ChannelInfo2 channel;
    private View sourceContainer;


    public VideoSourceViewHolder(View itemView) {
        super(itemView);
        sourceName = (TextView) itemView.findViewById(R.id.source_name);
        sourceImage = (YdRoundedImageView) itemView.findViewById(R.id.source_image);
        sourceImage.setOval(true);
        sourceVIcon = (YdNetworkImageView)itemView.findViewById(R.id.source_v_icon);
        subscribeButton = (TextView) itemView.findViewById(R.id.subscribeBtn);
        sourceContainer = itemView.findViewById(R.id.source);
    }

    public void bind(VideoItem videoItem) {
        this.item = videoItem;
        if (this.item != null) {
            // The name gets a click listener only when a source name exists. The avatar and follow
            // button are wired on every bind.
            if (!TextUtils.isEmpty(this.item.source)) {
                sourceName.setText(this.item.source);
                sourceName.setOnClickListener(this);
            }
            sourceImage.setImageUrl(this.item.sourceIcon, 4, false);
            sourceImage.setOnClickListener(this);
            sourceVIcon.setImageResource(BadgeDrawables.getSmallRoundBadgeRes(this.item.authLevel));
            channel = buildChannel();
            subscribeButton.setOnClickListener(this);
            refreshBookState(channel, subscribeButton);
            ChannelGroup group = GlobalDataCache.getInstance().getUserData()
                    .getGroup(CommonBusinessModule.getInstance().deviceToken);

            // The whole source block is visible only when the user's group has openInContentList
            // set.
            if (group != null && group.openInContentList) {
                sourceContainer.setVisibility(View.VISIBLE);
            } else {
                sourceContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.source_image:
            case R.id.source_name:
                openChannel();
                break;
            case R.id.subscribeBtn:
                toggleBook();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * The channel screen always opens. The channel-click report goes out only for channels that
     * isMediaChannel accepts.
     */
    private void openChannel() {
        Context context = itemView.getContext();
        ContentListActivity.launch((Activity) context, channel, 1);
        if (ChannelInfo2.isMediaChannel(channel)) {
            ContentValues extraData = new ContentValues();
            extraData.put("env_channel_id", channel.fromId);
            NewsItem from = new NewsItem();
            from.ctype = "video_live";
            from.groupFromId = CommonBusinessModule.getInstance().pushToken;
            from.groupId = CommonBusinessModule.getInstance().deviceToken;
            UserActionReporter.reportChannelClick(34, 0, channel, from, null, null, extraData);
        }
    }

    /**
     * Follows the channel only. When it is already booked the click does nothing, so there is no
     * unfollow path here. The booked flag and button change before the request is sent, so the UI
     * does not wait for the server result.
     */
    private void toggleBook() {
        if(!channel.booked) {
            channel.booked = true;
            updateBookButton(subscribeButton, true, ChannelInfo2.isMediaChannel(channel));
            String groupId = null;
            String source = "";
            Context context = itemView.getContext();
            if (context instanceof NewsActivity) {
                NewsActivity activity = (NewsActivity) context;
                groupId = activity.currentGroupId;
            }

            if (context instanceof HipuBasedCommentActivity) {
                HipuBasedCommentActivity activity = (HipuBasedCommentActivity) context;
                source = activity.mActionSrc;
            }

            final boolean isWeMedia = ChannelInfo2.isMediaChannel(channel);
            ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroup("g90");
            // A media channel goes into the "g90" group's id and needs that group to exist;
            // otherwise nothing is sent. Any other channel goes into the current NewsActivity's
            // group id, which stays null in other contexts. The mode argument is 2 when the push
            // token equals "g90" and 3 otherwise.
            if (!isWeMedia || group != null) {
                ChannelManager.getInstance().addChannelToGroup(isWeMedia ? group.groupId : groupId, channel, source,
                        "g90".equals(CommonBusinessModule.getInstance().pushToken) ? 2 : 3,
                        new ChannelManager.ChannelResultListener() {
                            @Override
                            public void onChannelResult(int statCode, ChannelInfo2 channelInfo) {
                                // Toasts appear only for non-media channels. Code 0 means success,
                                // anything above 699 (say 700) shows the server error, and all
                                // others show the generic failure.
                                if (!isWeMedia) {
                                    if (statCode == 0) {
                                        ToastUtils.showToastRes(R.string.book_channel_suc_tip, true);
                                    } else if (statCode > 699) {
                                        ToastUtils.showServerError(statCode);
                                    } else {
                                        ToastUtils.showToastRes(R.string.create_channel_failed, false);
                                    }
                                }
                            }
                        });

                if (isWeMedia) {
                    NewsItem from = new NewsItem();
                    from.groupFromId = CommonBusinessModule.getInstance().pushToken;
                    from.groupId = CommonBusinessModule.getInstance().deviceToken;
                    from.ctype = "video_live";
                    UserActionReporter.reportChannelBook(34, 0, channel, from, null, null, null);
                }
            }
        }
    }

    /**
     * The name prefers wemediaName, then source, then an empty string. The other fields are copied
     * directly from the item's source and wemedia fields.
     */
    private ChannelInfo2 buildChannel() {
        String channelName = "";
        if(!TextUtils.isEmpty(item.wemediaName)) {
            channelName = item.wemediaName;
        } else if(!TextUtils.isEmpty(item.source)) {
            channelName = item.source;
        }

        ChannelInfo2 result = new ChannelInfo2();
        result.name = channelName;
        result.image = item.sourceIcon;
        result.channelId = item.wemediaId;
        result.fromId = item.wemediaFromId;
        result.type = item.wemediaType;
        result.summary = item.wemediaSummary;
        return result;
    }

    /**
     * The media and non-media variants differ in icon and text only. The text colour depends just
     * on the booked state.
     */
    private void updateBookButton(TextView view, boolean isBooked, boolean isWeMedia) {
        if (isBooked) {
            view.setCompoundDrawablesWithIntrinsicBounds(
                    isWeMedia ? com.wellatro.ad.R.drawable.video_focus_h : R.drawable.rss_added, 0, 0, 0);
            view.setText(isWeMedia ? R.string.wemedia_booked : R.string.booked);
            view.setTextColor(view.getResources().getColor(com.wellatro.ad.R.color.list_item_other_text));
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(
                    isWeMedia ? com.wellatro.ad.R.drawable.video_focus : R.drawable.rss_add, 0, 0, 0);
            view.setText(isWeMedia ? R.string.wemedia_book : R.string.book);
            view.setTextColor(view.getResources().getColor(R.color.navi_tab_color_h));
        }
    }

    private boolean isBooked(ChannelInfo2 channel) {
        return ChannelManager.getInstance().isChannelFollowed(channel);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        if(event instanceof FlaggedKeyValueEvent) {
            final FlaggedKeyValueEvent kv = (FlaggedKeyValueEvent) event;
            // Only flagged events whose value equals the bound channel's name refresh the button.
            // All other events are ignored.
            if(kv.isFlag() && TextUtils.equals(kv.getValue(), channel.name)) {
                refreshBookState(channel, subscribeButton);
            }
        }
    }

    /**
     * Reads the follow state from ChannelManager and writes it back into the channel's booked
     * flag, so toggleBook's check sees the current state.
     */
    private void refreshBookState(ChannelInfo2 channelInfo, TextView view) {
        Boolean isWeMedia = ChannelInfo2.isMediaChannel(channelInfo);
        if(isBooked(channelInfo)) {
            updateBookButton(view, true, isWeMedia);
            channelInfo.booked = true;
        } else {
            updateBookButton(view, false, isWeMedia);
            channelInfo.booked = false;
        }
    }
}
