/*
 * Binds one video card to a bottom bar of source avatar, verified badge, source name, comment
 * count, like, share and a toggle button, and turns taps on them into card actions. setCard stores
 * the VideoItem and fills the views; it must run before any tap, because onClick,
 * refreshLikeState, updateCommentCount and the dislike path all read card. setListView and
 * setReportInfo are optional: they supply the host list and the report fields passed to the like,
 * share, comment and dislike calls. The setEnabled override keeps a flag that onClick checks, so a
 * disabled bar ignores taps on its children.
 */
package com.wellatro.news.ui.widgets.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRoundedImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.lists.ContentListActivity;
import com.wellatro.nightmode.widget.YdLinearLayout;

import unnamed.BadgeDrawables;
import unnamed.CardActionHelper;
import unnamed.ChannelInfo2;
import unnamed.DislikeNewsRequest;
import unnamed.DislikePopupHelper;
import unnamed.LocalFavoriteDao;
import unnamed.GlobalDataCache;
import unnamed.MiaopaiVideoParser;
import unnamed.NewsListHost;
import unnamed.ToastUtils;
import unnamed.UserActionReporter;
import unnamed.VideoItem;
import unnamed.VideoPlayerManager;

/**
 * 视频底部信息
 */
@NBSInstrumented
public class VideoInfoPartView extends YdLinearLayout implements View.OnClickListener {
    private YdRoundedImageView sourceImage;
    private YdNetworkImageView sourceVerifiedIcon;
    private TextView sourceName;
    private TextView commentCountView;
    private ImageView likeButton;
    private ImageView toggleButton;

    private NewsListHost listView;
    private VideoItem card;
    private String reportSource;
    private String reportExtra;
    private int reportPosition;
    /**
     * Mirrors the View enabled state; child views stay clickable, but onClick returns at once
     * while this is false.
     */
    private boolean enabled = true;

    public VideoInfoPartView(Context context) {
        super(context);
        initViews();
    }

    public VideoInfoPartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoInfoPartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates the layout into this view and routes every button to this view's onClick, which
     * tells them apart by id; the share button needs no field because only its id is used later.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_video_info, this);
        sourceImage = (YdRoundedImageView) findViewById(R.id.source_image);
        sourceImage.setOval(true);
        sourceVerifiedIcon = (YdNetworkImageView) findViewById(R.id.source_v_icon);
        sourceName = (TextView) findViewById(R.id.source_name);
        commentCountView = (TextView) findViewById(R.id.txtCommentCount);
        likeButton = (ImageView) findViewById(R.id.ivLike);
        ImageView shareButton = (ImageView) findViewById(R.id.shareBtn);
        toggleButton = (ImageView) findViewById(R.id.btnToggle);

        sourceImage.setOnClickListener(this);
        sourceName.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
    }

    /**
     * The label prefers channelName, then source; with neither, INVISIBLE hides the text but keeps
     * its space in the layout. openContentList uses the same fallback order, so the label and the
     * opened channel name match.
     */
    public void setCard(VideoItem card) {
        this.card = card;
        if (!TextUtils.isEmpty(this.card.channelName)) {
            sourceName.setVisibility(View.VISIBLE);
            sourceName.setText(this.card.channelName);
        } else if (!TextUtils.isEmpty(this.card.source)) {
            sourceName.setVisibility(View.VISIBLE);
            sourceName.setText(this.card.source);
        } else {
            sourceName.setVisibility(View.INVISIBLE);
        }

        sourceImage.setImageUrl(this.card.sourceIconUrl, 4, false);
        sourceVerifiedIcon.setImageResource(BadgeDrawables.getSmallRoundBadgeRes(this.card.sourceVerifiedType));

        updateCommentCount();
        refreshLikeState();
    }

    @Override
    public void onClick(View v) {
        // Each enter call is paired with an exit call, including on the early return for a
        // disabled bar below.
        NBSEventTraceEngine.onClickEventEnter(v, this);

        if (!enabled) {
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
        switch (v.getId()) {
            case R.id.source_image:
            case R.id.source_name:
                openContentList();
                break;
            case R.id.shareBtn:
                // For cards that MiaopaiVideoParser recognises, a toast is shown instead of
                // starting the share flow.
                if (MiaopaiVideoParser.isMiaopaiVideo(card)) {
                    ToastUtils.showToastRes(R.string.renren_sdk_provider_unsupport_share, false);
                } else {
                    CardActionHelper.handleShare(getContext(), card, 49, reportPosition);
                }
                break;
            case R.id.btnToggle:
                showMorePopup(toggleButton.getRootView(), toggleButton);
                break;
            case R.id.ivLike:
                CardActionHelper.handleLike(getContext(), card, reportSource, reportExtra,
                        reportPosition, likeButton, null, 0);
                break;
            case R.id.txtCommentCount:
                // The comment action needs the host list, so it is skipped when none was set, but
                // the action report below still runs whenever the context is a
                // HipuBaseAppCompatActivity that is not finishing.
                if (listView != null) {
                    CardActionHelper.handleComment(getContext(), card, reportSource, listView, this);
                }
                if (getContext() instanceof HipuBaseAppCompatActivity && !((HipuBaseAppCompatActivity) getContext()).isFinishing()){
                    UserActionReporter.reportDocActionDetail(904, ((HipuBaseAppCompatActivity) getContext()).getPageEnumid(),
                            card, null, null, 0, null, 0);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;
    }

    /**
     * Builds a ChannelInfo2 from the card's channel fields and opens the content list; the name is
     * an empty string when both channelName and source are empty. The context is cast to Activity,
     * so this view must live in an Activity context.
     */
    private void openContentList() {
        String cname = "";
        if (!TextUtils.isEmpty(card.channelName)) {
            cname = card.channelName;
        } else if (!TextUtils.isEmpty(card.source)) {
            cname = card.source;
        }
        ChannelInfo2 channel = new ChannelInfo2();
        channel.name = cname;
        channel.image = card.sourceIconUrl;
        channel.channelId = card.channelId;
        channel.type = card.channelType;
        channel.description = card.channelDescription;
        channel.tag = card.channelTag;
        ContentListActivity.launch((Activity) getContext(), channel, 1);
    }

    /**
     * The like state is re-read from LocalFavoriteDao and written back into the card before the icon
     * is bound, so the card follows stored favourites.
     */
    public void refreshLikeState() {
        card.liked = LocalFavoriteDao.isFavorite(card);
        CardActionHelper.bindLikeIcon(likeButton, card);
    }

    /**
     * When bindCommentCount leaves the text empty, the generic comment string is shown so the
     * button never appears blank.
     */
    public void updateCommentCount() {
        CardActionHelper.bindCommentCount(commentCountView, card);
        if (TextUtils.isEmpty(commentCountView.getText()))
            commentCountView.setText(getContext().getString(R.string.comment));
    }

    protected void showMorePopup(View rootView, View anchorView) {
        // The helper is built per tap around the current card, and the listener passes the
        // negation of its isDislike flag on to onDislikeResult.
        DislikePopupHelper helper = new DislikePopupHelper(getContext(), card);
        helper.setDismissListener(new DislikePopupHelper.OnFeedbackListener() {
            @Override
            public void onFeedback(boolean isDislike) {
                onDislikeResult(!isDislike);
            }
        });
        helper.show(rootView, anchorView);
    }

    /**
     * Whatever the flag, the card is removed from local favourites, added to the deleted docs in
     * GlobalDataCache, the video player is released, and the host list is told about this view and
     * the card's docId; only when dislike is true is a DislikeNewsRequest built and dispatched to
     * the server.
     */
    protected void onDislikeResult(boolean dislike) {
        LocalFavoriteDao.deleteItem(card);
        if (dislike) {
            DislikeNewsRequest request = new DislikeNewsRequest(null);
            request.dislikeNews(card.docId, reportExtra, reportPosition, -1, false, null, card.reportId, card.reportMeta);
            request.dispatch();
        }
        GlobalDataCache.getInstance().addDeletedDoc(card);

        //reset the video player
        VideoPlayerManager.getInstance().onRelease();

        if (listView != null) {
            listView.showViewWithTag(this, card.docId);
        }
    }

    public void setListView(NewsListHost listView) {
        this.listView = listView;
    }

    /**
     * These values are only stored here and read later by the like, share, comment and dislike
     * actions; until this is called the strings stay null and the position stays 0.
     */
    public void setReportInfo(String reportSource, String reportExtra, int reportPosition) {
        this.reportSource = reportSource;
        this.reportExtra = reportExtra;
        this.reportPosition = reportPosition;
    }

    /**
     * Only the source name and comment count text views take the color; the icons are left
     * unchanged.
     */
    public void setTextColor(int color) {
        sourceName.setTextColor(color);
        commentCountView.setTextColor(color);
    }
}
