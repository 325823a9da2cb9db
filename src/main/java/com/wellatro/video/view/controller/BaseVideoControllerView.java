/*
 * Abstract video control overlay that reacts to player events from the SubPanel callbacks and
 * forwards user input to a PlayerCallback presenter. Construction runs inflateLayout, then
 * findViews, then bindListeners, so a subclass layout must contain every id that findViews looks
 * up. Most events switch between two states: the full controller bar, with the thin bottom
 * progress hidden (onNetworkState), or the bar hidden with the bottom progress visible
 * (onLoadingChanged). hideRunnable moves from the first state to the second after a delay. Seek
 * and progress values use a 0–1000 scale.
 */
package com.wellatro.video.view.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellatro.video.R;

import java.util.Formatter;
import java.util.Locale;

import unnamed.PlayerCallback;
import unnamed.SubPanel;
import unnamed.VideoInfo;
import unnamed.VideoPlayerManager;
import unnamed.ViewAnimHelper;
import unnamed.ViewUtils;

/**
 * Base video controller view; subclasses supply the layout through {@link #inflateLayout()}.
 */
public abstract class BaseVideoControllerView extends FrameLayout implements View.OnClickListener, SubPanel {
    public static final String TAG = BaseVideoControllerView.class.getSimpleName();
    //media controller elements
    protected View controllerBar; //原始播放控件容器
    protected ImageButton centerPlayButton; //中间的播放/暂停按钮
    ProgressBar bottomProgress; //控制栏消失时的底部进度条
    protected ImageView muteIcon; //静音提示图标
    protected ImageButton playPauseButton; //原始播放控件容器中的暂停按钮
    protected ImageButton replayButton;
    protected ImageButton maxButton; //全屏按钮
    TextView currentTimeText; //当前位置
    SeekBar seekBar; //播放条
    protected TextView totalTimeText; //总时长

    protected View prepareProgress; //中间的加载条
    ProgressBar loadingProgress;
    protected FrameLayout prepareBackground;

    //saved control visibility for replay
    int savedPlayVisibility = View.GONE;
    int savedTimeVisibility = View.VISIBLE;

    //use for format
    StringBuilder formatBuilder;
    Formatter formatter;
    /**
     * Set by the subclass's setPresenter and dereferenced without null checks by clicks, seek
     * drags, onNetworkState and onLoadingChanged, so it must be set before any of these occur.
     */
    protected PlayerCallback presenter;

    public BaseVideoControllerView(Context context) {
        super(context);
        initialize();
    }

    public BaseVideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BaseVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Runs inside the base constructor, so an overridden inflateLayout or findViews executes
     * before any subclass field initializers.
     */
    private void initialize() {
        inflateLayout();
        findViews();
        bindListeners();
    }

    //implemented by subclass; depend on subclass's layout xml id
    public abstract void inflateLayout();

    //for subclass to override
    public void findViews() {
        // An id missing from the subclass layout leaves its field null, and bindListeners then
        // fails on it.
        controllerBar = findViewById(R.id.mediaControllerBar);
        //play
        centerPlayButton = (ImageButton) findViewById(R.id.centerPlayPauseBtn);
        bottomProgress = (ProgressBar) findViewById(R.id.bottomProgressBar);
        muteIcon = (ImageView) findViewById(R.id.volumeMuteBtn);
        //control
        playPauseButton = (ImageButton) findViewById(R.id.playPauseBtn);
        replayButton = (ImageButton) findViewById(R.id.btnReplay);
        maxButton = (ImageButton) findViewById(R.id.maxBtn);
        currentTimeText = (TextView) findViewById(R.id.time_current);
        seekBar = (SeekBar) findViewById(R.id.controller_progress);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar);
        totalTimeText = (TextView) findViewById(R.id.time_total);

        prepareBackground = (FrameLayout) findViewById(R.id.video_prepare_background_view);
        prepareProgress = findViewById(R.id.video_prepare_progress);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    //for subclass to override
    public void bindListeners() {
        centerPlayButton.setOnClickListener(this);
        // Uses the same 0–1000 scale that onProgressUpdate computes.
        bottomProgress.setMax(1000);
        muteIcon.setAlpha(0.7f);

        playPauseButton.setOnClickListener(this);
        playPauseButton.setVisibility(GONE);

        replayButton.setOnClickListener(this);
        replayButton.setVisibility(GONE);

        maxButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setMax(1000);
        loadingProgress.setVisibility(GONE);

        totalTimeText.setOnClickListener(this);
    }

    /**
     * Posted by onNetworkState with a delay; it hides the bar with an animation and brings back
     * the bottom progress.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadingChanged(true);
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // the presenter's drag pair is onBackground/onForeground: progress updates stop, then it seeks
            presenter.onBackground();
            presenter.onSeekStart();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // The bar's 0–1000 value is passed to the presenter unchanged.
            presenter.seekTo(progress);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The icon is refreshed before updates resume and the seek ends.
            updatePlayPauseIcon();
            presenter.onForeground();
            presenter.onSeekEnd();
        }
    };

    //====== Video View Interface ======

    @Override
    public void onStartPlayback() {}

    @Override
    public void onRelease() {}

    @Override
    public void onPause() {}

    @Override
    public void onStopPlayback() {
        // Hides the controls with an animation and cancels any pending auto-hide.
        onLoadingChanged(true);
    }

    @Override
    public boolean canPlay(VideoInfo videoInfo) {
        return true;
    }

    @Override
    public void onVideoReset(VideoInfo videoInfo) {
        // Puts the view into a fresh loading state: controls hidden at once, all progress at 0,
        // replay hidden with the saved play and time visibility restored, and the spinner fading
        // in.
        setVisibility(VISIBLE);
        onLoadingChanged(false);
        ViewUtils.setInvisible(centerPlayButton);

        bottomProgress.setProgress(0);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        setPlayControlsVisible(false);

        fadeIn(loadingProgress);
    }

    @Override
    public void onSurfaceBound(VideoInfo videoInfo) {}

    @Override
    public void onVideoStarted(VideoInfo videoInfo, boolean autoPlay) {
        updateFullscreenIcon();
    }

    @Override
    public void onVideoPaused(VideoInfo videoInfo, boolean autoPlay) {
        updateFullscreenIcon();
    }

    @Override
    public void onVideoEnded(VideoInfo videoInfo) {
        // Shows the bar with an animation and schedules it to hide after 3000 ms.
        updatePlayPauseIcon();
        onNetworkState(true, 3000);
    }

    @Override
    public void onPlayerReset() {
        onLoadingChanged(false);
    }

    @Override
    public void onHidden() {
        setVisibility(GONE);
    }

    @Override
    public void onVideoHidden() {
        onLoadingChanged(false);
        fadeOut(prepareBackground);
        fadeOut(prepareProgress);
    }

    @Override
    public void onShown() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onVideoShown(VideoInfo videoInfo) {
        setVisibility(VISIBLE);
        fadeIn(prepareBackground);
        fadeIn(prepareProgress);
    }

    @Override
    public void onShowLoading() {
        // Fades out the spinner and prepare views, cancels any running animation on the bottom
        // progress, and then sets it gone.
        setVisibility(VISIBLE);
        fadeOut(loadingProgress);
        fadeOut(prepareProgress);
        fadeOut(prepareBackground);
        if (bottomProgress.getAnimation() != null) {
            bottomProgress.getAnimation().cancel();
            bottomProgress.clearAnimation();
        }
        ViewUtils.setGone(bottomProgress);
    }

    @Override
    public void onHideLoading() {
        // Shows the bar at once with no delay, so it stays until something hides it.
        updatePlayPauseIcon();
        onNetworkState(false, 0);
    }

    @Override
    public void onAdStateChanged(VideoInfo info) {
        setVisibility(GONE);
    }

    @Override
    public void onControlsHidden() {
        setVisibility(GONE);
        loadingProgress.setVisibility(GONE);
        fadeOut(prepareProgress);
        fadeOut(prepareBackground);
    }

    @Override
    public void onVideoSizeChanged() {}

    //========PlayControls=========
    @Override
    public void onBufferStart() {
        fadeIn(loadingProgress);
        fadeOut(centerPlayButton);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying, boolean fromVideo) {
        fadeOut(loadingProgress);
        // The center button fades in only when playback starts from a source other than the video
        // itself.
        if (isPlaying && !fromVideo) {
            updatePlayPauseIcon();
            fadeIn(centerPlayButton);
        }
    }

    @Override
    public void onPlayerReady() {
        onNetworkState(false, 0);
    }

    @Override
    public void onBufferUpdate(int percent) {
        // Each buffer update shows the bar and restarts the 3000 ms hide timer.
        onNetworkState(false, 3000);
    }

    //======Others======
    @Override
    public void onMute() {
        muteIcon.setImageResource(R.drawable.video_icon_mute);
        showMuteIcon();
    }

    @Override
    public void onUnmute() {
        muteIcon.setImageResource(R.drawable.video_icon_unmute);
        muteIcon.setVisibility(GONE);
    }

    @Override
    public void onDurationUpdate(long duration) {
        currentTimeText.setText(formatTime(duration));
    }

    @Override
    public void onProgressUpdate(long currentPosition, long totalDuration, int percent) {
        // Example: a position of 45 with a duration of 180 gives 45*1000/180 = 250. The product is
        // computed in long, and a zero duration gives 0. A buffered percent of 37 becomes 370 on
        // the same scale.
        int progress = (int) (totalDuration != 0 ? (currentPosition * 1000 / totalDuration) : 0);//截断成int
        int secondary = percent * 10;
        seekBar.setProgress(progress);
        bottomProgress.setProgress(progress);
        seekBar.setSecondaryProgress(secondary);
        bottomProgress.setSecondaryProgress(secondary);

        totalTimeText.setText(formatTime(totalDuration));
        currentTimeText.setText(formatTime(currentPosition));
    }

    public void showMuteIcon() {
        muteIcon.setVisibility(VISIBLE);
    }

    /**
     * @param delayMillSec 延迟隐藏
     */
    @Override
    public void onNetworkState(boolean isLoading, int delayMillSec) {
        // Both branches show the bar and hide the bottom progress; isLoading only picks fade
        // versus instant.
        playPauseButton.requestFocus();
        updatePlayPauseIcon();
        if (isLoading) {
            showControlsAnimated();
        } else {
            showControlsInstant();
        }
        presenter.onControllerShown();
        // Any pending hide is removed first, so only one is ever queued. A delay of 0 or less
        // leaves the bar shown; 3000 hides it with an animation after 3 s unless another call
        // restarts the timer.
        removeCallbacks(hideRunnable);
        if (delayMillSec > 0) {
            postDelayed(hideRunnable, delayMillSec);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // true fades the bar out and the bottom progress in, while false swaps them at once;
        // either way the pending auto-hide is cancelled.
        if (isLoading) {
            hideControlsAnimated();
        } else {
            hideControlsInstant();
        }
        presenter.onControllerHidden();
        removeCallbacks(hideRunnable);
    }

    private void showControlsAnimated() {
        fadeIn(controllerBar);
        fadeOut(bottomProgress);
    }

    private void showControlsInstant() {
        ViewUtils.setVisible(controllerBar);
        ViewUtils.setGone(bottomProgress);
    }

    private void hideControlsAnimated() {
        fadeOut(controllerBar);
        fadeIn(bottomProgress);
    }

    private void hideControlsInstant() {
        ViewUtils.setGone(controllerBar);
        ViewUtils.setVisible(bottomProgress);
    }

    //=====View=====

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Tapping the total time text also toggles fullscreen, the same as the max button.
        if (viewId == R.id.playPauseBtn || viewId == R.id.centerPlayPauseBtn) {
            togglePlayPause();
        } else if (viewId == R.id.btnReplay) {
            replay();
        } else if (viewId == R.id.maxBtn || viewId == R.id.time_total) {
            toggleFullscreen();
        }
    }

    private void togglePlayPause() {
        presenter.playOrPause();
    }

    private void replay() {
        presenter.replay(getContext());
    }

    private void toggleFullscreen() {
        presenter.switchFullScreen();
    }

    private void updateFullscreenIcon() {
        // In float mode the button shows the minimize icon; otherwise it shows the maximize icon.
        if (VideoPlayerManager.getInstance().isFloatMode()) {
            maxButton.setImageResource(R.drawable.video_control_min);
        } else {
            maxButton.setImageResource(R.drawable.video_control_max);
        }
    }

    public void setPlayControlsVisible(boolean visible) {
        // Calling true twice overwrites the saved values with the current ones. With play GONE and
        // time VISIBLE at the first call, false restores GONE and VISIBLE.
        if (visible) {
            savedPlayVisibility = playPauseButton.getVisibility();
            savedTimeVisibility = currentTimeText.getVisibility();

            replayButton.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(savedPlayVisibility);
            currentTimeText.setVisibility(savedTimeVisibility);

            replayButton.setVisibility(View.GONE);
        }
    }

    //把秒数格式化为 h:mm:ss 或 mm:ss
    private String formatTime(long time) {
        // Example: 3725 gives 1 h, 2 min and 5 s, shown as "1:02:05"; 125 gives "02:05". Digits
        // follow the default locale.
        long totalSeconds = time;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * 更新暂停/播放图像
     */
    protected void updatePlayPauseIcon() {
        // A switch in progress counts as playing, so both buttons show pause during it.
        if (VideoPlayerManager.getInstance().isPlaying() || VideoPlayerManager.getInstance().isSwitching()) {
            playPauseButton.setImageResource(R.drawable.video_control_pause);
            centerPlayButton.setImageResource(R.drawable.video_pause_icon);
        } else {
            playPauseButton.setImageResource(R.drawable.video_control_play);
            centerPlayButton.setImageResource(R.drawable.video_play_icon);
        }
    }

    /**
     * Fades the view in over 300 ms.
     */
    protected void fadeIn(View animTarget) {
        ViewAnimHelper.fadeIn(animTarget, 300, null);
    }

    /**
     * Fades the view out over 300 ms.
     */
    protected void fadeOut(View animTarget) {
        ViewAnimHelper.fadeOutInvisible(animTarget, 300, null);
    }

    @Override
    public void setTitle(String title) {
        //暂不实现
    }

    @Override
    public void setTitleAndDuration(String title, String duration) {
        // Ignores both arguments and only hides the controls with an animation.
        onLoadingChanged(true);
    }

    @Override
    public void onPlayFinish() {
    }

    @Override
    public void onSeekComplete() {
        // Hides the controls with an animation once seeking finishes and cancels any pending
        // auto-hide.
        onLoadingChanged(true);
    }
}
