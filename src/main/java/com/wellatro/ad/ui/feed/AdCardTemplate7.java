/*
 * Shows a video ad card on top of AdCardTemplate3, adding a play button, a duration label and
 * inline or full-screen playback through VideoPlayerManager. bindData formats adData.videoDuration
 * into mm:ss or hh:mm:ss. onClick picks between opening the "/m/advideo" route when videoType is
 * 1, playing inline, showing the feedback popup, or the normal ad click. autoPlayWifi and
 * playVideo share the same VideoInfo building. Each path needs an Activity context and a measured
 * largeRatioImage.
 */
package com.wellatro.ad.ui.feed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.ad.R;
import com.wellatro.news.event.IBaseEvent;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdActionHelper;
import unnamed.CardItem;
import unnamed.ChannelSwitchEvent;
import unnamed.DeferredCallManager;
import unnamed.NetworkUtils;
import unnamed.PlaybackController;
import unnamed.VideoInfo;
import unnamed.VideoParamsFactory;
import unnamed.VideoPlayerManager;

@SuppressWarnings("UnusedDeclaration")
public class AdCardTemplate7 extends AdCardTemplate3 implements View.OnClickListener {
    ImageView playButton;
    TextView durationView;
    ProgressBar loadProgress;

    public AdCardTemplate7(Context context) {
        this(context, null);
    }

    public AdCardTemplate7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AdCardTemplate7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Makes the cover image and duration visible again and stops receiving EventBus events. It is
     * called when a ChannelSwitchEvent is active.
     */
    public void resetVideo() {
        largeRatioImage.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initViews() {
        if (!viewsInitialized) {
            super.initViews();
            playButton = (ImageView) findViewById(R.id.video_play_button);
            durationView = (TextView) findViewById(R.id.video_duration);
            playButton.setOnClickListener(this);
            findViewById(R.id.btnToggle).setOnClickListener(this);
            loadProgress = (ProgressBar) findViewById(R.id.video_load_progress);
            // The progress bar starts hidden. Nothing in this class shows it again.
            loadProgress.setVisibility(View.GONE);
            largeRatioImage.setScaleType(ImageView.ScaleType.FIT_XY);
            largeRatioImage.setOnClickListener(this);

            titleText.setOnClickListener(this);
            findViewById(R.id.bottom_ad_panel).setOnClickListener(this);
        }
    }

    @Override
    protected void bindData() {
        super.bindData();
        if (adData != null) {
            int videoDuration = adData.videoDuration;
            // Durations of zero or less hide the label.
            if (videoDuration <= 0) {
                durationView.setVisibility(View.GONE);
            } else {
                // Treats the value as seconds. For 125 this gives 02:05, and for 3725 it gives 62
                // minutes, which becomes hour 1, minute 2, shown as 01:02:05.
                int second = videoDuration % 60;
                videoDuration = videoDuration / 60;
                if (videoDuration < 60) {
                    durationView.setText(String.format("%02d:%02d", videoDuration, second));
                } else {
                    int minute = videoDuration % 60;
                    int hour = videoDuration / 60;
                    durationView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                }

                if (TextUtils.isEmpty(durationView.getText())){
                    durationView.setVisibility(View.GONE);
                }else {
                    durationView.setVisibility(View.VISIBLE);
                    durationView.setBackgroundResource(R.drawable.pic_number_bg);
                }
            }

        }
    }

    /**
     * Only a ChannelSwitchEvent with active set restores the card; all other events are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        if (event == null) {
            return;
        }
        if (event instanceof ChannelSwitchEvent) {
            if (((ChannelSwitchEvent) event).active) {
                resetVideo();
            }
        }

    }

    @Override
    public void setItemData(PlaybackController playbackController, int position, CardItem adData, boolean isMarkedAsRead, boolean feedbackEnabled) {
        super.setItemData(playbackController, position, adData, isMarkedAsRead, feedbackEnabled);
    }

    /**
     * Auto-plays only when the template is not 207 and the player is not busy, and only on a
     * network named "wifi" or when the player is locked. It uses setupVideo instead of startVideo.
     */
    public void autoPlayWifi() {
        boolean isWIFIOnly = "wifi".equalsIgnoreCase(NetworkUtils
                .getNetworkName());
        if (adData.getTemplate() != 207 && !VideoPlayerManager.getInstance()
                .isBusy() && (isWIFIOnly || VideoPlayerManager.getInstance().isLocked())) {
            playVideo(true);
        }
    }

    @Override
    public void loadImage() {
        // The ratio is set before loading so the image view sizes itself correctly for the image
        // request.
        largeRatioImage.setLengthWidthRatio(0.5636f);
        loadImage(largeRatioImage, adData.getImage(), 7);
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (adData != null && !TextUtils.isEmpty(adData.videoUrl)) {
                playVideo(false);
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ads with videoType 1 and a video URL play in a separate screen instead of inline. Before
        // that screen opens, click, landing page and video play are reported, each with its own
        // UUID where one is taken.
        if (adData != null && adData.videoType == 1 && !TextUtils.isEmpty(adData.videoUrl)) {
            if (id == R.id.btnToggle) {
                showFeedbackPopup(feedbackToggle.getRootView(), findViewById(R.id.btnToggle));
            } else {
                // While the feedback popup is open, a tap only closes it and is not treated as an
                // ad click.
                if (feedbackPopup != null && feedbackPopup.isShowing()) {
                    dismissFeedbackPopup();
                    return;
                }
                long currentTimeMillis = System.currentTimeMillis();

                AdActionHelper.reportClick(adData, true, UUID.randomUUID().toString());
                AdActionHelper.reportLandingPageOpen(adData, currentTimeMillis, adData.getUrl());
                AdActionHelper.reportVideoPlay(adData, UUID.randomUUID().toString());
                // Releases any inline player before handing the card to the "/m/advideo" route.
                VideoPlayerManager.getInstance().onRelease();
                DeferredCallManager.getInstance().create("/m/advideo")
                        .put("ad_card", adData)
                        .start(getContext());
            }
        } else {
            if (id == R.id.video_play_button) {
                // Play is reported only if startVideo says playback actually started.
                if (adData != null && !TextUtils.isEmpty(adData.videoUrl))
                    if (playVideo(false)) {
                        AdActionHelper.reportVideoPlay(adData, UUID.randomUUID().toString());
                    }
            } else if (id == R.id.btnToggle) {
                showFeedbackPopup(feedbackToggle.getRootView(), findViewById(R.id.btnToggle));
            } else {
                if (feedbackPopup != null && feedbackPopup.isShowing()) {
                    dismissFeedbackPopup();
                    return;
                }
                // In this branch only the title and bottom panel open the ad. A tap on the large
                // image does nothing here apart from closing an open popup.
                if (id == R.id.title || id == R.id.bottom_ad_panel) {
                    handleClick();
                }
            }
        }

    }

    /**
     * Both calls cast the context to Activity and size the player from largeRatioImage's measured
     * size, so they need an Activity host and a completed layout pass.
     */
    private boolean playVideo(boolean isAutoPlay) {
        VideoInfo videoInfo = VideoParamsFactory.toModel(adData, getVideoType(), isAutoPlay, true);
        if (isAutoPlay) {
            return VideoPlayerManager.getInstance().setupVideo((Activity) getContext(), largeRatioImage, playButton, largeRatioImage.getMeasuredWidth(), largeRatioImage.getMeasuredHeight(), videoInfo);
        } else {
            return VideoPlayerManager.getInstance().startVideo((Activity) getContext(), largeRatioImage, playButton, largeRatioImage.getMeasuredWidth(), largeRatioImage.getMeasuredHeight(), videoInfo);
        }
    }

    private VideoInfo.VideoType getVideoType() {
        VideoInfo.VideoType videoType;
        // Template 7 plays as AD_FLOW, and every other template that reaches here, such as 207,
        // plays as AD_LARGE.
        if (adData.getTemplate() == 7) {
            videoType = VideoInfo.VideoType.AD_FLOW;
        } else {
            videoType = VideoInfo.VideoType.AD_LARGE;
        }
        return videoType;
    }

}
