/*
 * Base class for Weibo celebrity cards, which puts the shared author header, like and comment
 * counts and action buttons in one place. Each constructor calls the subclass's initLayout, which
 * must inflate a layout holding the shared ids, then binds those ids. setItemData accepts only a
 * VideoLiveItem, renders the shared parts, then calls refreshContent for the subclass's body.
 * While attached, the view is registered on EventBus, and sticky PagedStateEvents for the same
 * docId update the like state in place. Clicks open the author profile, the dislike menu, a like
 * action or the article with the comment box.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.ui.content.HipuWebViewActivity;
import com.wellatro.news.ui.content.NewsActivity;
import com.wellatro.nightmode.widget.YdLinearLayout;
import com.wellatro.nightmode.widget.YdRelativeLayout;
import com.wellatro.nightmode.widget.YdTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ChannelInfo2;
import unnamed.GlobalDataCache;
import unnamed.NewsItem;
import unnamed.PagedStateEvent;
import unnamed.UserActionReporter;
import unnamed.ChannelCacheUtils;
import unnamed.NewsListHost;
import unnamed.DislikePopupHelper;
import unnamed.VideoLiveItem;
import unnamed.BadgeDrawables;
import unnamed.CardActionHelper;

@NBSInstrumented
public abstract class WeiboCelebrityBaseCardView extends YdLinearLayout implements View.OnClickListener {
    /**
     * Must be set before the dislike menu's feedback or a "normal" openDetail runs, since both
     * dereference it.
     */
    protected NewsListHost channel = null;
    protected VideoLiveItem itemData = null;
    protected boolean initialized;
    /**
     * Assigned only by the subclass in initLayout; openDetail("normal") casts it to Activity.
     */
    protected Context context;
    protected YdRelativeLayout headerPanel;
    protected YdTextView nameText;
    protected YdTextView thumbDescText;
    protected YdTextView commentDescText;
    protected YdTextView thumbUpText;
    protected YdTextView writeCommentText;
    protected YdRoundedImageView profileImage;
    protected YdNetworkImageView profileVIcon;
    private View toggleButton;

    public WeiboCelebrityBaseCardView(Context context) {
        this(context, null);
    }

    public WeiboCelebrityBaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
        bindViews();
    }

    /**
     * The order matters: initLayout must inflate the layout before bindViews looks up views in it.
     */
    public WeiboCelebrityBaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
        bindViews();
    }

    protected abstract void initLayout(Context context);

    /**
     * Registration is tied to attachment, so detached cards get no events; because the subscriber
     * is sticky, the last posted PagedStateEvent is delivered as soon as registration happens.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    protected abstract void refreshContent();

    /**
     * Data that is null or of another type is ignored; refreshContent runs after the shared views
     * so that subclasses see itemData already set.
     */
    public void setItemData(NewsListHost channel, NewsItem data) {
        this.channel = channel;
        if (data != null && data instanceof VideoLiveItem) {
            itemData = (VideoLiveItem) data;
            updateViews();
            refreshContent();
        }
    }

    /**
     * Every id here must exist in the layout inflated by the subclass, because the listeners are
     * set without null checks.
     */
    private void bindViews() {
        headerPanel = (YdRelativeLayout) findViewById(R.id.weibo_header_panel_bg);
        profileImage = (YdRoundedImageView) findViewById(R.id.weibo_card_profile);
        profileVIcon = (YdNetworkImageView) findViewById(R.id.weibo_card_profile_v_icon);
        nameText = (YdTextView) findViewById(R.id.weibo_card_name);
        toggleButton = findViewById(R.id.btnToggle);
        thumbDescText = (YdTextView) findViewById(R.id.thumb_desc);
        commentDescText = (YdTextView) findViewById(R.id.comment_desc);
        thumbUpText = (YdTextView) findViewById(R.id.thumb_up);
        writeCommentText = (YdTextView) findViewById(R.id.write_comment);
        headerPanel.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        thumbUpText.setOnClickListener(this);
        writeCommentText.setOnClickListener(this);
    }

    /**
     * Rebuilds all shared views from itemData, and is called both from setItemData and from the
     * event handler. The two count texts are the number followed by a fixed suffix.
     */
    private void updateViews() {
        thumbDescText.setText(String.valueOf(itemData.likeCount + "赞"));
        commentDescText.setText(String.valueOf(itemData.commentCount + "评"));
        profileImage.setOval(true);
        profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        profileImage.setImageUrl(itemData.profileImageUrl, 4, true, true);
        // authorChannel may be null, as openArticle also allows; the badge is cleared in that case.
        if (itemData.authorChannel != null) {
            profileVIcon.setImageResource(BadgeDrawables.getSmallRoundBadgeRes(itemData.authorChannel.verifyType));
        } else {
            profileVIcon.setImageDrawable(null);
        }
        nameText.setText(itemData.userName);
        // bindCountWithDrawable sets the like button's drawable for the liked state, and the line
        // after it appends the matching label to whatever text that call left.
        CardActionHelper.bindCountWithDrawable(thumbUpText, itemData.isLiked, 0, R.drawable.weibo_card_thmubup_h, R.drawable.weibo_card_thmubup_h, R.drawable.weibo_card_thmubup, R.drawable.weibo_card_thmubup);
        if (itemData.isLiked) {
            thumbUpText.setText(String.valueOf(thumbUpText.getText() + "已赞"));
        } else {
            thumbUpText.setText(String.valueOf(thumbUpText.getText() + "赞一个"));
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        // The ids checked here are shared by all subclasses; a subclass's onClick calls super
        // first and then handles its own ids.
        if (id == R.id.btnToggle) {
            showMoreMenu(toggleButton.getRootView(), findViewById(R.id.btnToggle));
        } else if (id == R.id.weibo_header_panel_bg) {
            openArticle();
        } else if (id == R.id.thumb_up) {
            likeItem(view);
        } else if (id == R.id.write_comment) {
            openDetail("iputbox");
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * The feedback callback runs persistAndNotify and sends the report whether isFeedbacked is
     * true or false.
     */
    private void showMoreMenu(final View rootView, View anchor) {
        DislikePopupHelper popupWindow = new DislikePopupHelper(getContext(), itemData);
        popupWindow.setDismissListener(new DislikePopupHelper.OnFeedbackListener() {
            @Override
            public void onFeedback(boolean isFeedbacked) {
                persistAndNotify();
                new UserActionReporter.ActionSender(28).page(17).module(97).send();
            }
        });
        popupWindow.show(rootView, anchor);
    }

    /**
     * Records the item in the deleted-doc cache, then asks the host channel to update the view for
     * this docId; channel must be non-null.
     */
    private void persistAndNotify() {
        GlobalDataCache.getInstance().addDeletedDoc(itemData);
        channel.showViewWithTag(this, itemData.docId);
    }

    /**
     * handleThumbUp runs first and is passed itemData, so the like state and count read below
     * reflect the toggle. The button and the count label are then redrawn.
     */
    private void likeItem(View view) {
        CardActionHelper.handleThumbUp(getContext(), itemData, 98, "tweet_picture", view, thumbDescText, 0, 0, 0, 0);

        CardActionHelper.bindCountWithDrawable(thumbUpText, itemData.isLiked, 0, R.drawable.weibo_card_thmubup_h, R.drawable.weibo_card_thmubup_h, R.drawable.weibo_card_thmubup, R.drawable.weibo_card_thmubup);
        if (itemData.isLiked) {
            thumbUpText.setText(String.valueOf(thumbUpText.getText() + "已赞"));
        } else {
            thumbUpText.setText(String.valueOf(thumbUpText.getText() + "赞一个"));
        }
        CardActionHelper.setCountText(thumbDescText, itemData.likeCount);
        String numberText = thumbDescText.getText().toString();
        // If setCountText leaves the label empty, the label shows zero with the suffix instead of
        // the suffix alone.
        if (TextUtils.isEmpty(numberText)) {
            thumbDescText.setText("0赞");
        } else {
            thumbDescText.setText(String.valueOf(numberText + "赞"));
        }
    }

    /**
     * The profile page opens only when authorChannel is set, but the 300 action is reported on
     * every call. The channel name falls back to "" when the lookup under "g90" finds nothing.
     */
    protected void openArticle() {
        ChannelInfo2 channel = itemData.authorChannel;
        if (channel != null) {
            String profileLink = ChannelCacheUtils.buildChannelShareUrl(channel);
            HipuWebViewActivity.launchActivity(getContext(), profileLink, "transparent", "", null, null);
        }

        ChannelInfo2 pageChannel = GlobalDataCache.getInstance().getChannel(itemData.channelId, "g90");
        String channelName = "";
        if (pageChannel != null) {
            channelName = pageChannel.name;
        }
        new UserActionReporter.ActionSender(300).page(17).module(98).channelId(itemData.channelId).channelName(channelName).send();
    }

    /**
     * type is matched literally: "normal" opens the article, and "iputbox" (spelled this way, as
     * onClick passes it) opens it with the comment box popped up. Any other value only does the
     * channel-name lookup.
     */
    protected void openDetail(String type) {
        ChannelInfo2 pageChannel = GlobalDataCache.getInstance().getChannel(itemData.channelId, "g90");
        String channelName = "";
        if (pageChannel != null) {
            channelName = pageChannel.name;
        }
        switch (type) {
            case "normal":

                // The host's data source is stored on the application before NewsActivity
                // launches.
                HipuApplication.getInstance().mTempDataSource = channel.getDataSource();
                NewsActivity.launchActivity((Activity) context, itemData.docId, 0, 0, null, null, null, null, null, NewsItem.ItemType.News, itemData.displayType, 0);
                new UserActionReporter.ActionSender(26).page(17).module(98).channelId(itemData.channelId).channelName(channelName).docId(itemData.docId).tag(itemData.reportTag).reportSource(itemData.reportSource).impId(itemData.impId).send();
                break;
            case "iputbox":
                // The bundle flag pop_write_comment_window=1 is what makes NewsActivity open the
                // write-comment window.
                Bundle tmpParams912 = new Bundle();
                tmpParams912.putInt("pop_write_comment_window", 1);
                NewsActivity.launchActivity((Activity) getContext(), itemData.docId, 0, 0, null, null, null, null, itemData.impId, NewsItem.ItemType.News, itemData.displayType, 0, tmpParams912);
                new UserActionReporter.ActionSender(912).page(17).module(98).actionSource("inputbox").channelId(itemData.channelId).channelName(channelName).docId(itemData.docId).send();
                break;
            default:
        }

    }

    /**
     * Delivered on the main thread, so updateViews can touch the views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PagedStateEvent event) {
        // Events whose identifier differs from this card's docId are ignored; itemData must be
        // set, because its docId is read here.
        if (event == null || !TextUtils.equals(event.getIdentifier(), itemData.docId)) {
            return;
        }
        // Copies the event's fields into the shared item, then redraws the counts and the like
        // button.
        itemData.isLiked = event.isVisible();
        itemData.likeCount = event.getPage();
        itemData.expanded = event.isExpanded();
        itemData.total = event.getTotal();
        updateViews();
    }
}
