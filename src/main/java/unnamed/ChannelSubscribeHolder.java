/*
 * Shows one related channel with a subscribe button and keeps that button in step with
 * channel.flagged and the user's booked channels. bind fills the row and calls
 * refreshSubscribeState. A subscribe tap sends addChannelToGroup; its result callback may open a
 * group chooser before marking the channel subscribed, and moveChannelToGroup moves it when
 * another group is picked. A row tap opens the channel list, and an EventBus event naming the
 * channel also marks it subscribed. channel.flagged is shared by all these paths and is only ever
 * set to true here. The subscribing flag blocks a second request until the first answer arrives.
 * bind must run before any click or event, since every handler reads channel.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.ad.R;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.widgets.dialog.ChooseGroupForChannelDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelSubscribeHolder extends RecyclerView.ViewHolder {

    public  TextView           subscribeButton;
    public  YdNetworkImageView iconView;
    public View channelView;
    public TextView nameView;
    private ChannelManager.ChannelResultListener subscribeListener; // ChannelManager holds it weakly: kept till the answer comes
    public TextView countView;
    public ImageView typeFlagView;
    public ChannelInfo channel;
    public View bottomDivider;
    public View itemDivider;

    public String pageId;
    /**
     * Set before the add request and cleared first thing in its callback, whatever the result.
     * While it is true, further subscribe taps are ignored.
     */
    boolean subscribing = false;
    /**
     * Checked for null before logging and before opening the group chooser.
     */
    private HipuBasedCommentActivity hostActivity;

    public int sourceType = 105;

    public ChannelSubscribeHolder(View itemView, HipuBasedCommentActivity hostActivity) {
        super(itemView);
        this.hostActivity = hostActivity;
        iconView = (YdNetworkImageView) itemView.findViewById(com.wellatro.news.R.id.imgIcon);
        iconView.setDisposeImageOnDetach(false);
        nameView = (TextView) itemView.findViewById(com.wellatro.news.R.id.channelName);
        countView = (TextView) itemView.findViewById(com.wellatro.news.R.id.subscribeCount);
        subscribeButton = (TextView) itemView.findViewById(com.wellatro.news.R.id.subscribeBtn);
        subscribeButton.setOnClickListener(subscribeClickListener);
        channelView = itemView.findViewById(com.wellatro.news.R.id.channel);
        channelView.setOnClickListener(channelClickListener);
        typeFlagView = (ImageView) itemView.findViewById(com.wellatro.news.R.id.typeFlag);
        typeFlagView.setVisibility(View.GONE);
        bottomDivider = itemView.findViewById(R.id.bottom_divider);
        itemDivider = itemView.findViewById(com.wellatro.news.R.id.item_divider);
    }

    public void bind(ChannelInfo channel, String pageId, boolean showBottomDivider) {
        this.pageId = pageId;
        this.channel = channel;
        iconView.setImageUrl(channel.image, 4, false);
        nameView.setText(channel.name);
        countView.setText(channel.bookCount);
        // With no title, the bottom margin is set equal to the top margin; the other margins keep
        // their values.
        if (TextUtils.isEmpty(channel.title)) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) channelView.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.topMargin);
        }
        // Only channels of type "media" show the type flag. type must be non-null here.
        if (this.channel.type.equals("media"))
            typeFlagView.setVisibility(View.VISIBLE);
        else
            typeFlagView.setVisibility(View.GONE);
        // When false, neither divider is changed, so both keep what the layout or an earlier bind
        // set.
        if (showBottomDivider){
            bottomDivider.setVisibility(View.VISIBLE);
            itemDivider.setVisibility(View.GONE);
        }
        refreshSubscribeState();
    }

    private View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showToast(HipuApplication.getInstanceApplication().getString(R.string.network_disconnected), false);
                return;
            }
            // A request is already in flight, so the tap is dropped rather than queued.
            if (subscribing) {
                return;
            }
            // A channel that is already marked, or already booked under the current channel id, is
            // only redrawn as subscribed, and no request is sent.
            boolean flagged = channel.flagged;
            if (!flagged) {
                flagged = GlobalDataCache.getInstance().getUserData().isBooked(channel.toChannel(), ChannelManager.getInstance().getCurrentChannelId());
            }
            if (flagged) {
                if (!channel.flagged) {
                    channel.flagged = true;
                }
                refreshSubscribeState();
                return;
            }

            final ChannelInfo2 c = channel.toChannel();
            // The target defaults to deviceToken; inside NewsActivity it is that activity's
            // currentGroupId.
            String target = CommonBusinessModule.getInstance().deviceToken;
            Context context = v.getContext();
            if (context instanceof NewsActivity) {
                target = ((NewsActivity) context).currentGroupId;
            }
            subscribing = true;

            // The fourth argument is 2 when pushToken equals "g90" exactly (case-sensitive here,
            // unlike the check in the callback), otherwise 3.
            ChannelManager.getInstance().addChannelToGroup(target, c, hostActivity.mActionSrc, "g90".equals(CommonBusinessModule.getInstance().pushToken) ? 2 : 3
                    , subscribeListener = new ChannelManager.ChannelResultListener() {
                        @Override
                        public void onChannelResult(int errorCode, final ChannelInfo2 channel) {
                            subscribing = false;
                            // On failure subscribing is already cleared, so the user can tap
                            // again, and the button keeps its unsubscribed look.
                            if (errorCode != 0 || channel == null) {
                                return;
                            }
                            // The callback parameter named channel shadows the field, hence the
                            // qualified access. If the row was marked subscribed in the meantime,
                            // for example by an event, nothing more happens.
                            if (!ChannelSubscribeHolder.this.channel.flagged) {
                                // The chooser opens only with a host activity, a pushToken other
                                // than "g90" (ignoring case) and at least one group name. If any
                                // condition fails, the code falls back to the toast-and-mark path
                                // below.
                                boolean openChooseGroup = hostActivity != null;
                                if (openChooseGroup && "g90".equalsIgnoreCase(CommonBusinessModule.getInstance().pushToken)) {
                                    openChooseGroup = false;
                                }
                                LinkedList<String> groupList = null;
                                if (openChooseGroup) {
                                    groupList = ChannelManager.getInstance().getGroupNames();
                                    if (groupList == null || groupList.size() == 0) {
                                        openChooseGroup = false;
                                    }
                                }

                                if (openChooseGroup) {
                                    // The preselected group is the one whose id is deviceToken.
                                    // When that group is missing, currentName and
                                    // originalGroupName stay null.
                                    final ChannelGroup myPrivate = GlobalDataCache.getInstance().getUserData().getGroupById(CommonBusinessModule.getInstance().deviceToken);
                                    String currentName = null;
                                    if (myPrivate != null) {
                                        currentName = myPrivate.name;
                                    }
                                    final String originalGroupName = currentName;
                                    new ChooseGroupForChannelDialog.Builder().setSelectedGroupName(currentName).setGroupNames(groupList).setListener(new ChooseGroupForChannelDialog.Listener() {
                                        // Cancelling still counts as subscribed: the toast shows,
                                        // the button flips, and a move is reported with the
                                        // original group as source and no target.
                                        @Override
                                        public void onCancel() {
                                            ToastUtils.showToast(itemView.getResources().getString(com.wellatro.news.R.string.let_user_to_book_channel_to_group_success), true);
                                            ChannelSubscribeHolder.this.channel.flagged = true;
                                            ChannelSubscribeHolder.this.refreshSubscribeState();
                                            ChannelGroup group = GlobalDataCache.getInstance().getUserData().getGroupByName(originalGroupName);
                                            UserActionReporter.reportGroupMove(pageId, channel, group, null, false);
                                        }

                                        @Override
                                        public void onGroupSelected(String value, boolean cancelled) {
                                            ToastUtils.showToast(itemView.getResources().getString(com.wellatro.news.R.string.let_user_to_book_channel_to_group_success), true);
                                            // A cancel, an empty choice, or picking the
                                            // already-selected group leaves the channel where it
                                            // is. The button is still marked as subscribed.
                                            if (TextUtils.isEmpty(value) || value.equalsIgnoreCase(originalGroupName)) {
                                                ChannelSubscribeHolder.this.channel.flagged = true;
                                                ChannelSubscribeHolder.this.refreshSubscribeState();
                                                return;
                                            }
                                            // Moves the newly added channel from the original
                                            // group into the chosen one before the button is
                                            // updated.
                                            moveChannelToGroup(channel, value, originalGroupName, false);
                                            ChannelSubscribeHolder.this.channel.flagged = true;
                                            ChannelSubscribeHolder.this.refreshSubscribeState();
                                        }
                                    }).build(hostActivity).show();
                                } else {
                                    ToastUtils.showToast(itemView.getResources().getString(com.wellatro.news.R.string.let_user_to_book_channel_to_group_success), true);
                                    ChannelSubscribeHolder.this.channel.flagged = true;
                                    ChannelSubscribeHolder.this.refreshSubscribeState();
                                }
                            }
                        }
                    });
            // Logged as soon as the request is sent, before its result is known, and even if it
            // later fails.
            logCreateChannel("docRelatedChannels");
        }
    };
    private View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showToast(HipuApplication.getInstanceApplication().getString(R.string.network_disconnected), false);
                return;
            }
            // A row without a channel id does nothing on tap.
            if (channel == null || TextUtils.isEmpty(channel.id)) {
                return;
            }
            openChannel();
        }
    };

    /**
     * Builds a minimal ChannelInfo2 with id, fromId and name, plus a NewsItem carrying only the
     * two tokens, just for the report. The doc report needs a host activity for its page enum id,
     * while the tracker event is sent regardless.
     */
    private void logCreateChannel(String src) {
        ChannelInfo2 c2 = new ChannelInfo2();
        c2.channelId = channel.id;
        c2.fromId = channel.fromId;
        c2.name = channel.name;
        NewsItem item = new NewsItem();
        item.deviceToken = CommonBusinessModule.getInstance().deviceToken;
        item.pushToken = CommonBusinessModule.getInstance().pushToken;
        if (hostActivity != null) {
            UserActionReporter.reportDocWord(hostActivity.getPageEnumid(), sourceType, c2, item, null, pageId, null);
        }
        ReportTracker.reportEvent(hostActivity, "createChannel", src);
    }

    /**
     * The flag is sticky: a lookup that finds the channel booked writes true back into
     * channel.flagged, and nothing here sets it back to false. The button then shows either the
     * rss_added drawable, booked text and list_item_other_text color, or the rss_add drawable,
     * book text and navi_tab_color_h color. Its pressed state mirrors the flag.
     */
    private void refreshSubscribeState() {

        boolean flagged = channel != null ? channel.flagged : false;
        if (!flagged && channel != null) {
            flagged = GlobalDataCache.getInstance().getUserData().isBooked(channel.toChannel(), ChannelManager.getInstance().getCurrentChannelId());
        }

        if (flagged) {
            channel.flagged = true;
        }

        if (channel.flagged) {
            subscribeButton.setCompoundDrawablesWithIntrinsicBounds(com.wellatro.news.R.drawable.rss_added, 0, 0, 0);
            subscribeButton.setText(com.wellatro.news.R.string.booked);
            subscribeButton.setTextColor(subscribeButton.getResources().getColor(R.color.list_item_other_text));
        } else {
            subscribeButton.setCompoundDrawablesWithIntrinsicBounds(com.wellatro.news.R.drawable.rss_add, 0, 0, 0);
            subscribeButton.setText(com.wellatro.news.R.string.book);
            subscribeButton.setTextColor(subscribeButton.getResources().getColor(com.wellatro.news.R.color.navi_tab_color_h));
        }
        subscribeButton.setPressed(channel.flagged);
    }

    public void openChannel() {
        // Uses tab 4 when the channel has no id, else 1. The row click only reaches here with a
        // non-empty id, so that path always opens tab 1.
        int tab = TextUtils.isEmpty(channel.id) ? 4 : 1;
        ChannelInfo2 c2 = new ChannelInfo2();
        c2.channelId = channel.id;
        c2.fromId = channel.fromId;
        c2.name = channel.name;
        NewsItem item = new NewsItem();
        item.deviceToken = CommonBusinessModule.getInstance().deviceToken;
        item.pushToken = CommonBusinessModule.getInstance().pushToken;
        if (hostActivity != null) {
            UserActionReporter.reportSearchItemSource(hostActivity.getPageEnumid(), sourceType, c2, item, null, pageId, null);
        }
        ReportTracker.reportEvent(hostActivity, "clickChannel", "docRelatedChannels");
        ContentListActivity.launch(hostActivity, channel.toChannel(), tab);
    }

    /**
     * Called on the main thread by EventBus when the holder is registered with it. Only events
     * with the flag set and a value equal to the channel name act, so an event without the flag
     * never turns the button back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        if (event instanceof FlaggedKeyValueEvent) {
            FlaggedKeyValueEvent fe = (FlaggedKeyValueEvent) event;
            if (fe.isFlag() && TextUtils.equals(fe.getValue(), channel.name)) {
                channel.flagged = true;
                refreshSubscribeState();
            }
        }
    }

    /**
     * Reports the move first, so the report goes out even when freshOnly is true or the target
     * group is not found. Only after that is the local group data changed.
     */
    private void moveChannelToGroup(ChannelInfo2 channel, String toCategory, String fromCategory, boolean freshOnly) {
        if (TextUtils.isEmpty(toCategory) || channel == null) {
            return;
        }
        ChannelGroup toGroup = GlobalDataCache.getInstance().getUserData().getGroupByName(toCategory);
        ChannelGroup fromGroup = GlobalDataCache.getInstance().getUserData().getGroupByName(fromCategory);

        UserActionReporter.reportGroupMove(pageId, channel, fromGroup, toGroup, true);

        if (freshOnly || toGroup == null || !(toGroup instanceof ChannelGroup)) {
            return;
        }
        // Inserts near the top: at the last index, no lower than 0, capped at 2, or at 4 when the
        // target group's fromId is "g90". For example, a group of 6 channels gives index 5, capped
        // to 2; a group of 1 or 0 channels gives 0, the front.
        int idx = Math.max(toGroup.channels.size() - 1, 0);
        int sz = 2;
        if ("g90".equalsIgnoreCase(toGroup.fromId)) {
            sz = 4;
        }
        idx = idx > sz ? sz : idx;
        toGroup.channels.add(idx, channel);
        // fromGroup comes from a name lookup that may return null.
        if (fromGroup != null) {
            fromGroup.channels.remove(channel);
        }
        // Both changed groups are sent together. The listener ignores the outcome, so the local
        // lists stay changed even if the update fails.
        List list = new ArrayList<ChannelGroup>();
        list.add(toGroup);
        if (fromGroup != null) {
            list.add(fromGroup);
        }
        ChannelManager.getInstance().updateGroups(list, new ChannelManager.GroupEditListener() {
            @Override
            public void onSuccess(ChannelGroup group) {
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
    }
}
