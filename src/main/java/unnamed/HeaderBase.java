/*
 * Shared header logic for a content list activity: subclasses inflate the view and may supply a
 * title, share popup and share data, while this class wires the book, back and share buttons and
 * drives subscribing. initHeader must run first, because it creates headerView and finds the
 * button and status views that the later methods touch. A book tap goes through subscribe and
 * createChannel to the channel manager, whose answer reaches bookCallback; that callback updates
 * the activity and the subclass's share data. setBooked, setUnbooked and showBooking switch the
 * button's text, icon and click handler as the state changes.
 */
package unnamed;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.news.ui.newslist.NewsListView;

public abstract class HeaderBase {
    protected ContentListActivity activity;
    private HeaderType headerType;
    protected View headerView;
    protected TextView titleView;

    private TextView bookStatusView;
    private View bookButton;
    private View backButton;
    private View shareButton;
    private ChannelManager.ChannelResultListener createListener;

    /**
     * Handles the outcome of adding the channel. Code 0 marks the activity's button ordered, lets
     * the subclass record the returned channel and, unless the share dialog was just shown, toasts
     * success. Codes above 699, such as 700, show a server error; lower nonzero codes, such as
     * 500, show the create-failed toast.
     */
    ChannelManager.ChannelResultListener bookCallback = new ChannelManager.ChannelResultListener() {
        @Override
        public void onChannelResult(int resultCode, ChannelInfo2 channelInfo) {
            if (resultCode == 0) //suc
            {
                // With no channel info on success, nothing else in this callback runs, including
                // the button re-enable below.
                if (channelInfo == null) {
                    return;
                }
                activity.setBookButtonToOrdered();
                updateShareData(channelInfo);

                // subscribe clears this flag when it shows the share dialog, so no success toast
                // appears alongside the dialog.
                if (activity.mShouldShowBookSuccess) {
                    ToastUtils.showToastRes(R.string.book_channel_suc_tip, true);
                }
            } else {
                if (resultCode > 699) {
                    ToastUtils.showServerError(resultCode);
                } else {
                    ToastUtils.showToastRes(R.string.create_channel_failed, false);
                }
            }

            enableBookButton();

            if (ChannelManager.getInstance().isChannelFollowed(channelInfo)) {
            }

        }
    };
    private View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network no subscribe attempt is made; only the disconnect toast appears.
            if (!NetworkUtils.isConnected()) {
                ToastUtils.showToast(HipuApplication.getInstanceApplication().getResources().getString(com.wellatro.ad.R.string.network_disconnected), false);
                return;
            }
            // The completion callback re-enables the activity's own book button, which
            // createChannel disabled.
            subscribe(null, new ContentListActivity.BookCallback() {
                @Override
                public void onComplete() {

                    activity.enableBookBtn();
                }
            });
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onShareClicked();
        }
    };

    public HeaderBase(ContentListActivity activity, HeaderType type) {
        this.activity = activity;
        this.headerType = type;
    }

    protected abstract View createHeaderView();

    public NewsListView.KeywordChannelNameListener createListener() {
        return null;
    }

    protected String getTitle() {
        return null;
    }

    protected SharePopup createSharePopup() {
        return null;
    }

    protected ChannelInfo2 getShareData() {
        return null;
    }

    protected void updateShareData(ChannelInfo2 channelInfo) {
    }

    /**
     * Returns false only when the subclass builds no view; missing child views are tolerated and
     * simply left unwired.
     */
    public boolean initHeader() {
        boolean result = false;
        headerView = createHeaderView();
        if (headerView == null) {
            result = false;
        } else {
            // Push list headers have no book controls, so bookStatusView and bookButton stay null
            // for them and the methods guarded on those fields do nothing.
            if (headerType != HeaderType.PUSH_LIST) {
                bookStatusView = (TextView) headerView.findViewById(R.id.txv_book_status);
                bookButton = headerView.findViewById(R.id.btn_header_book);
                // A hidden book button gets no click handler; setUnbooked applies the same
                // visibility rule when restoring it.
                if (bookButton != null && bookButton.getVisibility() == View.VISIBLE) {
                    bookButton.setOnClickListener(bookClickListener);
                }
            }
            backButton = headerView.findViewById(R.id.push_back);
            if (backButton != null) {
                backButton.setOnClickListener(backClickListener);
            }

            shareButton = headerView.findViewById(R.id.btn_header_share);
            if (shareButton != null) {
                shareButton.setOnClickListener(shareClickListener);
            }

            titleView = (TextView) headerView.findViewById(R.id.txv_header_title);
            String title = getTitle();
            // An empty or null title, which the base getTitle returns, leaves the layout's own
            // title text in place.
            if (null != titleView && !TextUtils.isEmpty(title)) {
                titleView.setTextSize(FontScaleUtil.unscaleFont(17.0f));
                titleView.setText(title);
            }
            result = true;
        }

        return result;
    }


    public void onShareClicked() {
        if (null != activity) {
            // The mask is shown before the popup; SelfMediaHeader's popup removes it when
            // dismissed.
            activity.showMask();
            SharePopup sharePopup = createSharePopup();
            if (sharePopup != null) {
                sharePopup.show();
            }
        }
    }

    public void setBooked() {
        if (activity != null && bookStatusView != null && headerView != null) {
            // Dropping the listener stops a tap from subscribing an already booked channel again.
            bookButton.setOnClickListener(null);
            bookStatusView.setText(activity.getString(R.string.booked));
            // Self-media headers show the state icon in a separate image view; other headers draw
            // it to the left of the status text.
            if (headerType == HeaderType.SELF_MEDIA) {
                ImageView bookImage = (ImageView) headerView.findViewById(R.id.self_media_header_book_img);
                bookImage.setVisibility(View.VISIBLE);
                bookImage.setImageResource(R.drawable.explore_ch_icon_added);
            } else {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.explore_ch_icon_added);
                bookStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    public void setUnbooked() {
        if (activity != null && bookStatusView != null && headerView != null) {
            if (bookButton != null && bookButton.getVisibility() == View.VISIBLE) {
                bookButton.setOnClickListener(bookClickListener);
            }
            bookStatusView.setText(activity.getString(R.string.book));
            if (headerType == HeaderType.SELF_MEDIA) {
                ImageView bookImage = (ImageView) headerView.findViewById(R.id.self_media_header_book_img);
                bookImage.setVisibility(View.VISIBLE);
                bookImage.setImageResource(R.drawable.explore_ch_icon_add);
            } else {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.explore_ch_icon_add);
                bookStatusView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    public void enableBookButton() {
        if (bookButton != null) {
            bookButton.setEnabled(true);
        }
    }

    /**
     * Disables the button while the request runs; the icon is hidden or cleared and the text shows
     * the booking label until another state method replaces them.
     */
    public void showBooking() {
        if (bookButton != null) {
            bookButton.setEnabled(false);
            if (headerType == HeaderType.SELF_MEDIA) {
                ImageView bookImage = (ImageView) headerView.findViewById(R.id.self_media_header_book_img);
                bookImage.setVisibility(View.GONE);
            } else {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.explore_ch_icon_added);
                bookStatusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            bookStatusView.setText(activity.getString(R.string.booking));
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Starts the channel add, then decides on the share prompt; the view argument is not read.
     */
    public void subscribe(View v, final ContentListActivity.BookCallback callback) {
        if (activity == null) {
            return;
        }
        createChannel(getShareData(), callback);

        // Reset on each subscribe and set again only when the share dialog below is shown.
        activity.mShowBookShareDialogDone = false;
        // The dialog is offered if the share preference was never stored, or neither Tencent nor
        // Sina Weibo is bound, and the first-use tip allows it.
        if (!PrefsStore.hasKey("book_channel_share") || (!TencentWeiboHelper.isTokenValid() && !DeviceUtils.isWeiboAuthorized())) {
            // Showing the dialog records an option time under the "favorite_share" key and
            // suppresses the success toast in bookCallback.
            if (FtueManager.getInstance().shouldShowTip("book_share")) {
                this.activity.showBookShareDialog();
                FtueManager.getInstance().updateLastOptTime("favorite_share");
                activity.mShouldShowBookSuccess = false;
                activity.mShowBookShareDialogDone = true;
            }
        }

        // A stored true preference shares the channel name right away, whether or not the dialog
        // was also shown.
        if (PrefsStore.getBoolean("book_channel_share", false)) {
            ContentListActivity.shareToSocial(this.activity, this.activity.channel.name, false);
        }
    }

    /**
     * Disables the activity's book button, sends the add request and reports the action. With null
     * channel info the callback runs at once, and the request is still sent.
     */
    private void createChannel(ChannelInfo2 channelInfo, final ContentListActivity.BookCallback callback) {
        activity.disableBookBtn();
        if (channelInfo == null && callback != null) {
            callback.onComplete();
        }
        // Source code is 2 when the group came from "g90", else 3.
        // ChannelManager holds its listener weakly: the header keeps it till the answer comes
        ChannelManager.getInstance().addChannelToGroup(activity.currentGroupId, channelInfo, "channel_news_list", "g90".equals(activity.currentGroupFromId) ? 2 : 3, createListener = new ChannelManager.ChannelResultListener() {
            @Override
            public void onChannelResult(int resultCode, ChannelInfo2 resultValue) {

                // The caller's completion runs first, then the shared result handling in
                // bookCallback.
                if (null != callback) {
                    callback.onComplete();
                }
                bookCallback.onChannelResult(resultCode, resultValue);
            }
        });

        NewsItem news = new NewsItem();
        news.groupFromId = activity.currentGroupFromId;
        news.groupId = activity.currentGroupId;
        ContentValues extra = new ContentValues();
        int actionId;
        // Requests started from a web view report action 300 with source webViewDiscover; all
        // others report 302 with searchResultView.
        if (activity.mbFromWebView) {
            extra.put("actionSrc", "webViewDiscover");
            actionId = 300;
            ReportTracker.reportEventPair(activity, "createChannel", "actionSrc", "webViewDiscover");
        } else {
            extra.put("actionSrc", "searchResultView");
            actionId = 302;
            ReportTracker.reportEventPair(activity, "createChannel", "actionSrc", "searchResultView");
        }
        UserActionReporter.reportDocWord(activity.getPageEnumid(), actionId, channelInfo, news, null, null, extra);
    }

}
