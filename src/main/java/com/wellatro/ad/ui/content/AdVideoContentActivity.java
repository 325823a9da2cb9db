/*
 * Shows a video ad page: a cover image with a play button and duration badge, a title, a details
 * button, and a web fragment that loads the ad's landing page. The ad card comes from saved state
 * or the launching intent under "ad_card", and is written back on save. initViews builds the
 * player controller and attaches the float view to the shared VideoPlayerManager, and loadAdCard
 * then relies on both; the video starts by itself after the cover's first layout. The activity
 * lifecycle is forwarded to the manager, and clicks, video starts and time on page are reported
 * through AdActionHelper.
 */
package com.wellatro.ad.ui.content;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRatioImageView;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;
import com.wellatro.news.ui.YdWebViewFragment;
import com.wellatro.video.view.FloatView;

import java.util.UUID;

import unnamed.AdActionHelper;
import unnamed.AdClickHandler;
import unnamed.AdTracker;
import unnamed.AdView;
import unnamed.NewsItem;
import unnamed.PlayerCallback;
import unnamed.PlayerEventBinder;
import unnamed.VideoControllerFactory;
import unnamed.VideoInfo;
import unnamed.VideoParamsFactory;
import unnamed.VideoPlayerManager;
import unnamed.VideoPlayerReporter;

@NBSInstrumented
public class AdVideoContentActivity extends HipuBaseAppCompatActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView detailsView;
    private ImageView backView;
    private YdRatioImageView coverImage;
    /**
     * Null when neither saved state nor the intent carries a card; loadAdCard then leaves the page
     * unfilled.
     */
    private AdView adCard;
    /**
     * Shared instance from getInstance; this activity attaches on create and resume, detaches on
     * pause and releases on destroy.
     */
    private VideoPlayerManager videoManager;
    private ImageView playButton;
    /**
     * Created in initViews; loadAdCard registers its fullscreen and ready listeners on it.
     */
    private PlayerCallback playerController;
    private TextView durationView;
    private YdWebViewFragment webFragment;
    private FloatView floatView;
    /**
     * Set in onResume and read in onPause to measure time on the page.
     */
    private long lastResumeTime = 0L;
    private ProgressBar loadProgress;
    private ProgressBar webLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pageTag = "AdVideoContentActivity";
        setContentView(R.layout.ad_video_content);
        // initViews must run first, since loadAdCard uses the views and the playerController it
        // sets.
        initViews();
        loadAdCard(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Stored before super so that loadAdCard can restore the same card after the activity
            // is recreated.
            outState.putSerializable("ad_card", adCard);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean implementTranslucentBarBaseOnBaseActivity() {
        return false;
    }


    @Override
    protected boolean isBaseFeatureEnabled() {
        return false;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.video_content_title);
        detailsView = (TextView) findViewById(R.id.see_details);
        backView = (ImageView) findViewById(R.id.video_back);
        coverImage = (YdRatioImageView) findViewById(R.id.large_image);
        playButton = (ImageView) findViewById(R.id.video_play_button);
        durationView = (TextView) findViewById(R.id.video_duration);
        loadProgress = (ProgressBar) findViewById(R.id.video_load_progress);
        webLoading = (ProgressBar) findViewById(R.id.web_loading);
        floatView = (FloatView) findViewById(R.id.float_video_view);
        videoManager = VideoPlayerManager.getInstance();
        webFragment = (YdWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webFragment);
        loadProgress.setVisibility(View.GONE);
        detailsView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        // Builds a normal-video controller whose events go to the player reporter and the playback
        // listener; bindPlayer and attachViewToActivity then tie it to this activity and its float
        // view.
        VideoControllerFactory.ControllerHolder videoController = VideoControllerFactory.create(VideoControllerFactory
                        .VideoType.NORMAL_VIDEO,
                VideoPlayerReporter.newVideoPlayerListener(reportSource),
                PlayerEventBinder.createPlaybackListener());
        playerController = videoController.controller;
        PlayerEventBinder.bindPlayer(this, playerController);
        videoManager.attachViewToActivity(this, floatView, videoController);
    }

    private void loadAdCard(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // Saved state takes precedence over the intent, so a recreated page shows the card it had,
        // not the one it was launched with.
        if (savedInstanceState != null) {
            adCard = (AdView) savedInstanceState.getSerializable("ad_card");
        } else if (intent != null) {
            adCard = (AdView) intent.getSerializableExtra("ad_card");
        }

        if (adCard != null) {
            if (!TextUtils.isEmpty(adCard.getImage())) {
                coverImage.setImageUrl(adCard.getImage(), 1, true);
            }

            if (!TextUtils.isEmpty(adCard.buttonName)) {
                detailsView.setText(adCard.buttonName);
            }

            // Falls back to the summary when there is no title; with neither, the layout's text
            // stays.
            if (!TextUtils.isEmpty(adCard.title)) {
                titleView.setText(adCard.title);
            } else if (!TextUtils.isEmpty(adCard.summary)) {
                titleView.setText(adCard.summary);
            }

            // The duration is in seconds: 125 shows 02:05, and 3725 gives min 62, so the hour form
            // shows 01:02:05.
            int duration = adCard.videoDuration;
            if (duration <= 0) {
                durationView.setVisibility(View.GONE);
            } else {
                int sec = duration % 60;
                int min = duration / 60;
                if (min < 60) {
                    durationView.setText(String.format("%02d:%02d", min, sec));
                } else {
                    int hour = min / 60;
                    min %= 60;
                    durationView.setText(String.format("%02d:%02d:%02d", hour, min, sec));
                }
                if (!TextUtils.isEmpty(durationView.getText())) {
                    durationView.setVisibility(View.VISIBLE);
                    durationView.setBackgroundResource(R.drawable.pic_number_bg);
                } else {
                    durationView.setVisibility(View.GONE);
                }
            }

            ViewTreeObserver vto = coverImage.getViewTreeObserver();
            // Waits for the cover's first layout so the player can be sized to it.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so auto-start happens once;
                    // the non-deprecated removal method is used above JELLY_BEAN.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        coverImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        coverImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // With a zero measured size the video is not started and, since the listener
                    // is already gone, playback waits for the play button.
                    if (coverImage.getMeasuredHeight() != 0 && coverImage.getMeasuredWidth() != 0) {
                        VideoInfo controller = VideoParamsFactory.toModel(adCard, VideoInfo.VideoType.AD_ARTICLE, false);
                        videoManager.startVideo(AdVideoContentActivity.this,
                                coverImage,
                                playButton,
                                coverImage.getMeasuredWidth(),
                                coverImage.getMeasuredHeight(),
                                controller);
                    }
                }
            });
            // The back button is hidden while the video is full screen and shown again when it
            // leaves full screen.
            playerController.setOnPauseListener(new PlayerCallback.OnPauseListener() {
                @Override
                public void onEnterFullscreen(final VideoInfo videoInfo) {
                    backView.setVisibility(View.GONE);
                }

                @Override
                public void onExitFullscreen(VideoInfo videoInfo) {
                    backView.setVisibility(View.VISIBLE);
                }
            });
            playerController.setOnReadyListener(new PlayerCallback.OnReadyListener() {
                @Override
                public void onReady(VideoInfo videoInfo) {
                    if (videoInfo != null) {
                        // The video's stream item; this local shadows the adCard field.
                        NewsItem adCard = videoInfo.getStream();
                        if (adCard instanceof AdView) {
                            // Reports a start with a fresh UUID each time the player becomes ready
                            // for an ad item.
                            AdActionHelper.reportVideoStart((AdView) adCard, UUID.randomUUID().toString());
                        }
                    }
                }
            });
            webFragment.setProgressBar(webLoading);
            // The landing URL is built from the card's URL and its ad id.
            webFragment.loadUrl(AdTracker.buildLandingUrl(adCard.getUrl(), String.valueOf(adCard.getAid()), false));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.video_play_button:
                // Each tap reports a click and a video start under two separate UUIDs, then starts
                // the video at the cover's current measured size.
                AdActionHelper.reportClick(adCard, true, UUID.randomUUID().toString());
                AdActionHelper.reportVideoStart(adCard, UUID.randomUUID().toString());
                VideoInfo controller = VideoParamsFactory.toModel(adCard, VideoInfo.VideoType.AD_ARTICLE, false);
                videoManager.startVideo(AdVideoContentActivity.this, coverImage, playButton, coverImage.getMeasuredWidth(), coverImage.getMeasuredHeight(), controller);
                break;
            case R.id.video_back:
                onBackPressed();
                break;
            case R.id.see_details:
                // Hands the tap to the ad click handler for this card, the same call FlowerView
                // makes on touch.
                AdClickHandler.forCard(adCard).handleClick(this);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the shared player each time the page returns to the foreground.
        videoManager.attachToActivity(this);
        lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoManager.detachFromActivity(this);
        long leaveTime = System.currentTimeMillis();
        long interval = leaveTime - lastResumeTime;
        // Time on page is reported only past 500 ms and only when there is a card; for example, a
        // page resumed at 10000 and paused at 13000 reports an interval of 3000 with a leave time
        // of 13000.
        if (interval > 500 && adCard != null) {
            AdActionHelper.reportDuration(adCard, leaveTime, adCard.getUrl(), interval);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Releases the player's hold on this activity before super tears it down.
        videoManager.releaseActivity(this);
        super.onDestroy();
    }
}
