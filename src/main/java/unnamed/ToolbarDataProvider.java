/*
 * Binds a content item to the toolbar view that matches the current view type and keeps the item's
 * subscribe state in sync. setViewType builds the view, bind stores the item with its source id
 * and redraws, and EventBus events swap views or rebind. The views report taps back as openChannel
 * and onSubscribeClicked; subscribing goes through ChannelManager, whose listener updates the
 * item's flag, the subscriber count and the view, sometimes through a group chooser dialog. Event
 * handling runs only between register and unregister.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.comment.HipuBasedCommentActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.widgets.dialog.ChooseGroupForChannelDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class ToolbarDataProvider {
    /**
     * Last bound item and source id; null until the first bind, and the tap handlers and event
     * rebinds do nothing while it is null.
     */
    private BoundToolbarItem toolbarInfo;
    private Activity activity;
    /**
     * Starts at -1 so the first setViewType with any handled value builds a view.
     */
    private int viewType = -1;
    /**
     * Null until setViewType builds a view, hence the null checks before each call into it.
     */
    private AddressBarContract toolbarView;
    private ChannelManager.ChannelResultListener bookListener; // ChannelManager holds it weakly: kept till the answer comes

    public ToolbarDataProvider(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the stored item and redraws; the installed view decides through the as* casts
     * whether it can show that item type.
     */
    public void bind(ContentItem item, String from) {
        toolbarInfo = new SimpleToolbarInfo(item, from);
        refreshItem(item);
    }

    /**
     * A new view is built only when the type changes, and each view constructor clears the shared
     * container, so repeating the same type keeps the current view. A type with no case, such as
     * 2, leaves the old view in place but is still recorded as current.
     */
    public void setViewType(int viewType) {
        if (this.viewType != viewType) {
            switch (viewType) {
                case 0:
                    this.toolbarView = new NewsToolbarView(activity, this);
                    break;
                case 1:
                    this.toolbarView = new PictureGalleryToolbarView(activity, this);
                    break;
                case 3:
                    this.toolbarView = new AddressBarView(activity, this);
                    break;
                case 4:
                    this.toolbarView = new EmptyToolbarView(activity, this);
                    break;
                case 5:
                    this.toolbarView = new WebToolbarView(activity, this);
                    break;
            }
            this.viewType = viewType;
        }
    }

    public void show() {
        if (toolbarView != null) toolbarView.show();
    }

    public void hide() {
        if (toolbarView != null) {
            toolbarView.hide();
        }
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because every branch ends in view updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        if (event instanceof LabelEvent) {
            String label = ((LabelEvent) event).getLabel();
            // A non-empty label switches to the web toolbar and binds a TitleData in place of the
            // stored item; an empty one switches to the news toolbar and rebinds whatever item is
            // stored at that moment.
            if (!TextUtils.isEmpty(label)) {
                TitleData title = new TitleData();
                title.title = label;
                setViewType(5);
                bind(title, null);
            } else if (toolbarInfo != null) {
                setViewType(0);
                bind(toolbarInfo.getItem(), toolbarInfo.getFromId());
            }
        } else if (event instanceof FlaggedKeyValueEvent) {
            // A flag event whose value equals the bound item's name marks a channel flagged or a
            // media card booked and rebinds; unflag events and other names are ignored, so this
            // path never clears a subscription.
            if (toolbarInfo != null) {
                FlaggedKeyValueEvent fkv = (FlaggedKeyValueEvent) event;
                ContentItem item = toolbarInfo.getItem();
                if (item instanceof ChannelInfo) {
                    ChannelInfo channelInfo = (ChannelInfo) item;
                    if (fkv.isFlag() && TextUtils.equals(fkv.getValue(), channelInfo.name)) {
                        channelInfo.flagged = true;
                        bind(toolbarInfo.getItem(), toolbarInfo.getFromId());
                    }
                } else if (item instanceof MediaCardData) {
                    MediaCardData mediaCardData = (MediaCardData) item;
                    if (fkv.isFlag() && TextUtils.equals(fkv.getValue(), mediaCardData.mediaName)) {
                        mediaCardData.booked = true;
                        bind(toolbarInfo.getItem(), toolbarInfo.getFromId());
                    }
                }
            }
        } else if (event instanceof JsCallbackEvent) {
            JsCallbackEvent jsEvent = (JsCallbackEvent) event;
            // Only callbacks tagged with this activity's hashCode are handled, so events meant for
            // other open activities are skipped.
            if (jsEvent.activityHash == activity.hashCode()) {
                // View type 4 installs the empty toolbar directly; anything else goes to the
                // section parser, and a JSON parse failure is printed and otherwise dropped.
                if (jsEvent.viewType == 4) {
                    setViewType(4);
                } else try {
                    ChannelSectionParser.parseSection(this, jsEvent.command, jsEvent.data, jsEvent.callback, jsEvent.extra, jsEvent.viewType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Launches the content list for a bound channel or media card and then records the click;
     * items of other types launch nothing but are still reported.
     */
    public void openChannel() {
        if (toolbarInfo != null) {
            ContentItem item = toolbarInfo.getItem();
            if (item instanceof ChannelInfo) {
                ChannelInfo channelInfo = (ChannelInfo) item;
                // from is 1 when the item has a non-empty id and 4 otherwise: a channel with id
                // "c1" launches with 1, one with an empty id with 4.
                int from = 4;
                if (!TextUtils.isEmpty(channelInfo.id)) {
                    from = 1;
                }
                ContentListActivity.launch(activity, channelInfo.toChannel(), from);
            } else if (item instanceof MediaCardData) {
                MediaCardData mediaCardData = (MediaCardData) item;
                int from = 4;
                if (!TextUtils.isEmpty(mediaCardData.channelId)) {
                    from = 1;
                }
                ContentListActivity.launch(activity, mediaCardData.toChannelInfo(), from);
            }
            ReportTracker.onEvent(activity, "clickTopRecChn");
            reportClickChannel("newsContentTop");
        }
    }

    /**
     * When offline, a tap only shows the network toast and returns, before any loading state or
     * ChannelManager call.
     */
    public void onSubscribeClicked() {
        if (toolbarInfo != null) {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showToast(HipuApplication.getInstanceApplication().getResources().getString(com.wellatro.ad.R.string.network_disconnected), false);
                return;
            }
            ContentItem item = toolbarInfo.getItem();
            if (item instanceof ChannelInfo) {
                handleChannelClick((ChannelInfo) item);
            } else if (item instanceof MediaCardData) {
                handleMediaClick((MediaCardData) item);
            }
        }
    }

    /**
     * The channel counts as followed if it is flagged or the user data already holds it under the
     * current channel id. A followed but unflagged item is flagged, redrawn and counted, an
     * already flagged one opens the channel, and otherwise the channel is added through
     * ChannelManager.
     */
    private void handleChannelClick(final ChannelInfo channelInfo) {
        boolean followed = channelInfo.flagged || GlobalDataCache.getInstance().getUserData().containsChannel(channelInfo.toChannel(), ChannelManager.getInstance().getCurrentChannelId());
        if (followed) {
            if (!channelInfo.flagged) {
                channelInfo.flagged = true;
                refreshItem(channelInfo);
                updateBookCount(channelInfo);
            } else {
                openChannel();
            }
        } else {
            // The spinner stays until the listener below calls hideLoading.
            if (toolbarView != null) toolbarView.showLoading();
            ChannelInfo2 channel = channelInfo.toChannel();
            String groupId = null;
            String from = null;
            if (activity instanceof NewsActivity) {
                groupId = ((NewsActivity) activity).currentGroupId;
                from = ((NewsActivity) activity).currentGroupFromId;
            }
            // Group id and from id come from a NewsActivity host and stay null for any other host;
            // a from of "g90" passes 2, anything else 3.
            ChannelManager.getInstance().addChannelToGroup(groupId, channel, "newsSourceCard", "g90".equals(from) ? 2 : 3, bookListener = new ChannelManager.ChannelResultListener() {
                @Override
                public void onChannelResult(int result, final ChannelInfo2 channel) {
                    if (activity == null) {
                        return;
                    }
                    if (toolbarView != null) toolbarView.hideLoading();
                    // Only a zero result with a channel, on an item not yet flagged, marks it,
                    // bumps the count and may offer the group chooser; any other result just drops
                    // the spinner and redraws.
                    if (result == 0 && channel != null) {
                        if (!channelInfo.flagged) {
                            channelInfo.flagged = true;
                            updateBookCount(channelInfo);
                            boolean openGroup = activity != null;
                            // The chooser is skipped when the push token equals "g90" or
                            // ChannelManager has no group names; then only the success toast
                            // shows.
                            if (openGroup && "g90".equalsIgnoreCase(CommonBusinessModule.getInstance().pushToken))
                                openGroup = false;
                            LinkedList<String> names = null;
                            if (openGroup) {
                                names = ChannelManager.getInstance().getGroupNames();
                                openGroup = names != null && names.size() != 0;
                            }
                            if (openGroup) {
                                // The dialog preselects the group found by the device token, and
                                // that name, possibly null, is what a later choice is compared
                                // with.
                                ChannelGroup group = GlobalDataCache.getInstance().getUserData().findGroup(CommonBusinessModule.getInstance().deviceToken);
                                String name = group != null ? group.name : null;
                                final String selectedGroupName = name;
                                new ChooseGroupForChannelDialog.Builder().setSelectedGroupName(name).setGroupNames(names).setListener(new ChooseGroupForChannelDialog.Listener() {
                                    @Override
                                    public void onCancel() {
                                        if (toolbarInfo != null) {
                                            ToastUtils.showToast(activity.getResources().getString(com.wellatro.news.R.string.let_user_to_book_channel_to_group_success), true);
                                            ChannelGroup group = GlobalDataCache.getInstance().getUserData().findGroupByName(selectedGroupName);
                                            UserActionReporter.reportGroupMove(toolbarInfo.getFromId(), channel, group, null, false);
                                        }
                                    }

                                    @Override
                                    public void onGroupSelected(String newId, boolean newCreate) {
                                        ToastUtils.showToast(activity.getResources().getString(com.wellatro.news.R.string.let_user_to_book_channel_to_group_success), true);
                                        if (!TextUtils.isEmpty(newId) && !newId.equalsIgnoreCase(selectedGroupName))
                                            moveChannelBetweenGroups(channel, newId, selectedGroupName, false);
                                    }
                                }).build(activity).show();
                            } else {
                                ToastUtils.showToast(activity.getResources().getString(com.wellatro.news.R.string.let_user_to_book_channel_to_group_success), true);
                            }
                        }
                    }
                    // Runs for every result, so the subscribe label reappears after showLoading
                    // hid it even when adding failed.
                    refreshItem(channelInfo);
                }
            });
            reportCreateChannel("newsContentTop", "news");
        }
    }

    /**
     * Adds one to a count written as a number followed by 人订阅, so 123人订阅 becomes 124人订阅. Counts
     * containing 万, lacking that suffix, or whose prefix does not parse as an int are left
     * unchanged.
     */
    private void updateBookCount(ChannelInfo channelInfo) {
        if (!TextUtils.isEmpty(channelInfo.bookCount)) {
            String bookCnt = channelInfo.bookCount;
            if (!bookCnt.contains("万")) {
                int p = bookCnt.indexOf("人订阅");
                if (p != -1) {
                    String substring = bookCnt.substring(0, p);
                    try {
                        int c = Integer.parseInt(substring);
                        channelInfo.bookCount = (c + 1) + "人订阅";
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    private void reportClickChannel(String page) {
        if (toolbarInfo != null) {
            // currentChannel returns a value whenever an item is bound, even one that is neither a
            // channel nor a media card, so both reports go out in that case.
            ChannelInfo2 channelInfo2 = currentChannel();
            if (channelInfo2 != null) {
                ReportTracker.reportEvent(null, "clickChannel", "newSourceCard");
                UserActionReporter.reportSearchItemSource(((HipuBaseAppCompatActivity) activity).getPageEnumid(), toolbarInfo.getViewType(), channelInfo2, null, null, toolbarInfo.getFromId(), null);
            }
        }
    }

    private void reportCreateChannel(String page, String source) {
        if (toolbarInfo != null) {
            ChannelInfo2 channelInfo2 = currentChannel();
            if (channelInfo2 != null) {
                // The NewsItem only carries the source plus the device and push tokens as group id
                // and group from id for the report.
                NewsItem newsItem = new NewsItem();
                newsItem.source = source;
                newsItem.groupId = CommonBusinessModule.getInstance().deviceToken;
                newsItem.groupFromId = CommonBusinessModule.getInstance().pushToken;
                UserActionReporter.reportDocWord(((HipuBaseAppCompatActivity) activity).getPageEnumid(), toolbarInfo.getViewType(), channelInfo2, newsItem, null, toolbarInfo.getFromId(), null);
                ReportTracker.reportEvent(activity, "createChannel", page);
            }
        }
    }

    /**
     * Returns null only when nothing is bound; otherwise a new ChannelInfo2 with id, from id and
     * name copied from a channel or media card, and with nothing set for other item types.
     */
    private ChannelInfo2 currentChannel() {
        ChannelInfo2 channelInfo2 = null;
        if (toolbarInfo != null) {
            ContentItem item = toolbarInfo.getItem();
            channelInfo2 = new ChannelInfo2();
            if (item instanceof ChannelInfo) {
                ChannelInfo channel = asChannel(item);
                if (channel != null) {
                    channelInfo2.channelId = channel.id;
                    channelInfo2.fromId = channel.fromId;
                    channelInfo2.name = channel.name;
                }
            } else if (item instanceof MediaCardData) {
                MediaCardData mediaCardData = asMediaCard(item);
                if (mediaCardData != null) {
                    channelInfo2.channelId = mediaCardData.channelId;
                    channelInfo2.fromId = mediaCardData.fromId;
                    channelInfo2.name = mediaCardData.mediaName;
                }
            }
        }
        return channelInfo2;
    }

    /**
     * Reports the move first, then inserts the channel near the front of the new group, removes it
     * from the old one and sends both groups to ChannelManager, whose listener ignores the
     * outcome.
     */
    private void moveChannelBetweenGroups(ChannelInfo2 channel, String newName, String oldName, boolean newCreate) {
        if (toolbarInfo == null || TextUtils.isEmpty(newName) || channel == null) return;
        ChannelGroup newGroup = GlobalDataCache.getInstance().getUserData().findGroupByName(newName);
        ChannelGroup oldGroup = GlobalDataCache.getInstance().getUserData().findGroupByName(oldName);
        UserActionReporter.reportGroupMove(toolbarInfo.getFromId(), channel, oldGroup, newGroup, true);
        if (!newCreate && newGroup != null && newGroup instanceof ChannelGroup) {
            // The insert position is the group size minus one, floored at 0 and capped at 4 for a
            // "g90" source or 2 otherwise: 10 channels in an ordinary group give 9, capped to 2; 2
            // channels give 1; an empty group gives 0.
            int index = Math.max(newGroup.channels.size() - 1, 0);
            int offset = "g90".equalsIgnoreCase(newGroup.source) ? 4 : 2;
            if (index > offset) index = offset;
            newGroup.channels.add(index, channel);
            if (oldGroup != null) oldGroup.channels.remove(channel);
            List<ChannelGroup> groups = new ArrayList<>();
            groups.add(newGroup);
            if (oldGroup != null) groups.add(oldGroup);
            ChannelManager.getInstance().updateGroups(groups, new ChannelManager.GroupEditListener() {
                @Override
                public void onSuccess(ChannelGroup group) {

                }

                @Override
                public void onFailure(int reason) {

                }
            });
        }
    }

    /**
     * Nothing happens for a card ChannelManager already counts as followed, or when the user data
     * has no "g90" group; the action source comes from a HipuBasedCommentActivity host and is
     * empty otherwise.
     */
    private void handleMediaClick(final MediaCardData mediaCardData) {
        if (!isMediaFollowed(mediaCardData)) {
            String actionSrc = "";
            if (activity instanceof HipuBasedCommentActivity) {
                actionSrc = ((HipuBasedCommentActivity) activity).mActionSrc;
            }
            ChannelGroup wemediaGroup = GlobalDataCache.getInstance().getUserData().findGroup("g90");
            if (wemediaGroup != null) {
                if (toolbarView != null) toolbarView.showLoading();
                ChannelManager.getInstance().addChannelToGroup(wemediaGroup.groupId, mediaCardData.toChannelInfo(), actionSrc, "g90".equals(CommonBusinessModule.getInstance().pushToken) ? 2 : 3, bookListener = new ChannelManager.ChannelResultListener() {
                    @Override
                    public void onChannelResult(int result, ChannelInfo2 channel) {
                        // Marks the card booked whatever result is passed and redraws through
                        // updateView, which also brings back the label hidden by showLoading.
                        if (activity != null && toolbarView != null) {
                            toolbarView.hideLoading();
                            mediaCardData.booked = true;
                            toolbarView.updateView(mediaCardData);
                        }
                    }
                });
                reportCreateChannel("newsContentTop", "picture_gallery");
            }
        }
    }

    /**
     * Syncing first lets the view draw the stored follow state rather than a flag on the item that
     * is out of date.
     */
    private void refreshItem(ContentItem item) {
        syncSubscribeState(item);
        if (toolbarView != null) toolbarView.updateView(item);
    }

    /**
     * Only ever sets flagged or booked to true; a subscription removed elsewhere is not cleared
     * here.
     */
    private void syncSubscribeState(ContentItem item) {
        if (item instanceof ChannelInfo) {
            ChannelInfo channelInfo = (ChannelInfo) item;
            boolean followed = channelInfo != null && (channelInfo.flagged || GlobalDataCache.getInstance().getUserData().containsChannel(channelInfo.toChannel(), ChannelManager.getInstance().getCurrentChannelId()));
            if (followed) {
                channelInfo.flagged = true;
            }
        } else if (item instanceof MediaCardData) {
            MediaCardData mediaCardData = (MediaCardData) item;
            boolean followed = mediaCardData != null && (mediaCardData.booked || isMediaFollowed(mediaCardData));
            if (followed) {
                mediaCardData.booked = true;
            }
        }
    }

    private boolean isMediaFollowed(MediaCardData mediaCardData) {
        return ChannelManager.getInstance().isChannelFollowed(mediaCardData.toChannelInfo());
    }

    /**
     * These as* casts return null for any other type, which is how each view tells whether it can
     * draw the bound item.
     */
    public ChannelInfo asChannel(ContentItem item) {
        return item instanceof ChannelInfo ? (ChannelInfo) item : null;
    }

    /** Shows a header in the toolbar (the bound item becomes the header). */
    public void setToolbarInfo(ToolbarInfo info, String from) {
        bind(info, from);
    }

    /** The recommended items view covers the page: the toolbar gives way while it shows. */
    public void onRecommendViewShow() {
        hide();
    }

    public void onRecommendViewHide() {
        show();
    }

    public ToolbarInfo asToolbarInfo(ContentItem item) {
        return item instanceof ToolbarInfo ? (ToolbarInfo) item : null;
    }

    public MediaCardData asMediaCard(ContentItem item) {
        return item instanceof MediaCardData ? (MediaCardData) item : null;
    }

    public TitleData asTitle(ContentItem item) {
        return item instanceof TitleData ? (TitleData) item : null;
    }
}
