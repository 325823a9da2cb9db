/*
 * A large header-style channel card: the channel_header layout with a cover image, an ad tag, a
 * title, a share button and a follow progress button. bindData shows the share button by
 * channel.hideShare, picks a cover source and sets the follow button's selected state from
 * ChannelManager. A click on the selected button goes to the base unfollow path, and a click on
 * the unselected one goes to follow and share. The base loading hooks map onto YdProgressButton's
 * start, finishLoading and stopLoading.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.image.YdRatioImageView;
import com.wellatro.news.widget.YdProgressButton;

import unnamed.ChannelManager;

@NBSInstrumented
public class ChannelSubscribeLargeCardView extends ChannelSubscribeBaseCardView
        implements YdProgressButton.ButtonClickListener {

    private YdRatioImageView coverImage;
    private TextView titleView;
    private FrameLayout shareButton;

    /**
     * The inflated layout also holds this alternate button; initViews hides it and shows
     * bookButton instead.
     */
    private FrameLayout pastButton;
    private YdProgressButton bookButton;
    private ImageView adTag;

    public ChannelSubscribeLargeCardView(Context context) {
        super(context);
    }

    public ChannelSubscribeLargeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ChannelSubscribeLargeCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initViews() {
        // Runs inside the base constructor, so the lookups below must finish before any field of
        // this class is read.
        LayoutInflater.from(context).inflate(R.layout.channel_header, this);

        coverImage = (YdRatioImageView) findViewById(R.id.imv_header_bg);
        adTag = (ImageView) findViewById(R.id.ad_tag);
        titleView = (TextView) findViewById(R.id.txv_header_title);
        shareButton = (FrameLayout) findViewById(R.id.btn_header_share);
        pastButton = (FrameLayout) findViewById(R.id.channel_book_past);
        bookButton = (YdProgressButton) findViewById(R.id.channel_book);
        bookButton.setVisibility(View.VISIBLE);
        pastButton.setVisibility(View.GONE);

        // The follow button reports through ButtonClickListener with its selected state; the share
        // button uses the plain onClick below.
        bookButton.setOnButtonClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        if (channel != null) {

            // Share visibility is set on every bind, so a recycled card follows the current channel.
            if (channel.hideShare) {
                shareButton.setVisibility(View.GONE);
            } else {
                shareButton.setVisibility(View.VISIBLE);
            }

            // Cover order: headerImage in main page mode; else image, but only when channelId is
            // set; else a stretched default background drawable.
            if (!TextUtils.isEmpty(channel.headerImage)) {
                loadCover(coverImage, channel.headerImage, true);
            } else if (!TextUtils.isEmpty(channel.image) && !TextUtils.isEmpty(channel.channelId)) {
                loadCover(coverImage, channel.image, false);
            } else {
                coverImage.setmScaleType(ImageView.ScaleType.FIT_XY);
                coverImage.setBackgroundResource(R.drawable.ch_cover_bg);
            }

            if (!TextUtils.isEmpty(channel.name))
                titleView.setText(channel.name);

            // The selected state is set again on every bind, so a recycled card shows the follow
            // state of its current channel.
            if (ChannelManager.getInstance().isChannelFollowed(channel)) {
                bookButton.setSelected(true);
            } else {
                bookButton.setSelected(false);
            }
        }
    }

    @Override
    protected void resetButton() {
        bookButton.stopLoading();
    }

    @Override
    protected void startButtonLoading() {
        bookButton.start();
    }

    @Override
    protected void stopButtonLoading() {
        bookButton.finishLoading();
    }

    /**
     * A null url leaves the cover unchanged. Main page covers and URLs on the static host (with or
     * without the http scheme) load with mode 7; any other URL loads at a fixed 640x320 with mode
     * 5.
     */
    private void loadCover(YdNetworkImageView cover, String url, boolean isMainpage) {
        if (url == null) {
            return;
        }
        if (isMainpage) {
            cover.setImageUrl(url, 7, true);
            if (adTag != null) {
                // Reads cardItem rather than channel, so it relies on setItemData having stored a
                // ChannelCardItem.
                adTag.setVisibility(cardItem.channelInfo.hideAdTag ? GONE : VISIBLE);
            }
        } else if (url.startsWith("http://s.cdn.example") || url.startsWith("s.cdn.example")) {
            cover.setImageUrl(url, 7, true);
        } else {
            cover.setCustomizedImageSize(640, 320);
            cover.setImageUrl(url, 5, false);
        }
    }

    /**
     * Only the share button is handled here; follow clicks arrive through onSelectedClick and
     * onUnselectedClick.
     */
    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            showSharePopup();
        }
    }

    @Override
    public void onSelectedClick(View v) {
        onSubscribeClick(v);
    }

    @Override
    public void onUnselectedClick(View v) {
        onBookShareClick(v);
    }

}
