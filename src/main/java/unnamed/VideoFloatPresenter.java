/*
 * Runs a floating video player. It keeps one active controller view and a list of sub-panels for
 * each video type, creates and caches them when a video starts, sizes them to the container and
 * hands them to the FloatView. Play state is shared through the VideoPlayerManager singleton.
 * Playback callbacks such as onBind, onPrepared, onPlay, onVideoPause and onVideoRelease update
 * that state and then pass the current video to the active view, to each sub-panel, to the primary
 * listener and to any added listeners. setFloatView, called through the attachView methods, must
 * come before startVideo, and the release methods drop every cached view so the next start builds
 * new ones.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.video.view.FloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.VideoControllerFactory.ControllerHolder;

public class VideoFloatPresenter
        implements PlayerCallback {

    /**
     * What scheduleAutoHide posts to the handler; removeMessages with this code cancels a pending
     * hide before a new one is posted.
     */
    private final static int MSG_HIDE_FLOAT_TIMEOUT = 1;

    /**
     * Starts as a default panel so calls made before startVideo have a target; createPlayer swaps
     * in the cached view for the current type, and reset restores a default.
     */
    VideoControllerView activePlayer = new DefaultVideoPanel();

    /**
     * Source of currentData(); setupViews replaces it with a PlaylistDataProvider when it reports
     * showing, and reset restores a default.
     */
    VideoPlaylist stateHolder = new DefaultDataProvider();

    /**
     * Panels for the current video type; createChildren replaces the whole list with the cached
     * list for that type.
     */
    protected List<SubPanel> children = new ArrayList<>();

    /**
     * One view for each video type, so switching back to a type reuses the view already built;
     * reset clears it.
     */
    protected Map<VideoInfo.VideoType, VideoControllerView> playerCache
            = new HashMap<>();

    protected Map<VideoInfo.VideoType, List<SubPanel>> childCache = new HashMap<>();

    /**
     * Set by onSuspend and cleared by onRestore and startVideo.
     */
    private boolean suspendedFlag = false;

    /**
     * Hash of the host activity, recorded on attach and release.
     */
    private Integer activityHash;

    /**
     * Flipped by toggleFullscreen to choose which direction the next toggle takes.
     */
    boolean fullscreenToggled = false;

    private boolean landscape;

    private boolean autoResume;

    private PlayerEventListener primaryListener;

    /**
     * Created only by addEventListener, so it stays null until then and every notify loop checks
     * it.
     */
    private List<PlayerEventListener> listeners;

    /**
     * True after onVideoPause and false after onPlay; resumeChildren re-shows panels only while it
     * is false.
     */
    private boolean stopped;

    /**
     * Container from the last startVideo, reused by reattachToActivity and continuePlay.
     */
    View containerView;

    /**
     * View that showContainer and hideContainer toggle; onPrepared hides it.
     */
    private View playerContainer;

    private OnReadyListener contextListener;

    protected Activity activity;

    private OnCompleteListener actionListener;

    private OnPauseListener stateCallback;

    private ProgressTickHandler handler;

    VideoPlayerManager playerState;

    int screenOrientation;

    /**
     * Width and height from the last startVideo, used to size the panels and to restart playback.
     */
    int viewWidth;

    int viewHeight;

    public VideoFloatPresenter() {
        // Bound to the main looper, so timed messages run on the UI thread whichever thread builds
        // the presenter.
        handler = new ProgressTickHandler(Looper.getMainLooper(), this);
        playerState = VideoPlayerManager.getInstance();
    }

    @Override
    public void attachViewToActivity(Activity activity,
                                     FloatView floatView,
                                     ControllerHolder... args) {

        this.activity = activity;
        this.activityHash = activity.hashCode();
        attachView(floatView);
    }

    @Override
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        this.activityHash = activity.hashCode();
        // Re-shows the panels only when playback is paused and was not stopped by onVideoPause.
        resumeChildren(activityHash);
    }

    @Override
    public void detachFromActivity(Activity activity) {
        releaseAll();
    }

    @Override
    public void releaseActivity(Activity activity) {
        // Drops every cached view and listener; floatView becomes null, so startVideo returns
        // false until a new float view is set.
        activityHash = activity.hashCode();
        reset(activityHash);
    }


    @Override
    public void attachViewToFragment(Fragment fragment,
                                     FloatView floatView,
                                     ControllerHolder... args) {
        this.activity = fragment.getActivity();
        this.activityHash = fragment.getActivity().hashCode();
        attachView(floatView);
    }

    @Override
    public void attachToFragment(Fragment fragment) {
        this.activity = fragment.getActivity();
        this.activityHash = fragment.getActivity().hashCode();
        resumeChildren(activityHash);
    }

    @Override
    public void detachFromFragment(Fragment fragment) {
        releaseAll();
    }

    @Override
    public void releaseFragment(Fragment fragment) {
        activityHash = fragment.getActivity().hashCode();
        reset(activityHash);
    }
    
    public boolean checkChildrenReady() {
        // The &= operator does not short-circuit, so canPlay is called on every panel even after
        // one returns false; an empty list gives true.
        boolean ready = true;
        for (SubPanel panel : children) {
            ready &= panel.canPlay(currentData());
        }
        return ready;
    }
    
    @Override
    public void onItemChangedWithSource(VideoInfo info, String url) {

    }

    @Override
    public void onDestroy() {

    }

    private void attachView(FloatView floatView) {
        setFloatView(floatView);
    }

    private void resumeChildren(int activityHash) {
        if (!stopped) {
            if (playerState.isPaused()) {
                activePlayer.onShown();
                for (SubPanel panel : children) {
                    panel.onShown();
                }
            }
        }
    }

    private void releaseAll() {
        // The manager is released only while it is preparing, and panels are hidden only while it
        // is playing; in any other state nothing happens.
        if (playerState.isPreparing()) {
            playerState.onRelease();
        }
        if (playerState.isPlaying()) {
            activePlayer.onHidden();
            for (SubPanel panel : children) {
                panel.onHidden();
            }
        }
    }

    private void reset(Integer activityHash) {
        playerCache.clear();
        childCache.clear();
        floatView = null;
        stateHolder = new DefaultDataProvider();
        containerView = null;
        playerContainer = null;
        activity = null;
        // Defaults replace the views of the released host, so later callbacks reach placeholder
        // objects instead of old views.
        activePlayer = new DefaultVideoPanel();
        primaryListener = null;
        // listeners are created lazily and may not exist yet
        if (listeners != null) {
            listeners.clear();
        }
        stateCallback = null;
    }

    FloatView floatView;

    @Override
    public void setFloatView(FloatView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void releasePlayer() {
        playerState.onRelease();
    }

    public void enableFullscreen() {
        // Passes the current video and the landscape flag to the active view's onVideoStarted;
        // disableFullscreen uses onVideoPaused in the same way.
        activePlayer.onVideoStarted(currentData(), landscape);
    }

    public void disableFullscreen() {
        activePlayer.onVideoPaused(currentData(), landscape);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public boolean isCustomBack() {
        return false;
    }


    @Override
    public void onConfigChanged() {

    }

    @Override
    public void resumeVideo(Activity activity, View container,
                                View offset, int width, int height,
                                VideoInfo info) {

    }

    @Override
    public void onSuspend() {
        suspendedFlag = true;
        // Each view gets onStopPlayback through pauseChildren.
        pauseChildren();
    }

    @Override
    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    @Override
    public void onRestore() {
        suspendedFlag = false;
        // The orientation stored by setScreenOrientation is passed to onBufferUpdate.
        activePlayer.onBufferUpdate(screenOrientation);
        for (SubPanel panel : children) {
            panel.onBufferUpdate(screenOrientation);
        }
    }

    @Override
    public void onVideoRelease() {
        // Float mode is left first, so the fullscreen state is undone before the wake lock is
        // released and the panels pause.
        resumeFloatMode();
        playerState.releaseWakeLock();
        activePlayer.onPause();
        for (SubPanel panel : children) {
            panel.onPause();
        }
        if (primaryListener != null) {
            primaryListener.onPlayFinish(currentData());
        }
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                listener.onPlayFinish(currentData());
            }
        }

    }

    @Override
    public void onResumed() {
        if (primaryListener != null) {
            primaryListener.onSwitchEnd(currentData());
        }
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                listener.onSwitchEnd(currentData());
            }
        }
    }

    /**
     * startVideo calls this once the panels are ready; it binds the surface to the current video
     * and then reports play start.
     */
    @Override
    public void onVideoStart() {
        activePlayer.onSurfaceBound(currentData());
        for (SubPanel panel : children) {
            panel.onSurfaceBound(currentData());
        }
        if (primaryListener != null) {
            primaryListener.onPlayStart(currentData());
        }
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                listener.onPlayStart(currentData());
            }
        }

    }

    @Override
    public void onPrepared() {
        // Runs only while the manager is preparing; a callback in any other state is ignored.
        if (playerState.isPreparing()) {
            hideContainer();
            // The current video's thumbnail is recorded as the manager's current video id.
            playerState.setCurrentVideoId(currentData().getThumbnail());
            playerState.setPlayState(VideoPlayerManager.PlayState.PREPARED);
            playerState.acquireWakeLock();
            if (activePlayer != null) {
                activePlayer.onPlayerReady();
            }
            for (SubPanel panel : children) {
                panel.onPlayerReady();
            }
            if (primaryListener != null) {
                primaryListener.onVideoReady(currentData());
            }
            if (listeners != null) {
                for (PlayerEventListener listener : listeners) {
                    listener.onVideoReady(currentData());
                }
            }
            // Called last, so listeners get onVideoReady before onSwitchEnd.
            onResumed();
        }
    }

    @Override
    public void onPlay() {
        stopped = false;
        playerState.acquireWakeLock();
        activePlayer.onVideoShown(currentData());
        // Controls hide after 3000 ms of playback unless they are rescheduled.
        scheduleAutoHide(3000);
        for (SubPanel panel : children) {
            panel.onVideoShown(currentData());
        }
        if (primaryListener != null) {
            primaryListener.onPlayResume(currentData());
        }
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                listener.onPlayResume(currentData());
            }
        }
    }

    @Override
    public void onVideoPause() {
        stopped = true;
        clearClickListener();
        playerState.releaseWakeLock();
        activePlayer.onPlayFinish();
        // A delay of 0 cancels any pending hide without posting a new one, and panels are told the
        // delay is 0.
        scheduleAutoHide(0);
        for (SubPanel panel : children) {
            panel.onPlayFinish();
        }
        if (primaryListener != null) {
            primaryListener.onPlayPause(currentData());
        }
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                listener.onPlayPause(currentData());
            }
        }
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onBind() {

        // Only full VR videos bring the container back when a video is bound.
        if (currentData().getType() == VideoInfo.VideoType.VR_FULL) {
            showContainer();
        }
        // The id recorded in onPrepared is cleared, and the wake lock is released until playback
        // resumes.
        playerState.setCurrentVideoId((String) null);
        playerState.releaseWakeLock();
        activePlayer.onVideoReset(currentData());
        for (SubPanel panel : children) {
            panel.onVideoReset(currentData());
        }
        if (primaryListener != null) {
            primaryListener.onRenderStart(currentData());
        }
        if (listeners != null) {
            for (PlayerEventListener listener : listeners) {
                listener.onRenderStart(currentData());
            }
        }
    }

    @Override
    public void onProgressChanged(int current, int max) {

    }


    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onVideoEnd() {

    }

    @Override
    public void pauseChildren() {
        activePlayer.onStopPlayback();
        for (SubPanel panel : children) {
            panel.onStopPlayback();
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onDestroyView() {
        playerState.onRelease();
    }

    @Override
    public void onSurfaceCreated() {

    }

    @Override
    public void onSurfaceDestroyed() {

    }

    @Override
    public void onFocusLost() {
        // Acts only while the manager is active and neither the provider nor the current video
        // reports showing.
        if (playerState.isActive()) {
            if (!stateHolder.isShowing()) {
                if (!currentData().isShowing()) {
                    resumeOrDelay();
                }
            }
        }
    }

    private void resumeOrDelay() {
        if (playerState.isActive()) {
            // With auto-resume on, playback starts; otherwise the 3000 ms hide is scheduled.
            if (autoResume) {
                startPlayback();
            } else {
                scheduleAutoHide(3000);
            }
        }
    }

    /**
     * While the manager is active, any pending hide message is cancelled and a new one is posted
     * after delay ms unless delay is 0, and every panel is told the delay; the return value is
     * true only in that case. Example: 3000 posts a hide due in 3 s, while 0 only cancels.
     */
    public boolean scheduleAutoHide(int delay) {

        boolean suspeded = false;

        if (playerState.isActive()) {
            final Message msg = handler.obtainMessage(MSG_HIDE_FLOAT_TIMEOUT);
            // removeMessages removes queued messages only; msg was obtained but not yet queued, so
            // it survives and can be sent below.
            handler.removeMessages(MSG_HIDE_FLOAT_TIMEOUT);
            if (delay != 0) {
                handler.sendMessageDelayed(msg, delay);
            }
            for (SubPanel panel : children) {
                panel.onNetworkState(true, delay);
            }
            suspeded = true;
        }

        return suspeded;
    }

    /**
     * Returns true only when the play state is PLAYING, and in that case tells the panels loading
     * has begun; PREPARED or any other state returns false with no calls.
     */
    public boolean startPlayback() {

        boolean started = false;

        VideoPlayerManager.PlayState playState = playerState.getPlayState();

        if (playState != VideoPlayerManager.PlayState.PREPARED && playState == VideoPlayerManager.PlayState.PLAYING) {
            for (SubPanel panel : children) {
                panel.onLoadingChanged(true);
            }
            started = true;
        }

        return started;
    }

    @Override
    public void enableAutoResume() {
        autoResume = true;
    }

    @Override
    public void disableAutoResume() {
        autoResume = false;
    }

    @Override
    public void setEventListener(PlayerEventListener primaryListener) {
        this.primaryListener = primaryListener;
    }

    @Override
    public void addEventListener(PlayerEventListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    @Override
    public List<PlayerEventListener> getEventListeners() {
        return listeners;
    }

    @Override
    public void onBufferStart2(int percent) {

    }

    @Override
    public void setPauseListener(OnPauseListener callback) {
        this.stateCallback = callback;
    }

    @Override
    public void setPlayListener(OnPlayListener callback) {

    }

    @Override
    public void toggleFullscreen() {
        // The first call, with the flag false, takes the enable path and sets the flag; the next
        // call takes the disable path and clears it.
        if (fullscreenToggled) {
            disableFullscreen();
            activePlayer.onVideoPaused(currentData(), landscape);
            fullscreenToggled = false;
        } else {
            enableFullscreen();
            activePlayer.onVideoStarted(currentData(), landscape);
            fullscreenToggled = true;
        }

    }

    @Override
    public void onContextAttached(Context context) {
        // Without a ready listener the attach is ignored.
        if (contextListener != null) {
            contextListener.onReady(currentData());
        }
    }

    @Override
    public void togglePlayback() {

        // Playing pauses and paused resumes; in any other state nothing happens.
        if (playerState.isPlaying()) {
            onVideoPause();
        } else if (playerState.isPaused()) {
            onPlay();
        }
    }

    @Override
    public void resumeFloatMode() {
        // Outside float mode this does nothing.
        if (playerState.isFloatMode()) {
            disableFullscreen();
        }
    }

    @Override
    public void setVideoSize(int width, int height) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onScroll(int pos, int scroll) {

    }

    @Override
    public void onHide() {

    }


    @Override
    public void onTouch() {

    }

    @Override
    public void reattachToActivity(Activity activity) {
        // Playback is reset first, then restarted with the stored container, panel, size and
        // current video inside the given activity.
        resetPlayback();
        startVideo(activity,
                containerView, playerContainer,
                viewWidth, viewHeight, currentData()
        );
    }

    @Override
    public boolean startVideo(Activity activity, View container,
                              View panel,
                              int width, int height,
                              VideoInfo info) {

        boolean started = false;

        // A null container, video or float view makes the call return false without changing any
        // state.
        if (container == null) {

        } else if (info == null) {
            
        } else if (floatView == null) {

        } else {
            // showContainer here uses the container stored by an earlier call, because the new
            // panel is stored on the next line.
            showContainer();
            playerContainer = panel;
            suspendedFlag = false;
            // The size must be stored before setupViews, because createPlayer and createChildren
            // size the views from these fields.
            viewWidth = width;
            viewHeight = height;

            setupViews(activity, container, width, height, info);

            // Playback starts only if every panel's canPlay accepts the current video; otherwise
            // the views stay set up and false is returned.
            if (checkChildrenReady()) {
                activePlayer.onVideoReset(info);
                for (SubPanel panel2 : children) {
                    panel2.onVideoReset(info);
                }
                playerState.setPlayState(VideoPlayerManager.PlayState.IDLE);
                onVideoStart();
                started = true;
            }
        }

        return started;
    }

    /** Play on the mobile-network confirmation: the current video starts again, the panels now let it through. */
    @Override
    public void continuePlay(Activity activity) {
        startVideo(activity, containerView, playerContainer, viewWidth, viewHeight, currentData());
    }

    protected void setupViews(Activity activity, View container, int width, int height, VideoInfo info) {

        // A provider that reports showing is replaced by a playlist provider for this video;
        // either way the current video is set before the views are built, so currentData() returns
        // it.
        if (stateHolder.isShowing()) {
            stateHolder = new PlaylistDataProvider(info);
        }

        stateHolder.setCurrentVideo(info);

        createPlayer(activity, info);

        createChildren(activity, info);

        containerView = container;

        // Panels are shown before they are handed to the float view and attached to the container.
        notifyReady();

        floatView.setVideoView(activePlayer);
        floatView.setChildViews(children);
        floatView.attachTarget(container, width, height);
    }

    private void createPlayer(Activity activity, VideoInfo videoInfo) {

        //cache video panel and provide direct reference
        if (!playerCache.containsKey(videoInfo.getType())) {
            // A view is built only the first time a type is seen; later starts reuse it from the
            // cache and only resize it.
            VideoControllerView videoControlity = VideoPlayerFactory.createPlayerView(activity, videoInfo.getType(), viewWidth, viewHeight, this);
            playerCache.put(videoInfo.getType(), videoControlity);
        }

        activePlayer = playerCache.get(videoInfo.getType());

        //adjust layout params of video panel with container height, width
        FrameLayout.LayoutParams panelParams =
                (FrameLayout.LayoutParams) ((View) activePlayer).getLayoutParams();

        panelParams.width = viewWidth;
        panelParams.height = viewHeight;

        ((View) activePlayer).setLayoutParams(panelParams);

    }

    private void createChildren(Activity activity, VideoInfo videoInfo) {

        //cache children panels and provide direct reference
        if (!childCache.containsKey(videoInfo.getType())) {
            // Built once for each video type, like the player view, and then reused.
            List<SubPanel> subPanels = ControllerFactory.create(activity, videoInfo.getType(), viewWidth, viewHeight, this);
            childCache.put(videoInfo.getType(), subPanels);
        }

        children = childCache.get(videoInfo.getType());

        //adjust layout params of children with container height, width
        for (SubPanel child : children) {

            // Each panel is resized to the stored width and height; its layout params must be
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) ((View) child).getLayoutParams();
            panelParams.width = viewWidth;
            panelParams.height = viewHeight;

            ((View) child).setLayoutParams(panelParams);
        }

    }


    public void showContainer() {
        if (playerContainer != null) {
            playerContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideContainer() {
        if (playerContainer != null) {
            playerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetPlayback() {

        // The container is shown and every panel hidden in every case; the state change, wake lock
        // release and pause happen only while the manager is active.
        showContainer();

        if (activePlayer != null) {
            activePlayer.onHidden();
        }

        for (SubPanel panel : children) {
            panel.onHidden();
        }

        if (playerState.isActive()) {
            // VR_END is set and the current video id cleared, so a later onPrepared check sees no
            // preparing playback.
            playerState.setPlayState(VideoPlayerManager.PlayState.VR_END);
            playerState.releaseWakeLock();
            playerState.setCurrentVideoId((String) null);

            if (activePlayer != null) {
                activePlayer.onPause();
            }
            for (SubPanel panel : children) {
                panel.onPause();
            }

        }

    }

    @Override
    public void unbindViews() {
        if (activePlayer != null) {
            activePlayer.onHidden();
        }
        for (SubPanel panel : children) {
            panel.onHidden();
        }
    }

    public void notifyReady() {

        if (activePlayer != null) {
            activePlayer.onShown();
        }

        for (SubPanel panel : children) {
            panel.onShown();
        }
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setRefreshView(PullToRefreshBase ptrView) {
        // Only the list variant is bound to the float view; any other refresh view is ignored, and
        // floatView must already be set.
        if (ptrView instanceof PullToRefreshListView) {
            floatView.bindListView((PullToRefreshListView) ptrView);
        }
    }

    @Override
    public void onVideoCompleted() {
        if (actionListener != null) {
            actionListener.onComplete(currentData());
        }
    }

    @Override
    public void setCompleteListener(OnCompleteListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void setReadyListener(OnReadyListener contextListener) {
        this.contextListener = contextListener;
    }

    @Override
    public void setPlaylist(List<VideoInfo> videos) {

    }

    @Override
    public void onVideoSelected(VideoInfo videoInfo) {

    }

    @Override
    public void onBuffering() {

    }

    @Override
    public void setControllerListener(VideoControllerListener controllerListener) {

    }

    @Override
    public void setExtraListener(VideoExtraListener videoExtraListener) {

    }

    @Override
    public boolean isLoading() {
        return false;
    }

    private void clearClickListener() {
        // For the ad types AD_FLOW and AD_LARGE, the container's click listener is removed on
        // pause, but only when neither the provider nor the current video reports showing.
        if (!stateHolder.isShowing()) {
            if (!currentData().isShowing()) {

                VideoInfo.VideoType type = currentData().getType();
                if (null != containerView) {
                    if (type == VideoInfo.VideoType.AD_FLOW ||
                            type == VideoInfo.VideoType.AD_LARGE) {
                        containerView.setOnClickListener(null);
                    }
                }
            }
        }
    }

    /**
     * A real presenter, never the empty one.
     */
    @Override
    public boolean isShowing() {
        return false;
    }

    protected VideoInfo currentData() {
        // The video to act on always comes from the current provider, so it changes whenever
        // setupViews or reset replaces that provider.
        return stateHolder.getCurrentVideo();
    }
}
