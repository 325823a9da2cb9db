/*
 * Builds the video player overlay that appears when playback ends. It offers the next video with a
 * five-second circular countdown, a replay panel, a recommendation list that slides in and out,
 * and favourite and auto-play toggles. Every button click is routed through onClick to the
 * ContinuousPlayerCallback given to setPresenter, and setPresenter must come after findViews
 * because it writes to toggleContinueButton. bindListeners reads previewLayout and infoLayout, so
 * findViews must run before it. showFavoriteList lays out the end panel for portrait or landscape,
 * starts the countdown and posts a delayed preview image through the shared PreviewRunnable.
 * onVideoChanged, onPlayEnd and hideControlsInstant undo those steps again.
 */
package com.wellatro.news.view.controller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.news.ui.widgets.YdCircleView;
import com.wellatro.nightmode.widget.YdRecyclerView;
import com.wellatro.video.R;
import com.wellatro.video.view.controller.BaseVideoControllerView;

import java.util.List;

import unnamed.CircleAngleAnimation;
import unnamed.BaseVideoViewHolder;
import unnamed.ItemViewHolder;
import unnamed.RecommendViewHolder;
import unnamed.ContinuousPlayerCallback;
import unnamed.ViewAnimHelper;
import unnamed.ScreenUtil;
import unnamed.VideoPlaylistView;
import unnamed.ViewUtils;
import unnamed.VideoInfo;
import unnamed.PlayerCallback;

/**
 * The view handles clicks and touches itself; the NBSInstrumented annotation and the
 * NBSEventTraceEngine enter and exit calls wrap each click handler for that library's event
 * tracing.
 */
@NBSInstrumented
public class VideoContinuousControllerView extends BaseVideoControllerView
        implements View.OnClickListener, View.OnTouchListener, VideoPlaylistView {
    /**
     * Holds the same object as the inherited presenter field, typed more narrowly; it stays null
     * until setPresenter runs, and every click path dereferences it.
     */
    ContinuousPlayerCallback continuePresenter;
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    /**
     * Created on the first auto-play call to showFavoriteList and reused afterwards; onPause and
     * onResume pause and resume it through replay and togglePlayPause.
     */
    private CircleAngleAnimation countdownAnimation;
    /**
     * The playing flag from the latest showFavoriteList call, read when the countdown ends to
     * decide whether onVideoPauseAll is called.
     */
    private boolean countdownPlaying;
    private LinearLayout previewLayout;
    /**
     * Null until the first showItems call; while it is null, hideItems only logs.
     */
    protected YdRecyclerView recommendList;
    protected TextView recommendButton;
    protected TextView favoriteButton;
    protected TextView toggleContinueButton;
    protected TextView titleView;
    protected View backView;
    /**
     * This field and the others down to loadingView are looked up inside infoLayout by
     * toggleFullscreen, and they stay null if infoLayout was not found.
     */
    protected ImageButton beforeButton;
    protected ImageButton nextButton;
    protected ImageButton playNextButton;
    protected ImageButton replayButton2;
    protected TextView cancelButton;
    protected TextView nextText;
    protected YdCircleView loadingView;
    protected RelativeLayout infoLayout;
    protected RelativeLayout continueLayout;
    protected RelativeLayout replayLayout;
    protected RelativeLayout headLayout;
    protected RecommendAdapter recommendAdapter = null;
    /**
     * A single runnable serves every scheduled preview: schedulePreview overwrites its url and
     * flag before posting it, and removeCallbacks with this instance cancels a pending run.
     */
    private PreviewRunnable previewRunnable = new PreviewRunnable();

    public VideoContinuousControllerView(Context context) {
        super(context);
    }

    public VideoContinuousControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoContinuousControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setPresenter(PlayerCallback presenter) {
        // Only a ContinuousPlayerCallback is accepted, because every click and countdown path here
        // calls continuePresenter; any other PlayerCallback fails fast instead of crashing later
        // on a null field.
        if (!(presenter instanceof ContinuousPlayerCallback)) {
            throw new IllegalArgumentException("presenter 必须为IContinuousVideoPresenter");
        }
        continuePresenter = (ContinuousPlayerCallback) presenter;
        this.presenter = presenter;
        // The label names the action the button will take: with auto-play enabled it shows the
        // turn-off text, otherwise the turn-on text.
        toggleContinueButton.setText(getContext().getText(continuePresenter.isAutoPlayEnabled() ? R.string.video_off_continue_play : R.string.video_on_continue_play));
    }

    @Override
    public void inflateLayout() {
        // Passing this view as the root attaches the layout's children directly to it.
        inflate(getContext(), R.layout.video_continue_controller_view, this);
    }

    @Override
    public void findViews() {
        super.findViews();
        infoLayout = (RelativeLayout) findViewById(R.id.rlInfo);
        headLayout = (RelativeLayout) findViewById(R.id.rlHead);
        backView = findViewById(R.id.vBack);
        previewLayout = (LinearLayout) findViewById(R.id.llPreview);
        recommendButton = (TextView) findViewById(R.id.tvRecommendVideo);
        favoriteButton = (TextView) findViewById(R.id.tvFavoriteVideo);
        toggleContinueButton = (TextView) findViewById(R.id.tvToggleContinue);
        titleView = (TextView) findViewById(R.id.tvVideoTitle);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // The preview stays hidden until a posted PreviewRunnable fades it in.
        previewLayout.setVisibility(View.GONE);
        recommendButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        toggleContinueButton.setOnClickListener(this);
        // Binds the end-panel buttons; this relies on infoLayout, which findViews set just before.
        toggleFullscreen();
    }

    @Override
    public boolean isShowing() {
        // Returns false whatever is currently visible.
        return false;
    }

    @Override
    public void onVideoPrepared(VideoInfo video) {
        setCenterPlayVisible(false);
        // The max button is shown again only for ARTICLE_SCROLL videos; for other types it stays
        // gone, as onVideoChanged and onVideoReset leave it.
        if (video.getType() == VideoInfo.VideoType.ARTICLE_SCROLL) {
            ViewUtils.setVisible(maxButton);
        }
    }

    @Override
    public void onPlayEnd() {
        super.onPlayEnd();
        previewLayout.setVisibility(View.GONE);
        // Cancels a pending preview so it cannot fade in after playback has ended.
        removeCallbacks(previewRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the countdown circle if it is on screen; onPause pauses it through replay.
        togglePlayPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        replay();
    }

    @Override
    public void onPositionChanged(int position) {
        super.onPositionChanged(position);
        // Any seek hides the centre play button and the end panel, then passes
        // onPlayControlsChanged a 3000 delay with enable false.
        ViewUtils.setGone(centerPlayButton);
        updatePlayPauseIcon();
        hideControlsInstant();
        onPlayControlsChanged(false, 3000);
    }

    /**
     * Passing true does not show the button, because only false changes its visibility; both
     * values refresh the play and pause icon.
     */
    public void setCenterPlayVisible(boolean visible) {
        if (!visible && centerPlayButton != null) {
            centerPlayButton.setVisibility(GONE);
        }
        updatePlayPauseIcon();
    }

    @Override
    public void onPlayControlsChanged(boolean enable, int delay) {
        super.onPlayControlsChanged(enable, delay);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        super.onPlayingChanged(playing);
        // Every change of playing state fades out the top controls and the centre play button.
        hideControlsAnimated();
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    @Override
    public void onVideoChanged(VideoInfo video) {
        super.onVideoChanged(video);
        // Drops a pending preview so an image from the previous video cannot appear.
        removeCallbacks(previewRunnable);
        hideControlsInstant();
        // The title view is filled with the video's source, not with a title.
        titleView.setText(video.getSource());
        ViewUtils.setInvisible(centerPlayButton);
        ViewUtils.setGone(maxButton);
        ViewUtils.setInvisible(previewLayout);
    }

    @Override
    public void onVideoPlay(VideoInfo video) {
        hideControlsInstant();

    }

    @Override
    public void onItemChecked(VideoInfo video, boolean checked) {

    }

    @Override
    public void onItemRemoved(VideoInfo video) {
        hideControlsInstant();
    }

    @Override
    public void onItemSelected(VideoInfo video) {
        hideControlsInstant();
    }

    @Override
    public void onDataChanged() {
        hideControlsInstant();
    }

    @Override
    public void onItemClicked(VideoInfo video) {
        continuePresenter.releaseViews();
        hideControlsInstant();
    }

    @Override
    public void initialize() {
        // Called by setButtonsState when auto-play is on, so the button offers to turn it off.
        toggleContinueButton.setText(R.string.video_off_continue_play);
    }

    @Override
    public void showControlsAnimated() {
        onPlayControlsChanged(false, 3000);
        toggleContinueButton.setText(R.string.video_on_continue_play);
    }

    @Override
    public void setFavorite() {
        // Does nothing until favoriteButton has been found, and reschedules the controls only
        // while the button is actually on screen.
        if (favoriteButton != null) {
            if (favoriteButton.isShown()) {
                onPlayControlsChanged(false, 3000);
            }
            favoriteButton.setText(getContext().getText(R.string.video_favorite_video));
        }
    }

    @Override
    public void setUnFavorite() {
        if (favoriteButton != null) {
            if (favoriteButton.isShown()) {
                onPlayControlsChanged(false, 3000);
            }
            favoriteButton.setText(getContext().getText(R.string.video_not_favorite_video));
        }
    }

    @Override
    public void onVideoReset(VideoInfo video) {
        super.onVideoReset(video);
        previewLayout.setVisibility(GONE);
        ViewUtils.setGone(maxButton);
    }

    @Override
    public void onCancel(VideoInfo video, boolean autoPlay, boolean onReset) {
        toggleContinueButton.setText(getContext().getText(autoPlay ? R.string.video_off_continue_play : R.string.video_on_continue_play));
        // The countdown circle is cleared and reset to angle 0 only when onReset is true;
        // otherwise a running countdown keeps going.
        if (onReset && loadingView != null && loadingView.getAnimation() != null) {
            loadingView.clearAnimation();
            loadingView.setAngle(0f);
        }
    }

    @Override
    public void showControlsInstant() {
        // Disables the recommend button and tells the presenter to release its views.
        recommendButton.setEnabled(false);
        continuePresenter.releaseViews();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The title gets the inner width minus 245 dp; for example 1080 px inner width at 3 px
            // per dp gives 1080 - 540 - 195 = 345 px.
            int width = right - left - getPaddingLeft() - getPaddingRight()
                    - ScreenUtil.dp2px(180.0F) - ScreenUtil.dp2px(65.0F);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                params.width = width;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            titleView.setLayoutParams(params);
            int switchWidth = right - left - getPaddingLeft() - getPaddingRight();
            // The back view covers one third of the height, so a 600 px tall view gives 200.
            int switchHeight = (bottom - top) / 3;
            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) backView.getLayoutParams();
            if (params2 == null) {
                params2 = new FrameLayout.LayoutParams(switchWidth, switchHeight);
            } else if (switchHeight != params2.height) {
                params2.width = switchWidth;
                params2.height = switchHeight;
            }
            backView.setLayoutParams(params2);
            // prepareBackground is cast without a null check, so it must already have FrameLayout
            // params; it is sized to the full bounds, padding included.
            FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) prepareBackground.getLayoutParams();
            bgParams.width = right - left;
            bgParams.height = bottom - top;
            prepareBackground.setLayoutParams(bgParams);
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The base class sees every click first, then the id decides which presenter call follows.
        // nextText and infoLayout are also registered here but match no branch, so only
        // super.onClick handles them.
        super.onClick(view);
        logMessage("onClick: " + view.getId());
        int viewId = view.getId();
        if (viewId == R.id.tvRecommendVideo) {
            continuePresenter.onVideoStopped();
        } else if (viewId == R.id.tvToggleContinue) {
            continuePresenter.toggleAutoPlay();
        } else if (viewId == R.id.tvFavoriteVideo) {
            continuePresenter.onFavoriteClick();
        } else if (viewId == R.id.ibReplay) {
            continuePresenter.replay(getContext());
        } else if (viewId == R.id.ibPlayNext) {
            // ibPlayNext and ibNext both end in onVideoPlay.
            continuePresenter.onVideoPlay();
        } else if (viewId == R.id.ibBefore) {
            continuePresenter.playPrevious();
        } else if (viewId == R.id.ibNext) {
            continuePresenter.onVideoPlay();
        } else if (viewId == R.id.tvCancel) {
            continuePresenter.onCancelClick();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only touches on rlInfo release the presenter's views; returning false lets the event
        // continue to other handlers.
        if (view.getId() == R.id.rlInfo) {
            continuePresenter.releaseViews();
        }
        return false;
    }

    private void togglePlayPause() {
        // Resumes only when the loading circle is visible and the countdown has been created.
        if (loadingView.getVisibility() == View.VISIBLE && countdownAnimation != null) {
            countdownAnimation.resume();
        }
    }

    private void replay() {
        // Pauses the countdown whenever the loading circle has an animation attached.
        if (loadingView.getAnimation() != null) {
            countdownAnimation.pause();
        }
    }

    @Override
    public void setButtonsState(boolean hasNext, boolean favorite, boolean autoPlay, boolean nightMode) {
        // Worked case: with hasNext, favorite and autoPlay all true, initialize sets the label,
        // the toggle, back, favourite and recommend views fade in, and the title and the centre
        // play button do not.
        if (autoPlay) {
            initialize();
        } else {
            showControlsAnimated();
        }
        if (nightMode) {
            ViewUtils.setGone(headLayout);
        } else {
            ViewUtils.setVisible(headLayout);
        }
        ViewAnimHelper.fadeIn(toggleContinueButton, -1, null);
        ViewAnimHelper.fadeIn(backView, -1, null);
        if (hasNext) {
            ViewAnimHelper.fadeIn(favoriteButton, -1, null);
            ViewAnimHelper.fadeIn(recommendButton, -1, null);
            if (!favorite || !autoPlay) {
                ViewAnimHelper.fadeIn(titleView, -1, null);
            }
        }
        if (!favorite) {
            fadeIn(centerPlayButton);
        }
    }

    /**
     * Fades out the same views that setButtonsState fades in.
     */
    public void hideControlsAnimated() {
        ViewAnimHelper.fadeOutGone(toggleContinueButton, -1, null);
        ViewAnimHelper.fadeOutGone(backView, -1, null);
        ViewAnimHelper.fadeOutGone(favoriteButton, -1, null);
        ViewAnimHelper.fadeOutGone(recommendButton, -1, null);
        ViewAnimHelper.fadeOutGone(titleView, -1, null);
        fadeOut(centerPlayButton);
    }

    @Override
    public void showItems(List<VideoInfo> videoList) {
        logMessage("showRecommendList");
        // An empty or null list is only logged; the adapter still receives it and then shows just
        // its title row.
        if (isEmptyList(videoList)) {
            logMessage("is null or empty");
        }
        // The list, its layout manager and its adapter are set up once. Items passed on every
        // call are given to the adapter, so the newest list is shown.
        if (recommendList == null) {
            logMessage("init");
            recommendList = (YdRecyclerView) findViewById(R.id.lvRecommend);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recommendList.setLayoutManager(linearLayoutManager);
            recommendAdapter = new RecommendAdapter();
            recommendList.setAdapter(recommendAdapter);
            recommendList.setVisibility(View.GONE);
        }
        recommendAdapter.setItems(videoList);
        recommendList.setVisibility(View.VISIBLE);
        if (showAnimation == null) {
            // Slides the list in from 170 dp to the right over 420 ms; the same animation object
            // is reused on later calls.
            showAnimation = new TranslateAnimation(ScreenUtil.dp2px(170.0F), 0, 0, 0);
            showAnimation.setDuration(420);
        }
        recommendList.startAnimation(showAnimation);
    }

    @Override
    public void hideItems() {
        logMessage("hideRecommendList");
        if (recommendList == null) {
            logMessage("is null or empty");
        } else {
            if (hideAnimation == null) {
                // Mirrors the show animation. The listener is attached once, and when the slide
                // ends it sets the list to GONE, so the list stays laid out until the slide
                // finishes.
                hideAnimation = new TranslateAnimation(0, ScreenUtil.dp2px(170.0F), 0, 0);
                hideAnimation.setDuration(420);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        recommendList.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            recommendList.startAnimation(hideAnimation);
        }
    }

    /**
     * Hides the end panel, clears and resets the countdown circle through updateFullscreenIcon,
     * and hides the play controls.
     */
    protected void hideControlsInstant() {
        infoLayout.setVisibility(GONE);
        updateFullscreenIcon();
        setPlayControlsVisible(false);
    }


    @Override
    public void showFavoriteList(final boolean playing, boolean landscape, boolean autoPlay,
                                 List<VideoInfo> videoListOne, List<VideoInfo> videoListTwo) {
        onPlayControlsChanged(true, 0);
        infoLayout.setVisibility(View.VISIBLE);
        logMessage("showViewStub: " + autoPlay);
        // The early return happens after infoLayout is already visible, and it skips the
        // presenter's onPlayStateChanged call at the end.
        if (continueLayout == null || replayLayout == null) {
            logMessage("rlContinue or rlReplay is null");
            return;
        }
        // Landscape doubles the gaps around the panel: for example the before and next buttons sit
        // 100 dp from the centre instead of 50 dp.
        final int margin = ScreenUtil.dp2px(landscape ? 100.0F : 50.0F);
        ((RelativeLayout.LayoutParams) beforeButton.getLayoutParams()).rightMargin = margin;
        ((RelativeLayout.LayoutParams) nextButton.getLayoutParams()).leftMargin = margin;
        ((RelativeLayout.LayoutParams) loadingView.getLayoutParams()).topMargin = ScreenUtil.dp2px(landscape ? 59.0F : 29.0F);
        RelativeLayout.LayoutParams pNext = (RelativeLayout.LayoutParams) playNextButton.getLayoutParams();
        pNext.topMargin = ScreenUtil.dp2px(landscape ? 60.0F : 30.0F);
        pNext.bottomMargin = ScreenUtil.dp2px(landscape ? 40.0F : 17.0F);
        if (!landscape) {
            continueLayout.setPadding(0, ScreenUtil.dp2px(10.0F), 0, 0);
        } else {
            continueLayout.setPadding(0, ScreenUtil.dp2px(40.0F), 0, 0);
        }
        // Exactly one of the countdown panel and the replay panel is visible, chosen by autoPlay.
        continueLayout.setVisibility(autoPlay ? View.VISIBLE : View.GONE);
        replayLayout.setVisibility(autoPlay ? View.GONE : View.VISIBLE);
        setPlayControlsVisible(autoPlay);
        onPlayControlsChanged(true, 0);
        // The before button depends on videoListTwo, and the next button depends on videoListOne.
        beforeButton.setVisibility(isEmptyList(videoListTwo) ? View.GONE : View.VISIBLE);
        nextButton.setVisibility(isEmptyList(videoListOne) ? View.GONE : View.VISIBLE);
        // The toggle is hidden only in portrait auto-play, and the title is shown only in
        // landscape without auto-play.
        toggleContinueButton.setVisibility(autoPlay && !landscape ? GONE : VISIBLE);
        titleView.setVisibility(landscape && !autoPlay ? VISIBLE : GONE);
        if (autoPlay) {
            // Auto-play needs a non-empty videoListOne, since get(0) throws on an empty list and a
            // null list throws too.
            nextText.setText(getContext().getString(R.string.video_recommend_next, videoListOne.get(0).getSource()));
            // The first item's tag is used as the preview url; landscape picks the image mode, and
            // the preview appears after 1000 ms.
            schedulePreview(videoListOne.get(0).getTag(), landscape, 1000);
            // The countdown animation is built once and reused. Its listener keeps the autoPlay
            // value from that first call; the playing value is refreshed on every call.
            countdownPlaying = playing;
            if (countdownAnimation == null) {
                countdownAnimation = new CircleAngleAnimation(loadingView);
                countdownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        logMessage("onAnimationEnd");
                        // The callback fires only if the circle is still shown and the latest
                        // playing flag is false; a cleared or hidden countdown therefore triggers
                        // nothing.
                        if (autoPlay && loadingView.isShown() && !countdownPlaying) {
                            continuePresenter.onVideoPauseAll();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            // A countdown that is already attached is left running, so repeated calls do not
            // restart it; a new one starts from angle 0 and runs for 5000 ms.
            if (loadingView.getAnimation() == null) {
                loadingView.setAngle(0);
                countdownAnimation.setCircleView(loadingView);
                countdownAnimation.setDuration(5000);
                loadingView.startAnimation(countdownAnimation);
            }
        } else {
            // Without auto-play, the countdown is reset and the preview fades out with its pending
            // post cancelled.
            updateFullscreenIcon();
            hidePreview();
        }
        continuePresenter.onPlayStateChanged();
    }

    private boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * If infoLayout is null, nothing is bound and every end-panel field stays null.
     */
    private void toggleFullscreen() {
        logMessage("bindItems");
        if (infoLayout != null) {
            beforeButton = (ImageButton) infoLayout.findViewById(R.id.ibBefore);
            nextButton = (ImageButton) infoLayout.findViewById(R.id.ibNext);
            playNextButton = (ImageButton) infoLayout.findViewById(R.id.ibPlayNext);
            replayButton2 = (ImageButton) infoLayout.findViewById(R.id.ibReplay);
            cancelButton = (TextView) infoLayout.findViewById(R.id.tvCancel);
            nextText = (TextView) infoLayout.findViewById(R.id.tvNext);
            loadingView = (YdCircleView) infoLayout.findViewById(R.id.cvLoading);
            continueLayout = (RelativeLayout) infoLayout.findViewById(R.id.rlContinue);
            replayLayout = (RelativeLayout) infoLayout.findViewById(R.id.rlReplay);
            beforeButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            playNextButton.setOnClickListener(this);
            replayButton2.setOnClickListener(this);
            nextText.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            infoLayout.setOnClickListener(this);
        }
    }

    /**
     * Detaches the countdown animation and draws the circle empty again; a circle with no
     * animation attached is left alone.
     */
    private void updateFullscreenIcon() {
        if (loadingView != null && loadingView.getAnimation() != null) {
            loadingView.clearAnimation();
            loadingView.setAngle(0f);
        }
    }

    private void loadPreviewImage(String previewUrl, boolean fullscreen) {
        YdNetworkImageView networkImageView = (YdNetworkImageView) previewLayout.findViewById(R.id.nivPreview);
        // The image is requested with mode 1 for a fullscreen preview and 3 otherwise, and the
        // layout fades in over 700 ms right after the request.
        networkImageView.setImageUrl(previewUrl, fullscreen ? 1 : 3, false);
        ViewAnimHelper.fadeIn(previewLayout, 700, null);
    }

    /**
     * The body is empty, so every logMessage call in this class has no effect.
     */
    private void logMessage(String message) {
    }

    @Override
    public void onGoToFullscreen(VideoInfo video, boolean landscapeVideo) {
        super.onGoToFullscreen(video,landscapeVideo);
        logMessage("onGoToFullscreen");
        // Entering fullscreen shows the recommend and favourite buttons and the title when the
        // toggle is visible or the video is landscape; a landscape video then hides the title
        // again.
        if (toggleContinueButton.getVisibility() == View.VISIBLE || landscapeVideo) {
            recommendButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
        if (landscapeVideo) {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReturnFromFullScreen(VideoInfo video, boolean landscapeVideo) {
        super.onReturnFromFullScreen(video, landscapeVideo);
        logMessage("onReturnFromFullScreen");
        // Leaving fullscreen hides all three views whatever the video's orientation.
        recommendButton.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
    }

    private void schedulePreview(String previewUrl, boolean fullscreen, long delay) {
        // Earlier posts of the same runnable are not removed here, and because its fields are
        // shared, any of them that fires uses the newest url.
        ViewUtils.setGone(previewLayout);
        previewRunnable.setUrl(previewUrl);
        previewRunnable.setAutoPlay(fullscreen);
        postDelayed(previewRunnable, delay);
    }

    private void hidePreview() {
        fadeOut(previewLayout);
        removeCallbacks(previewRunnable);
    }

    /**
     * Holds the arguments for a delayed loadPreviewImage call; it runs on the view's message queue
     * after postDelayed.
     */
    class PreviewRunnable implements Runnable {
        private String previewUrl;
        private boolean autoPlay;

        public void setUrl(String url) {
            previewUrl = url;
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void run() {
            loadPreviewImage(previewUrl, autoPlay);
        }
    }


    /**
     * Row 0 is a title and rows 1 to n show the videos, so three videos give four rows, and
     * position 2 binds items.get(1).
     */
    public class RecommendAdapter extends RecyclerView.Adapter {
        private final int viewTypeTitle = 0;
        private final int viewTypeItem = viewTypeTitle + 1;
        List<VideoInfo> items = null;
        private LayoutInflater inflater = null;

        RecommendAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            logMessage("onCreateViewHolder: " + viewType);
            RecyclerView.ViewHolder holder = null;
            if (inflater == null) {
                logMessage("Inflater is null!");
                holder = null;
            } else {
                View itemView = null;
                switch (viewType) {
                    case viewTypeTitle:
                        itemView = inflater.inflate(R.layout.video_recommend_continue_title, parent, false);
                        holder = new ItemViewHolder(itemView);
                        break;
                    case viewTypeItem:
                        itemView = inflater.inflate(R.layout.video_recommend_continue, parent, false);
                        holder = new RecommendViewHolder(itemView);
                        break;
                    // getItemViewType returns only the title and item types, so this branch is not
                    // reached through it.
                    default:
                        holder = new BaseVideoViewHolder(parent.getContext());
                        break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder rvh, int position) {
            logMessage("onBindViewHolder: " + position);
            if (rvh == null) {
                logMessage("Holder is null!");
            } else {
                switch (position) {
                    case 0:
                        logMessage("Title");
                        break;

                    default:
                        position -= 1;
                        // The index is checked before get and before the holder is cast; for the
                        // title row nothing is bound.
                        if (items != null && position >= 0 && position < items.size()) {
                            final VideoInfo video = items.get(position);
                            ((RecommendViewHolder) rvh).bind(getContext(), video);
                            ((RecommendViewHolder) rvh).setBottomPadding(ScreenUtil.dp2px(15.0F));
                            // A new listener is set on every bind, replacing the one a recycled
                            // view held for an earlier video.
                            rvh.itemView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NBSEventTraceEngine.onClickEventEnter(v, this);
                                    continuePresenter.onNextItem(video);
                                    NBSEventTraceEngine.onClickEventExit();
                                }
                            });
                        }
                        break;
                }

            }
        }

        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case 0:
                    return viewTypeTitle;
                default:
                    return viewTypeItem;
            }
        }

        @Override
        public int getItemCount() {
            // With no items the adapter still reports one row, the title.
            return items != null ? items.size() + 1 : 1;
        }

        void setItems(List<VideoInfo> items) {
            this.items = items;
            notifyItemRangeChanged(0, getItemCount());
            // The full refresh also covers a change in item count, which the range notification
            // before it does not.
            notifyDataSetChanged();
        }


    }


}
