/*
 * Hosts a video TextureView beneath an inflated gesture overlay and turns drags into seek, volume
 * and brightness changes. Construction inflates the layout, reads the scale type attribute, finds
 * and configures three GestureSeekBars, then inserts a black cover view and the video container
 * underneath the overlay. When the TextureView's SurfaceTexture becomes available, it starts
 * playback through VideoManager unless the shared player is already paused, playing or switching,
 * scales the picture with a Matrix, and hands one cached Surface to the shared player. Player
 * lifecycle callbacks mostly toggle visibility of this view, the video container and the overlays,
 * while the two reset callbacks swap in a fresh TextureView. The controller field is called
 * without null checks from surface, touch and seek callbacks, so it has to be set before any of
 * them fire.
 */
package com.wellatro.video.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wellatro.video.GestureSeekBar;
import com.wellatro.video.R;
import com.wellatro.video.VideoTextureView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import unnamed.ViewAnimHelper;
import unnamed.ScreenUtil;
import unnamed.LogUtils;
import unnamed.FloatViewStatus;
import unnamed.VideoManager;
import unnamed.VideoPlayerManager;
import unnamed.VideoInfo;
import unnamed.PlayerCallback;
import unnamed.VideoControllerView;

/**
 * Acts both as its TextureView's surface listener and as the player's controller view, so surface
 * events and playback events update the same shared state.
 */
public abstract class BaseVideoPlayerView extends FrameLayout
        implements TextureView.SurfaceTextureListener, FloatViewStatus, VideoControllerView {
    public static final String TAG = BaseVideoPlayerView.class.getSimpleName();
    private RelativeLayout forwardContainer;
    private GestureSeekBar forwardSeekBar;
    private TextView forwardTimeText;
    private TextView forwardDurationText;
    private ImageView forwardImage;
    private RelativeLayout volumeContainer;
    private GestureSeekBar volumeSeekBar;
    /**
     * Direction reported by the previous touch event, kept so the arrow image is swapped only when
     * the direction actually changes.
     */
    GestureSeekBar.Direction lastSeekDirection = GestureSeekBar.Direction.NONE;
    GestureSeekBar.Direction seekDirection = GestureSeekBar.Direction.NONE;
    /**
     * Start point of the current gesture, captured on ACTION_DOWN and used for every later event
     * of that gesture to pick the screen region.
     */
    private float touchStartY = 0;
    private float touchStartX = 0;
    private VideoTextureView videoTextureView;
    /**
     * Texture of the current TextureView; it is null until the first availability callback and
     * after that texture is destroyed.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Surface wrapping surfaceTexture, created lazily by getSurface and reused until
     * onSurfaceTextureDestroyed releases it.
     */
    private Surface surface;
    private RelativeLayout brightContainer;
    private GestureSeekBar brightSeekBar;

    /**
     * Each value equals the constant's index in SCALE_TYPES, so the styled attribute integer maps
     * 0 to FIT_XY, 1 to CENTER_CROP and 2 to FIT_CENTER.
     */
    public enum ScaleType {
        FIT_XY(0),
        CENTER_CROP(1),
        FIT_CENTER(2);
        final int value;

        ScaleType(int value) {
            this.value = value;
        }
    }

    /**
     * Indexed directly by the styled attribute value, so that value must lie between 0 and 2.
     */
    private static final ScaleType[] SCALE_TYPES = {
            ScaleType.FIT_XY,
            ScaleType.CENTER_CROP,
            ScaleType.FIT_CENTER,
    };
    private ScaleType scaleType;  // 缩屏类型
    private FrameLayout videoContainer;
    private ImageView coverImage;
    private View coverView;
    /**
     * Brightness to reapply when a video starts or pauses; setBrightness ignores negatives, so
     * while this stays at -1 those calls leave the window unchanged.
     */
    int pendingBrightness = -1;

    /**
     * @param videoWidth  视频宽度
     * @param vdieoHeight 视频的高度
     * @param viewWidth   view的宽度
     * @param viewHeight  view的高度
     */
    private void updateVideoViewSize(int videoWidth, int vdieoHeight, int viewWidth, int viewHeight) {
        logDebug("updateVideoViewSizeAccordingToScaleType: videoWidth = " + videoWidth);
        logDebug("updateVideoViewSizeAccordingToScaleType: videoHeight" + vdieoHeight);
        logDebug("updateVideoViewSizeAccordingToScaleType: viewWidth = " + viewWidth);
        logDebug("updateVideoViewSizeAccordingToScaleType: viewHeight = " + viewHeight);

        // A zero size from the controller falls back to the dimensions the shared player reports.
        if (videoWidth == 0 || vdieoHeight == 0) {
            videoWidth = VideoPlayerManager.getInstance().getPlayer().getVideoWidth();
            vdieoHeight = VideoPlayerManager.getInstance().getPlayer().getVideoHeight();
        }
        // Any zero size left after the fallback returns early and keeps the previous transform,
        // since a zero would produce an aspect ratio of zero or infinity.
        if ((videoWidth == 0) || (vdieoHeight == 0) || viewHeight == 0 || viewWidth == 0) {
            return;
        }

        Matrix matrix = computeScaleMatrix(videoWidth, vdieoHeight, viewWidth, viewHeight);

        // The matrix transforms the content inside the TextureView's own bounds; the view itself
        // keeps its size.
        videoTextureView.setTransform(matrix);
    }

    /**
     * A TextureView stretches its content to fill its bounds, so the identity matrix is FIT_XY;
     * the other modes rescale one axis to restore the video's aspect ratio.
     */
    private Matrix computeScaleMatrix(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        float scaleX = 1.f;
        float scaleY = 1.f;
        float videoScale = (float) videoWidth / videoHeight;
        float viewScale = (float) viewWidth / viewHeight;
        // Example: a 1920x1080 video (ratio 1.778) in a 1080x1080 view (ratio 1.0) takes the else
        // branch, so scaleX = 1.778, the picture widens past the view and the sides are cropped.
        if (scaleType == ScaleType.CENTER_CROP) {
            if (viewScale > videoScale) {
                scaleY = viewScale / videoScale;
            } else {
                scaleX = videoScale / viewScale;
            }
        } else if (scaleType == ScaleType.FIT_CENTER) {
            if (viewScale > videoScale) {
                scaleX = videoScale / viewScale;
            } else {
                scaleY = viewScale / videoScale;
            }
        }
        // Integer halves of the view size, so an odd dimension puts the pivot half a pixel left of
        // or above the true center.
        int px = viewWidth / 2;
        int py = viewHeight / 2;
        Matrix matrix = new Matrix();
        // 默认是以视频的中心为中心进行缩放的，我们需要指定缩放的中心为view的中心
        matrix.setScale(scaleX, scaleY, px, py);
        return matrix;
    }


    /**
     * With null attributes obtainStyledAttributes yields defaults, so this path ends with
     * FIT_CENTER.
     */
    public BaseVideoPlayerView(Context context) {
        super(context);
        init(null);
    }

    public BaseVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BaseVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Supplies the video size and receives seek, volume, brightness and touch-down notifications
     * from the gestures.
     */
    protected PlayerCallback controller;

    /**
     * The order matters: findViews needs the inflated layout, setupControls needs the found views,
     * and createVideoView inserts its views below the already inflated overlay.
     */
    private void init(AttributeSet attrs) {
        inflateLayout();
        readStyleAttributes(attrs);
        findViews();
        setupControls();
        createVideoView();
    }

    private void readStyleAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VideoPlayerView);
        // -1 means the attribute was not set; any non-negative value is used as an index into
        // SCALE_TYPES.
        int stEnum = a.getInt(R.styleable.VideoPlayerView_video_scaleType, -1);
        if (stEnum >= 0) {
            this.scaleType = SCALE_TYPES[stEnum];
        } else {
            this.scaleType = ScaleType.FIT_CENTER;
        }
        a.recycle();
    }

    private void createVideoView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        videoContainer = new FrameLayout(getContext());
        videoTextureView = new VideoTextureView(getContext());
        videoTextureView.setClickable(false);
        coverView = new View(getContext());
        coverView.setBackgroundColor(Color.BLACK);

        // Both views go in at index 0, so the cover ends up first and the video container second,
        // and both draw beneath the inflated gesture layout.
        addView(videoContainer, 0, lp);
        addView(coverView, 0, lp);
        videoContainer.addView(videoTextureView, lp);
        bindSurfaceListener();
    }

    /**
     * Replaces the TextureView with a new one; the removed view's texture is torn down through the
     * destroyed callback, and the new view binds the player again through its own availability
     * callback.
     */
    private void resetVideoView() {
        logDebug("resetVideoView");
        videoContainer.removeView(videoTextureView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        videoTextureView = new VideoTextureView(getContext());
        videoContainer.addView(videoTextureView, lp);
        bindSurfaceListener();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A null texture releases the shared player instead of binding to it.
        if (surface == null) {
            VideoPlayerManager.getInstance().onRelease();
            return;
        }
        logDebug("onSurfaceTextureAvailable");
        this.surfaceTexture = surface;

        VideoPlayerManager.PlayState playState = VideoPlayerManager.getInstance().getPlayState();
        // A texture recreated while the player is paused, playing or switching only gets the
        // player rebound; playback is started only from the other states.
        if (playState != VideoPlayerManager.PlayState.PAUSED
                && playState != VideoPlayerManager.PlayState.PLAYING
                && playState != VideoPlayerManager.PlayState.SWITCHING) {
            VideoManager.getInstance().play();
        }
        updateVideoViewSize(controller.getVideoWidth(), controller.getVideoHeight(), width, height);
        // Runs after the size update; getSurface returns the cached Surface if one is still held,
        // otherwise it wraps this texture.
        VideoPlayerManager.getInstance().getPlayer().setSurface(getSurface(surfaceTexture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateVideoViewSize(controller.getVideoWidth(), controller.getVideoHeight(), width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The cached Surface is released for any destroyed texture, but the texture reference is
        // cleared only when it is the one being destroyed.
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        if (this.surfaceTexture == surface) {
            this.surfaceTexture = null;
        }
        // Returning true lets the view release the SurfaceTexture itself on return, since nothing
        // else holds on to it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @SuppressLint("NewApi")
    private void bindSurfaceListener() {
        videoTextureView.setSurfaceTextureListener(this);
    }

    /**
     * Attaches the layout to this view, which findViews and setupControls rely on.
     */
    public void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_gesture_controller_view, this, true);
    }

    public void findViews() {
        // The brightness views are looked up in setupControls rather than here.
        forwardContainer = (RelativeLayout) findViewById(R.id.video_forward_container);
        forwardSeekBar = (GestureSeekBar) findViewById(R.id.video_forward_seek_bar);
        forwardTimeText = (TextView) findViewById(R.id.video_forward_time);
        forwardDurationText = (TextView) findViewById(R.id.video_forward_duration);
        forwardImage = (ImageView) findViewById(R.id.video_forward_image);
        volumeContainer = (RelativeLayout) findViewById(R.id.video_volume_container);
        volumeSeekBar = (GestureSeekBar) findViewById(R.id.video_volume_seek_bar);
    }

    public void setupControls() {
        // Overlays start hidden and are faded in only while their bar is being dragged.
        forwardContainer.setVisibility(View.GONE);
        volumeContainer.setVisibility(View.GONE);
        forwardSeekBar.setFactor(0.5f);
        // Progress is in thousandths of the duration; dragging to 250 reports (250, 1000) to the
        // controller, which maps it onto the real duration.
        forwardSeekBar.setMax(1000);
        forwardSeekBar.setDirection(GestureSeekBar.Orientation.HORIZONTAL);
        forwardSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The max check keeps a zero maximum from reaching the controller as a divisor.
                if (forwardSeekBar.getMax() > 0)
                    controller.onSeekProgressChanged(i, forwardSeekBar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                logDebug("onStartTrackingTouch: ForwardSeekbar");
                fadeIn(forwardContainer);
                // The bar is moved to the current playback position before onSeekStart, so the
                // drag starts from where the video is.
                updateForwardProgress();
                controller.onSeekStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                logDebug("tonStopTrackingTouch: ForwardSeekbar");
                fadeOut(forwardContainer);
                if (forwardSeekBar.getMax() > 0)
                    controller.onSeekStop(forwardSeekBar.getProgress(), forwardSeekBar.getMax());
            }
        });

        // volume is scaled by 100 so the gesture bar moves smoothly between steps
        final AudioManager audioManager = VideoPlayerManager.getInstance().getAudioManager();
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100);
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100);
        volumeSeekBar.setFactor(0.5f);
        volumeSeekBar.setDirection(GestureSeekBar.Orientation.VERTICAL);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Integer division rounds down: progress 750 sets volume step 7, and only crossing
                // a multiple of 100 changes the step.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        i / 100,
                        0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                logDebug("onStartTrackingTouch: VolumeSeekbar");
                fadeIn(volumeContainer);
                // Re-reads the volume at drag start so a change made elsewhere, such as with
                // hardware keys, is not overwritten by a stale bar position.
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100);
                controller.onVolumeAdjustStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                logDebug("onStopTrackingTouch: VolumeSeekBar");
                fadeOut(volumeContainer);
            }
        });

        // System brightness read at construction, or -1 if the context is not an Activity or the
        // setting cannot be read.
        brightness = getBrightness();
        brightContainer = (RelativeLayout) findViewById(R.id.video_bright_container);
        brightContainer.setVisibility(View.GONE);
        brightSeekBar = (GestureSeekBar) findViewById(R.id.video_bright_seek_bar);
        // A maximum of 255 matches the range of the system setting and the 255f divisor in
        // setBrightness.
        brightSeekBar.setMax(255);
        brightSeekBar.setProgress(brightness);
        brightSeekBar.setFactor(0.5f);
        brightSeekBar.setDirection(GestureSeekBar.Orientation.VERTICAL);
        brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Passes false because the change came from this bar, so writing its progress back
                // is not needed.
                setBrightness(progress, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                logDebug("onStartTrackingTouch: BrightSeekBar");
                fadeIn(brightContainer);
                controller.onBrightnessAdjustStart();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                logDebug("onStopTrackingTouch: BrightSeekBar");
                fadeOut(brightContainer);
            }
        });
    }

    /**
     * A real panel, never the empty one.
     */
    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public void onPlayFinish() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRelease() {

    }

    /**
     * Maps playback position onto the bar's 0 to max range: 30000 ms of 120000 ms gives 30000 *
     * 1000 / 120000 = 250. The multiplication is done in long before the cast, and a non-positive
     * duration leaves progress at 0.
     */
    private void updateForwardProgress() {
        IMediaPlayer videoPlayer = VideoPlayerManager.getInstance().getPlayer();
        logDebug("onStartTrackingTouch: videoPlayer.getCurrentPosition()" + videoPlayer.getCurrentPosition());
        logDebug("onStartTrackingTouch: videoPlayer.getDuration()" + videoPlayer.getDuration());
        logDebug("onStartTrackingTouch: max" + forwardSeekBar.getMax());
        int progress = 0;
        long duration = videoPlayer.getDuration();
        long currentPosition = videoPlayer.getCurrentPosition();
        if (duration > 0)
            progress = (int) (currentPosition * forwardSeekBar.getMax() / duration);
        logDebug("onStartTrackingTouch: progress" + progress);
        forwardSeekBar.setProgress(progress);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        //判断点击区域
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Every gesture begins here: the controller is told about the touch and the start
            // point is recorded for the region checks below.
            controller.onTouchDown();
            touchStartX = ev.getX();
            touchStartY = ev.getY();
            logDebug("dispatchTouchEvent: startX" + touchStartX);
            if (VideoPlayerManager.getInstance().isFloatMode()) {
                // In float mode the parent is told not to intercept, so the rest of the gesture
                // stays with this view.
                this.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Gestures are handled only in float mode and only if they started more than 100 px from
        // the top and outside the rightmost 50 px strip. Each such event goes to the forward bar
        // and then to brightness or volume.
        if (VideoPlayerManager.getInstance().isFloatMode() &&
                touchStartX < ScreenUtil.getScreenWidth() - 50 && touchStartY > 100) {
            GestureSeekBar.Direction seekDirection = forwardSeekBar.handleTouch(ev);
            // A NONE direction keeps whatever arrow was shown last.
            if (seekDirection != lastSeekDirection) {
                //display direction arrow
                if (seekDirection == GestureSeekBar.Direction.RIGHT) {
                    forwardImage.setImageResource(R.drawable.video_forward_big);
                } else if (seekDirection == GestureSeekBar.Direction.LEFT) {
                    forwardImage.setImageResource(R.drawable.video_backward_big);
                }
            }
            lastSeekDirection = seekDirection;

            // A start in the left half of the screen drives brightness, one in the right half
            // drives volume.
            if (touchStartX < ScreenUtil.getScreenWidth() / 2) {
                //亮度
                brightSeekBar.handleTouch(ev);
            } else {
                volumeSeekBar.handleTouch(ev);
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Lifting the finger lets the parent intercept touches again.
            this.requestDisallowInterceptTouchEvent(false);
        }

        // In float mode every event is consumed here and never reaches child views.
        return VideoPlayerManager.getInstance().isFloatMode() ? true : super.dispatchTouchEvent(ev);
    }

    //被打断的亮度参数
    int brightness = -1;

    /**
     * Negative values and non-Activity contexts are ignored. 255 maps to 1.0, 20 maps to 0.078 and
     * is raised to 0.1, while 0 stays 0 because the lower bound applies only above zero.
     */
    public void setBrightness(int brightness, boolean updateSeekbar) {
        if (brightness >= 0 && getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
            lpa.screenBrightness = brightness / 255f;
            if (lpa.screenBrightness > 1f) {
                lpa.screenBrightness = 1f;
            } else if (lpa.screenBrightness > 0 && lpa.screenBrightness < 0.1f) {
                lpa.screenBrightness = 0.1f;
            }
            activity.getWindow().setAttributes(lpa);
            if (updateSeekbar) {
                brightSeekBar.setProgress(brightness);
            }
        }
    }

    /**
     * Any failure to read the setting is swallowed and reported as -1, the same value used for a
     * non-Activity context.
     */
    public int getBrightness() {
        int brightness = -1;
        if (getContext() instanceof Activity) {
            try {
                brightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception e) {
            }
        }
        return brightness;
    }


    @Override
    public void onVideoStarted(VideoInfo videoInfo, boolean controlPanelShowing) {
        // Overlays are hidden outright when playback starts, unlike onVideoReset, which makes them
        // invisible.
        volumeContainer.setVisibility(View.GONE);
        forwardContainer.setVisibility(View.GONE);
        brightContainer.setVisibility(GONE);
        coverView.setClickable(true);

        // Refreshes the saved system brightness, then applies pendingBrightness and moves the bar
        // to it.
        brightness = getBrightness();
        setBrightness(pendingBrightness, true);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying, boolean isPlayingBeforeSurfaceDestroyed) {

    }

    @Override
    public void onVideoReset(VideoInfo videoInfo) {
        // INVISIBLE keeps the overlays' layout space, unlike the GONE used elsewhere.
        invisibleView(forwardContainer);
        invisibleView(volumeContainer);
        invisibleView(brightContainer);
        forwardSeekBar.setProgress(0);
        hideView(coverImage);
        hideView(videoContainer);
        // Runs after the container is hidden, so the new TextureView is attached to a container
        // that is not shown.
        resetVideoView();
    }

    @Override
    public void onVideoPaused(VideoInfo videoInfo, boolean controlPanelShowing) {
        volumeContainer.setVisibility(View.GONE);
        forwardContainer.setVisibility(View.GONE);
        brightContainer.setVisibility(GONE);
        coverView.setClickable(false);
        setBrightness(pendingBrightness, true);
    }

    @Override
    public void onVideoEnded(VideoInfo videoInfo) {

    }

    @Override
    public void onPlayerReset() {
        resetVideoView();
        // Unlike onVideoReset, the video container's visibility is left as it was.
        setVisibility(VISIBLE);
    }

    @Override
    public void onProgressUpdate(long currentPosition, long duration, int bufferPercent) {

    }

    @Override
    public void onBufferUpdate(int percent) {

    }

    @Override
    public void onDurationUpdate(long duration) {

    }

    @Override
    public void onVideoHidden() {
        hideView(videoContainer);
    }

    @Override
    public void onVideoShown(VideoInfo videoInfo) {
        setVisibility(VISIBLE);
    }

    @Override
    public void onBufferStart() {
    }

    @Override
    public void onPlayerReady() {
        // Only a GONE texture view is restored; an INVISIBLE one is left as it is.
        if (null != videoTextureView && videoTextureView.getVisibility() == View.GONE) {
            videoTextureView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdStateChanged(VideoInfo videoInfo) {
        VideoInfo.VideoType videoType = videoInfo.getType();
        // Each of these five video types hides the whole view; any other type leaves visibility
        // unchanged.
        if (videoType == VideoInfo.VideoType.AD_FLOW || videoType == VideoInfo.VideoType.AD_LARGE
                || videoType == VideoInfo.VideoType.AD_ARTICLE
                || videoType == VideoInfo.VideoType.FLOW
                || videoType == VideoInfo.VideoType.LARGE) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onVideoSizeChanged() {
        // Uses the texture view's measured size; before the first measure both values are 0 and
        // updateVideoViewSize returns early.
        int measuredWidth = videoTextureView.getMeasuredWidth();
        int measuredHeight = videoTextureView.getMeasuredHeight();
        updateVideoViewSize(controller.getVideoWidth(), controller.getVideoHeight(), measuredWidth, measuredHeight);
    }


    @Override
    public void onNetworkState(boolean isConnected, int networkType) {
        setVisibility(VISIBLE);
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onLoadingChanged(boolean show) {
        // Hides the view whether show is true or false.
        setVisibility(GONE);
    }

    @Override
    public void onSurfaceBound(VideoInfo videoInfo) {
        // Before the texture is available there is nothing to bind yet; onSurfaceTextureAvailable
        // binds it then.
        if (surfaceTexture == null) {
            return;
        }
        // Goes through getSurface, so a Surface already cached is handed over again rather than a
        // new one being made.
        VideoPlayerManager.getInstance().getPlayer().setSurface(getSurface(surfaceTexture));
    }

    @Override
    public void onShowLoading() {
        setVisibility(VISIBLE);
        showView(videoContainer);
    }

    @Override
    public void onHideLoading() {

    }

    @Override
    public void setTitle(String title) {
        // The title is written into the same text view the seek overlay uses for its time.
        forwardTimeText.setText(title);
    }


    @Override
    public void setTitleAndDuration(String title, String duration) {
        forwardTimeText.setText(title);
        forwardDurationText.setText(duration);
    }

    @Override
    public void onStartPlayback() {

    }

    @Override
    public void onStopPlayback() {

    }

    @Override
    public void onHidden() {
        setVisibility(GONE);
    }

    @Override
    public void onShown() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onControlsHidden() {
        setVisibility(GONE);
    }

    /**
     * Wraps the texture only when no Surface is cached; while one is held the argument is ignored,
     * until onSurfaceTextureDestroyed clears it.
     */
    private Surface getSurface(SurfaceTexture surfaceTexture) {
        if (surface == null) {
            logDebug("new surface created");
            this.surface = new Surface(surfaceTexture);
        }
        return this.surface;
    }

    /**
     * Sets the visibility only when it differs, and ignores null views.
     */
    private void hideView(View view) {
        if (null != view && view.getVisibility() != GONE) {
            view.setVisibility(GONE);
        }
    }

    private void invisibleView(View view) {
        if (null != view && view.getVisibility() != INVISIBLE) {
            view.setVisibility(INVISIBLE);
        }
    }

    private void showView(View view) {
        if (null != view && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void fadeIn(View view) {
        // Both fade helpers run for 300 ms with no completion callback.
        ViewAnimHelper.fadeIn(view, 300, null);
    }

    private void fadeOut(View view) {
        ViewAnimHelper.fadeOutInvisible(view, 300, null);
    }

    private void logDebug(String msg) {
        // Debug output appears only when the log level is VERBOSE or lower.
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d(TAG, msg);
        }
    }
}
