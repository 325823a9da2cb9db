/*
 * Ad card with a cover image that either plays the ad video inline or opens a full video page.
 * initViews finds the player views and routes clicks on the play button, feedback toggle, title
 * and bottom panel to onClick. bindData shows the duration, sizes the title background for
 * template 241 and loads the cover. Playback goes through startVideo, which either sets up the
 * shared player (autoplay) or starts it (user tap). While the card is registered on EventBus, an
 * active channel switch restores the cover and duration and unregisters the card.
 */
package com.wellatro.ad.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;
import com.wellatro.news.event.IBaseEvent;
import com.wellatro.news.image.YdRatioImageView;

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

@NBSInstrumented
public class AdCardTemplate41 extends AdCardBasedTemplate {

    ImageView playButton;
    YdRatioImageView largeImage;
    TextView durationText;
    ProgressBar loadProgress;
    protected View titleBackground;

    /**
     * Starts the inline video when the ad has a video URL; each constructor builds the same
     * listener.
     */
    private OnClickListener panelClickListener ;

    public AdCardTemplate41(Context context) {
        super(context);

        panelClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v,this);
                if (adData != null && !TextUtils.isEmpty(adData.videoUrl)) {
                    startVideo(false);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    public AdCardTemplate41(Context context, AttributeSet attrs) {
        super(context, attrs);

        panelClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v,this);
                if (adData != null && !TextUtils.isEmpty(adData.videoUrl)) {
                    startVideo(false);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    public AdCardTemplate41(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        panelClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v,this);
                if (adData != null && !TextUtils.isEmpty(adData.videoUrl)) {
                    startVideo(false);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * Makes the cover and duration visible again and unregisters from EventBus, so a registered
     * card reacts to at most one active channel switch.
     */
    public void showVideoPanel() {
        largeImage.setVisibility(View.VISIBLE);
        durationText.setVisibility(View.VISIBLE);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initViews() {
        if (viewsInitialized) {
            return;
        }

        super.initViews();
        playButton = (ImageView) findViewById(R.id.video_play_button);
        durationText = (TextView) findViewById(R.id.video_duration);
        loadProgress = (ProgressBar) findViewById(R.id.video_load_progress);
        loadProgress.setVisibility(View.GONE);

        largeImage = (YdRatioImageView) findViewById(R.id.large_image);
        // The cover uses a fixed 0.5636 ratio, and startVideo passes its measured size to the
        // player.
        largeImage.setLengthWidthRatio(0.5636f);
        largeImage.setScaleType(ImageView.ScaleType.FIT_XY);

        titleBackground = findViewById(R.id.title_background);

        playButton.setOnClickListener(this);
        findViewById(R.id.btnToggle).setOnClickListener(this);
        titleText.setOnClickListener(this);
        findViewById(R.id.bottom_ad_panel).setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        super.bindData();
        if (adData != null) {
            // For template 241, the title background is resized after the next layout pass, once
            // the cover has a height, to 35% of that height. The listener then removes itself, so
            // this runs once per bind; below API 16 it uses the older removal method.
            if (adData.getTemplate() == 241) {
                titleBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams layoutParams = titleBackground.getLayoutParams();
                        layoutParams.height = (int) (largeImage.getHeight() * 0.35);
                        titleBackground.setLayoutParams(layoutParams);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            titleBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            titleBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
            // Duration is in seconds, and zero or less hides the label. Under an hour it reads
            // mm:ss (125 → 02:05); otherwise it reads hh:mm:ss (3725 → 01:02:05).
            int duration = adData.videoDuration;//duration in seconds
            if (duration <= 0) {
                durationText.setVisibility(View.GONE);
            } else {
                int sec = duration % 60;
                int min = duration / 60;
                int hour = 0;
                if (min < 60) {
                    durationText.setText(String.format("%02d:%02d", min, sec));
                } else {
                    hour = min / 60;
                    min = min % 60;
                    durationText.setText(String.format("%02d:%02d:%02d", hour, min, sec));

                }

                if (!TextUtils.isEmpty(durationText.getText())) {
                    durationText.setVisibility(View.VISIBLE);
                    durationText.setBackgroundResource(R.drawable.pic_number_bg);
                } else {
                    durationText.setVisibility(View.GONE);
                }
            }
            loadImage(largeImage, adData.getImage(), 0);//封面

        }

    }

    /**
     * Delivered on the main thread by EventBus. Only an active ChannelSwitchEvent has an effect;
     * null and other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(IBaseEvent event) {
        if (event == null) {
            return;
        }

        if (event instanceof ChannelSwitchEvent) {
            ChannelSwitchEvent chanEvent = (ChannelSwitchEvent) event;
            if (chanEvent.active) {
                showVideoPanel();
            }
        }
    }

    @Override
    public void setItemData(PlaybackController controller, int position, CardItem card, boolean isInEditMode, boolean showCoprightMark) {
        super.setItemData(controller, position, card, isInEditMode, showCoprightMark);
    }

    /**
     * Template 241 never autoplays. Otherwise the player is set up only when it is not busy and
     * the network is wifi or the player is locked. If the cover has no measured size yet, setup
     * waits for the card's next layout pass and removes the listener first, so it fires once.
     */
    public void autoPlayVideo() {
        boolean wifi = "wifi".equalsIgnoreCase(NetworkUtils.getNetworkName());
        if (adData.getTemplate() == 241)
            return;
        if (!VideoPlayerManager.getInstance().isBusy() && (wifi || VideoPlayerManager.getInstance().isLocked())) {
            int width = largeImage.getMeasuredWidth();
            int height = largeImage.getMeasuredHeight();
            if (height != 0 && width != 0) {
                startVideo(true);
            } else {
                ViewTreeObserver observer = AdCardTemplate41.this.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            AdCardTemplate41.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            AdCardTemplate41.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        startVideo(true);
                    }
                });
            }
        }
    }


    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
		int vId = v.getId();

		// For autoplay video ads, the toggle opens the feedback popup. Any other click first
		// closes an open popup and stops there, so it needs its own trace exit before returning.
		if (adData != null && adData.autoPlay && !TextUtils.isEmpty(adData.videoUrl)) {
			if (vId == R.id.btnToggle) {
				showFeedbackPopup(feedbackToggle.getRootView(), findViewById(R.id.btnToggle));
			} else {

				if (feedbackPopup != null && feedbackPopup.isShowing()) {
					dismissFeedbackPopup();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				// If the player is not already on this video, a click is reported with a new
				// page-view id, and the click time and a play event are reported. The shared
				// player is then released, and the deferred /m/advideo route opens with this ad.
				if (!VideoPlayerManager.getInstance().isCurrentVideo(adData.videoUrl)) {
					String pageViewId = UUID.randomUUID().toString();
					long clickTime = System.currentTimeMillis();
					AdActionHelper.reportClick(adData, true, pageViewId);
					AdActionHelper.reportClickTime(adData, clickTime, adData.getUrl());
					AdActionHelper.reportPlay(adData, UUID.randomUUID().toString());
					VideoPlayerManager.getInstance().onRelease();
					DeferredCallManager.getInstance().create("/m/advideo").put("ad_card", adData).start(getContext());
				}
			}
        } else {

			// For non-autoplay ads, the play button starts the inline video and reports a play
			// only if the start succeeded.
			if (vId == R.id.video_play_button) {
				if (adData != null && !TextUtils.isEmpty(adData.videoUrl)) {
					if (startVideo(false)) {
						String pv_id = UUID.randomUUID().toString();
						AdActionHelper.reportPlay(adData, pv_id);
					}

				}

            } else if (vId == R.id.btnToggle) {
                showFeedbackPopup(feedbackToggle.getRootView(), findViewById(R.id.btnToggle));
            } else {
                if (feedbackPopup != null && feedbackPopup.isShowing()) {
                    dismissFeedbackPopup();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // Only the summary and bottom panel open the ad; other ids, such as the title,
                // just close an open popup.
                if (vId == R.id.summary || vId == R.id.bottom_ad_panel) {
                    handleClick();
                }
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }


    /**
     * isSetup picks setupVideo (autoplay) over startVideo (tap). Both get the cover's measured
     * size, and the context must be an Activity or the cast fails.
     */
    private boolean startVideo(boolean isSetup) {
        VideoInfo videoInfo = VideoParamsFactory.toModel(adData, getVideoType(), isSetup, true);
        if (isSetup) {
            return VideoPlayerManager.getInstance().setupVideo((Activity) getContext(), largeImage, playButton, largeImage.getMeasuredWidth(), largeImage.getMeasuredHeight(), videoInfo);
        }
        return VideoPlayerManager.getInstance().startVideo((Activity) getContext(), largeImage, playButton, largeImage.getMeasuredWidth(), largeImage.getMeasuredHeight(), videoInfo);
    }

    /**
     * Template 41 plays as a flow ad; any other template, such as 241, plays as a large ad.
     */
    private VideoInfo.VideoType getVideoType() {

        return adData.getTemplate() == 41 ? VideoInfo.VideoType.AD_FLOW : VideoInfo.VideoType.AD_LARGE;
    }

}
