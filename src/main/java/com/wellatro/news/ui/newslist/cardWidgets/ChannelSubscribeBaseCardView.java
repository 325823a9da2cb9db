/*
 * A channel card that shows one channel and lets the user follow it, unfollow it or share it from
 * a content list page. The constructors store the context and, when it is a ContentListActivity,
 * read its source type and push report parameters before the subclass hook initViews runs.
 * setItemData takes the channel from a ChannelCardItem and calls bindData. Following goes through
 * ChannelManager.addChannelToGroup, and the answer is passed on to subscribeCallback. Unfollowing
 * goes through removeChannelFromGroup. Both drive the subclass button hooks (startButtonLoading,
 * stopButtonLoading, resetButton) and show toasts. Sharing builds a SharePopup while the cover
 * image downloads to the cache on a background thread.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.wellatro.news.R;
import com.wellatro.news.ui.lists.ContentListActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

import unnamed.ActionReporter;
import unnamed.ChannelCardItem;
import unnamed.ChannelInfo2;
import unnamed.ChannelManager;
import unnamed.ChannelShareData;
import unnamed.CommonBusinessModule;
import unnamed.DeviceUtils;
import unnamed.FileDownloadTask;
import unnamed.FlaggedKeyValueEvent;
import unnamed.FtueManager;
import unnamed.GlobalDataCache;
import unnamed.ImageCache;
import unnamed.LogUtils;
import unnamed.NewsItem;
import unnamed.PrefsStore;
import unnamed.ReportParams;
import unnamed.ReportTracker;
import unnamed.SharePopup;
import unnamed.TencentWeiboHelper;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;

public abstract class ChannelSubscribeBaseCardView extends RelativeLayout implements View.OnClickListener {
    /**
     * Used as the log tag when URL encoding fails in getSharePopupWindow.
     */
    public static final String TAG = ChannelSubscribeBaseCardView.class.getSimpleName();

    /**
     * Copied from cardItem.channelInfo in setItemData and null until then; every action method
     * returns early while it is null.
     */
    protected ChannelInfo2 channel;
    private ChannelManager.ChannelResultListener createListener; // ChannelManager holds it weakly: kept till the answer comes
    protected ChannelCardItem cardItem;
    protected Context context;
    /**
     * Stays 1 unless the context is a ContentListActivity; the value 26 turns on push reporting
     * here and the special source flag in share data.
     */
    protected int sourceType = 1;

    /**
     * Filled only when sourceType is 26, and read in updateChannel for the push subscribe reports.
     */
    protected ReportParams pushMeta = null;   //用于通过push进入此页面的情况下，上报的参数

    /**
     * Called from the base constructor, before the subclass constructor body and its field
     * initializers run, so it may use only context and views inflated here.
     */
    protected abstract void initViews();

    /**
     * Called only when channel is non-null, and again on every setItemData, so it must overwrite
     * any state left from an earlier channel.
     */
    protected abstract void bindData();

    /**
     * Loading hooks: startButtonLoading before a request, stopButtonLoading on success,
     * resetButton on any failure code.
     */
    protected abstract void resetButton();

    protected abstract void startButtonLoading();

    protected abstract void stopButtonLoading();


    public ChannelSubscribeBaseCardView(Context context) {
        super(context);
        initFromContext(context);

    }

    public ChannelSubscribeBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromContext(context);
    }

    public ChannelSubscribeBaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromContext(context);
    }

    private void initFromContext(Context context) {
        this.context = context;
        if (this.context instanceof ContentListActivity) {
            sourceType = ((ContentListActivity) this.context).getSourceType();
            // source type 26: the page was opened from a push
            if (sourceType == 26) {
                pushMeta = ((ContentListActivity) this.context).getPushMeta();
            }
        }
        // Runs last, so subclasses already see sourceType and pushMeta while inflating.
        initViews();
    }


    /**
     * Items that are not ChannelCardItem are ignored and the old channel stays; a card item with a
     * null channelInfo replaces cardItem and channel but skips bindData.
     */
    public void setItemData(NewsItem item) {
        if (item instanceof ChannelCardItem) {
            cardItem = (ChannelCardItem) item;
            this.channel = cardItem.channelInfo;
            if (channel != null) {
                bindData();
            }
        }
    }


    /**
     * The mask goes on before the popup shows; the popup's dismiss listener built in
     * getSharePopupWindow removes it.
     */
    public void showSharePopup() {
        if (context != null) {
            if (context instanceof ContentListActivity) {
                ((ContentListActivity) context).showMask();
            }
            SharePopup shareUtil = getSharePopupWindow();
            if (shareUtil != null)
                shareUtil.show();
        }
    }

    /**
     * Returns null when the context is not a ContentListActivity, when channel is null or when URL
     * encoding fails; otherwise it returns a new popup on each call.
     */
    protected SharePopup getSharePopupWindow() {
        if (context == null || !(context instanceof ContentListActivity))
            return null;
        if (channel == null) {
            return null;
        }

        // Image choice: largeImage wins, then headerImage (both give imageType 1), else image
        // (imageType 0). For example, with only image "a.jpg", not an image-server URL, the path
        // becomes the fixed prefix plus "a.jpg".
        if (!TextUtils.isEmpty(channel.image) || !TextUtils.isEmpty(channel.headerImage) || !TextUtils.isEmpty(channel.largeImage)) {
            String maxImagePath = channel.image;
            int imageType = 0;
            if (!TextUtils.isEmpty(channel.largeImage)) {
                maxImagePath = channel.largeImage;
                imageType = 1;
            } else if (!TextUtils.isEmpty(channel.headerImage)) {
                maxImagePath = channel.headerImage;
                imageType = 1;
            }
            // Only a plain image not already on the image server is rewritten: an http URL is
            // URL-encoded and appended to the prefix, and a bare path is appended as is.
            if (!ImageCache.isImageServerUrl(maxImagePath) && (imageType == 0)) {
                if (maxImagePath.startsWith("http")) {
                    try {
                        maxImagePath = "http://i3.cdn.example/image/" + URLEncoder.encode(maxImagePath, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.log(TAG, TAG + "getSharePopupWindow():UnsupportedEncodingException");
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    maxImagePath = "http://i3.cdn.example/image/" + maxImagePath;
                }
            }
            final String maxImagePathCache = ImageCache.getCachePath(maxImagePath, 3);
            final String downsteamUrl = maxImagePath;
            // The download runs off the UI thread and is skipped when the cache file already
            // exists; the popup is built without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!(new File(maxImagePathCache)).exists()) {
                        FileDownloadTask downloader = new FileDownloadTask();
                        downloader.start(downsteamUrl, maxImagePathCache, false);
                    }
                }
            }).start();
        }
        final ContentListActivity activity = (ContentListActivity) context;

        boolean fromPush = sourceType == 26;

        ChannelShareData shareData = new ChannelShareData(channel.name, channel.type);
        shareData.setSpecialSource(fromPush);
        SharePopup popwindow = new SharePopup(activity, shareData, -1, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                activity.removeMask();
            }
        }, null, false, false);
        // The last argument is true when the channel has neither headerImage nor largeImage.
        if (channel != null && !TextUtils.isEmpty(channel.fromId)) {
            ChannelShareData channelShareData = new ChannelShareData(channel);
            channelShareData.setSpecialSource(fromPush);
            popwindow.executeTask(1, channelShareData, TextUtils.isEmpty(channel.headerImage) && TextUtils.isEmpty(channel.largeImage));
        }

        return popwindow;
    }


    /**
     * Only acts on a channel not yet followed. It sends the follow request first and then decides
     * on the share prompt without waiting for the result.
     */
    public void onBookShareClick(View v) {
        if (context == null || !(context instanceof ContentListActivity))
            return;
        if (channel == null) {
            return;
        }
        if (ChannelManager.getInstance().isChannelFollowed(channel)) {
            return;
        }
        final ContentListActivity activity = (ContentListActivity) context;
        subscribe(channel);

        activity.mShowBookShareDialogDone = false;
        // The dialog is offered when the pref key has never been stored, or when neither the Weibo
        // token is valid nor the device is Weibo-authorized, and only if FtueManager still allows
        // the "book_share" tip.
        if (!PrefsStore.contains("book_channel_share")
                || (!TencentWeiboHelper.isTokenValid()
                && !DeviceUtils.isWeiboAuthorized())) {
            if (FtueManager.getInstance().shouldShowTip("book_share")) {
                activity.showBookShareDialog();
                FtueManager.getInstance().updateLastOptTime("favorite_share");
                activity.mShouldShowBookSuccess = false;
                activity.mShowBookShareDialogDone = true;
            }
        }
        // When the stored pref is true, the share goes out at once, even though the follow request
        // may still be pending or may fail.
        if (PrefsStore.getBoolean("book_channel_share", false))
            ContentListActivity.shareToSocial(context, channel.name, false);
    }

    /**
     * Shared handler for follow results, reached through the forwarding listener created in
     * subscribe. Failure codes map to toasts: for example, 703 resets the button and shows a
     * server error, 5 resets it silently, and 12 shows the generic failure toast.
     */
    ChannelManager.ChannelResultListener subscribeCallback = new ChannelManager.ChannelResultListener() {
        @Override
        public void onChannelResult(int resultCode, ChannelInfo2 channelInfo) {

            if (context != null && context instanceof ContentListActivity
                    && channel != null) {
                final ContentListActivity activity = (ContentListActivity) context;
                // Code 0 means success: the spinner stops, the channel's id and meta are merged in
                // updateChannel, and the success toast shows.
                if (resultCode == 0) {
                    if (channelInfo == null) {
                        //异常处理
                        return;
                    }
                    stopButtonLoading();

                    updateChannel(channelInfo);
                    ToastUtils.showToastRes(R.string.book_channel_suc_tip, true);
                } else {
                    resetButton();
                    if (resultCode > 699) {
                        ToastUtils.showServerError(resultCode);
                    } else if (resultCode != 5) {
                        ToastUtils.showToastRes(R.string.create_channel_failed, false);
                    }
                }
                final boolean isBook = ChannelManager.getInstance().isChannelFollowed(channelInfo);
            }
        }
    };

    /**
     * Unfollows only when the user data allows removing this channel for the current device token;
     * otherwise the click does nothing.
     */
    public void onSubscribeClick(View v) {
        if (!(context instanceof ContentListActivity))
            return;
        if (channel == null)
            return;
        if (GlobalDataCache.getInstance().getUserData().canRemoveChannel(channel, CommonBusinessModule.getInstance().deviceToken)) {
            unsubscribe(channel);
        }
    }


    /**
     * The caller has already checked that context is a ContentListActivity, so the cast here is
     * not guarded.
     */
    private void unsubscribe(final ChannelInfo2 channelInfo) {
        final ContentListActivity activity = (ContentListActivity) context;

        startButtonLoading();

        ChannelManager.ErrorListener errorListener = new ChannelManager.ErrorListener() {
            @Override
            public void onError(int errorCode) {
                // Error code 0 means the removal succeeded; failure codes get the same toast
                // mapping as subscribeCallback.
                if (errorCode == 0) {
                    stopButtonLoading();
                    if (channelInfo != null) {
                        // The onChannelSubscribed hook, empty in this class, is the subclass point
                        // after a successful removal.
                        onChannelSubscribed(channelInfo);
                        ToastUtils.showToastRes(R.string.delete_channel_success, true);
                    }
                } else {
                    resetButton();
                    if (errorCode > 699) {
                        ToastUtils.showServerError(errorCode);
                    } else if (errorCode != 5) {
                        ToastUtils.showToastRes(R.string.delete_channel_failed, false);
                    }
                }
            }
        };
        ChannelManager.getInstance().removeChannelFromGroup(activity.currentGroupId, channelInfo, errorListener);
    }


    private void subscribe(final ChannelInfo2 channelInfo) {
        if (context == null || !(context instanceof ContentListActivity))
            return;
        if (channel == null) {
            return;
        }
        final ContentListActivity activity = (ContentListActivity) context;

        startButtonLoading();

        // The fourth argument is 2 when the activity's currentGroupFromId equals "g90", else 3.
        // The anonymous listener only forwards to subscribeCallback.
        ChannelManager.getInstance().addChannelToGroup(activity.currentGroupId, channelInfo, "channel_news_list", "g90".equals(activity.currentGroupFromId) ? 2 : 3, createListener = new ChannelManager.ChannelResultListener() {
            @Override
            public void onChannelResult(int resultCode, ChannelInfo2 channelInfo) {
                subscribeCallback.onChannelResult(resultCode, channelInfo);
            }
        });

        // The report runs right after the request is queued, whatever its outcome. The NewsItem
        // carries only the group ids, and action 300 with "webViewDiscover" or 302 with
        // "searchResultView" follows mbFromWebView.
        NewsItem item = new NewsItem();
        item.groupFromId = activity.currentGroupFromId;
        item.groupId = activity.currentGroupId;
        ContentValues values = new ContentValues();
        int action;
        if (activity.mbFromWebView) {
            values.put("actionSrc", "webViewDiscover");
            action = 300;
            ReportTracker.reportEventPair(context, "createChannel", "actionSrc", "webViewDiscover");
        } else {
            values.put("actionSrc", "searchResultView");
            action = 302;
            ReportTracker.reportEventPair(context, "createChannel", "actionSrc", "searchResultView");
        }
        UserActionReporter.reportChannelAction(activity.getPageEnumid(), action,
                channelInfo, item, null, null, values);
    }

    protected void onChannelSubscribed(ChannelInfo2 channelInfo) {

    }

    /**
     * On success, sends the push subscribe reports when the page came from a push. It copies the
     * server channelId into the local channel, takes meta only if the local one is empty, and
     * posts a FlaggedKeyValueEvent. When the returned channelId is empty, nothing is copied or
     * posted.
     */
    protected void updateChannel(ChannelInfo2 channelInfo) {
        if (context == null || !(context instanceof ContentListActivity))
            return;
        if (channel == null) {
            return;
        }
        final ContentListActivity activity = (ContentListActivity) context;

        if (sourceType == 26 && pushMeta != null) {
            ActionReporter reporter = new ActionReporter(null);
            reporter.setPushChannelParams(channel.channelId, pushMeta, channel.name);
            reporter.send();
            UserActionReporter.reportPushSubscribe(activity.getPageEnumid(), channel, pushMeta);
            ReportTracker.onEvent(context, "SubscribePushChannel");
        }
        if (!TextUtils.isEmpty(channelInfo.channelId)) {
            channel.channelId = channelInfo.channelId;
            if (channel.meta == null && channelInfo.meta != null) {
                channel.meta = channelInfo.meta;
            }
            EventBus.getDefault().post(new FlaggedKeyValueEvent(channelInfo.channelId, channelInfo.name, true));
        }

    }

}
