/*
 * Drives one video playback surface on Android. It binds a main panel and a list of sub panels,
 * created by subclasses and cached per video type, into a FloatView over a container view. It
 * forwards player lifecycle callbacks (preparing, prepared, buffering, pause, seek, error,
 * completion) to those panels, to a primary listener and to a list of extra listeners. It also
 * runs fullscreen and sensor-driven rotation. Hosts call an attachView* method with a FloatView,
 * then startVideo or resumeVideo, and later the detach* and release* methods; attach* restores
 * playback state keyed by the host's hash code. After release most callbacks return early until
 * attachFloat clears the released flag, and the video size decides the autoRotate choice that
 * fullscreen changes read.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatro.video.view.FloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.VideoControllerFactory.ControllerHolder;

public abstract class BaseVideoController implements PlayerCallback {

	public static final String TAG = BaseVideoController.class.getSimpleName();
	
	/**
	 * Starts as a DefaultVideoPanel and is swapped for a cached panel by bindMainPanel; release
	 * puts a fresh DefaultVideoPanel back so callbacks never see null.
	 */
	protected VideoControllerView mainPanel = new DefaultVideoPanel();
	protected FloatView floatView;
	
	/**
	 * Replaced by the list cached for the current video type in bindSubPanels, so this initial
	 * list only matters before the first bind.
	 */
	protected List<SubPanel> subPanels = new ArrayList<SubPanel>(4);
	private boolean controlsLocked;

	protected Activity activity;
	protected View containerView;
	private View controlView;
	protected VideoPlaylist dataProvider = new DefaultDataProvider();
	
	/**
	 * One main panel per video type, created on first use by createMainPanel and reused until
	 * release clears the cache.
	 */
	protected Map<VideoInfo.VideoType, VideoControllerView> viewCache = new HashMap<VideoInfo.VideoType, VideoControllerView>();
	protected Map<VideoInfo.VideoType, List<SubPanel>> subViewCache = new HashMap<VideoInfo.VideoType, List<SubPanel>>();


	private ProgressTickHandler mainHandler;
	private OrientationEventListener orientationListener;
	/**
	 * 360 is never produced by the sensor bands below, and until a reading arrives setLandscape
	 * treats it as the 180–359 half and requests SCREEN_ORIENTATION_LANDSCAPE.
	 */
	private int orientation = 360;

	protected boolean userPaused = false;
	private boolean dismissed = false;

	private boolean canRotateLandscape = true;
	private boolean canRotatePortrait = true;
	/**
	 * Set when fullscreen is toggled by code or the user, so the next matching sensor reading is
	 * consumed instead of immediately undoing the toggle.
	 */
	private boolean orientationPending = false;
	protected boolean finished = false;
	/**
	 * Whether fullscreen also rotates to landscape; recomputed from the video's aspect ratio by
	 * updateOrientation and carried across a switch through the shared player.
	 */
	private boolean autoRotate = true;

	protected boolean released = false;

	public int videoWidth;
	public int videoHeight;

	private int frameWidth;
	private int frameHeight;

	/**
	 * Cleared by startVideo and set by updateOrientation once it has valid sizes, so the rotation
	 * choice is made once per start.
	 */
	private boolean sizeComputed = false;
	private boolean inBackground;

	private int playbackRate;

	protected PlayerCallback.PlayerEventListener primaryListener;
	protected List<PlayerCallback.PlayerEventListener> listeners;

	private boolean fromFloat = false;

	/**
	 * Tracks inline size changes of the container and resizes every panel to match, keeping panels
	 * in step with list scrolling or relayout.
	 */
	protected ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Nothing to resize before a panel is bound and a container attached.
            if (containerView == null || mediaPlayer == null
                    || mainPanel.isEmpty()
                    || subPanels == null) {
                return;
            }

            int width = containerView.getWidth();
            int height = containerView.getHeight();
            // Skipping an unchanged size avoids re-setting layout params, which would request
            // another layout pass and call this listener again.
            if (frameWidth == width && frameHeight == height) {
                return;
            }

            // In fullscreen resizeView uses MATCH_PARENT, so a fullscreen container size must not
            // overwrite the stored inline frame size.
            if (mediaPlayer.isFullscreen()) {
            	return;
            }

            if (width == 0 || height == 0) {
                return;
            }

            // A container as wide as the screen is taken as non-inline and not stored, so the
            // frame size stays the last inline one; for example on a 1080 px wide screen a width
            // of 1080 is ignored.
            if (width >= DensityUtil.getScreenWidth()) {
                return;
            }

            frameWidth = width;
            frameHeight = height;
            
            resizeView((View) mainPanel);
            
            for (SubPanel subPanel : subPanels) {
            	resizeView((View) subPanel);
            }

        }
    };

	private int seekProgress;
	private Integer contextHash;
	protected VideoPlayerManager mediaPlayer;
	protected VideoManager stats;

	/**
	 * Both managers are process-wide singletons, so every controller shares one player and one
	 * stats object; state that must survive a controller switch is stored on them.
	 */
	public BaseVideoController() {
        this.mediaPlayer = VideoPlayerManager.getInstance();
        this.stats = VideoManager.getInstance();

        // The handler is bound to the main looper so its messages run on the UI thread, where
        // panel views may be touched.
        initHandler();
        initOrientationListener();
    }


	@Override
	public void attachViewToActivity(Activity activity, FloatView floatView, ControllerHolder... mcHolders) {
		this.activity = activity;
		// The hash identifies this host when restoreState later asks the player for the state
		// stored for it.
		this.contextHash = activity.hashCode();
		attachFloat(floatView);
	}

	@Override
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		this.contextHash = activity.hashCode();
		// Re-attaching after a detach resumes the paused video and restores fullscreen; see
		// restoreState.
		restoreState(this.contextHash);
	}

	@Override
	public void detachFromActivity(Activity activity) {
		pauseOnDetach();
	}

	@Override
	public void releaseActivity(Activity activity) {
		this.contextHash = activity.hashCode();
		// Release uses the host hash, but clears all of this controller's panels and listeners
		// regardless of which host it came from.
		release(contextHash);
	}

	@Override
	public void attachViewToFragment(Fragment fragment, FloatView floatView, ControllerHolder... mcHolders) {
		this.activity = fragment.getActivity();
		this.contextHash = fragment.hashCode();
		attachFloat(floatView);
	}

	@Override
	public void attachToFragment(Fragment fragment) {
		this.activity = fragment.getActivity();
		this.contextHash = fragment.hashCode();
		restoreState(this.contextHash);
	}

	@Override
	public void detachFromFragment(Fragment fragment) {
		pauseOnDetach();
	}

	@Override
	public void releaseFragment(Fragment fragment) {
		this.contextHash = fragment.hashCode();
		release(contextHash);
	}

	/**
	 * Recreates the orientation listener, because release sets it to null and enableOrientation
	 * and disableOrientation dereference it without a check.
	 */
	private void attachFloat(FloatView floatView) {
		setFloatView(floatView);
		// Makes the first restoreState after this attach skip its work once, since the view was
		// just set up rather than brought back.
		this.fromFloat = true;
		this.released = false;
		if (orientationListener == null) {
			initOrientationListener();
		}
	}

	private void restoreState(int contextHash) {
		if (fromFloat) {
			fromFloat = false;
			return;
		}

		// Clears the pause flag set by pauseOnDetach so onResumed does not pause the player again.
		userPaused = false;

		VideoPlayerManager.PlayState state = mediaPlayer.getStateAt(contextHash);
		if (state == VideoPlayerManager.PlayState.PAUSED) {
			doResume();
		}

		// A pending play flag means the video was fullscreen when detached; pauseOnDetach set it
		// so the fullscreen view is re-entered here.
		if (state == VideoPlayerManager.PlayState.PLAYING || state == VideoPlayerManager.PlayState.PAUSED) {
			if (mediaPlayer.isPendingPlay()) {
				enterFullscreen();
				mediaPlayer.setPendingPlayFlag(false);
			}
		}

		// With no stored state or an idle player, the float view is hidden and the inline control
		// and container shown again.
		if (state == null || !mediaPlayer.isBusy()) {
			if (floatView != null) {
				floatView.setVisibility(View.GONE);

				showControl();
				showContainer();
			}
		}

		mainPanel.onShown();

		for (SubPanel subPanel : subPanels) {
			subPanel.onShown();
		}
	}

	@Override
	public void setFloatView(FloatView floatView) {
		this.floatView = floatView;
	}

	/**
	 * Steps run in order: fullscreen is left first and the pending flag set so restoreState can
	 * re-enter it, then playback pauses and the panels are told.
	 */
	private void pauseOnDetach() {
		fromFloat = false;
		userPaused = true;

		if (mediaPlayer.isFullscreen()) {
			exitFullscreenIfNeeded();
			mediaPlayer.setPendingPlayFlag(true);
		}

		doPause();

		mainPanel.onPause();

		for (SubPanel subPanel : subPanels) {
			subPanel.onPause();
		}
	}

	/**
	 * Listeners and panels get onRelease while they are still referenced; only then are caches
	 * cleared and references dropped, and from here the released flag makes most callbacks return
	 * early.
	 */
	protected void release(Integer contextHash) {
		released = true;

		if (primaryListener != null) {
			primaryListener.onRelease();
		}
		
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onRelease();
			}
		}

		mainPanel.onRelease();
		for (SubPanel subPanel : subPanels) {
			subPanel.onRelease();
		}

		removeMessages();

		// Panels are recreated from scratch on the next bind because both caches are emptied here.
		mainPanel = new DefaultVideoPanel();
		viewCache.clear();

		subPanels.clear();

		subViewCache.clear();

		floatView = null;
		dataProvider = new DefaultDataProvider();
		containerView = null;
		controlView = null;
		activity = null;
		if (orientationListener != null) {
			orientationListener.disable();
		}
		orientationListener = null;
		playListener = null;
		primaryListener = null;
		pauseListener = null;
		readyListener = null;
		completeListener = null;

		clearListeners();
	}
	
	private void initHandler() {
		// Passing this controller lets the handler call back into it; messages 1 and 2 are
		// scheduled and removed by the methods below.
		mainHandler = new ProgressTickHandler(Looper.getMainLooper(), this);
	}

	public Context getContext() {
		return activity;
	}

	@Override
	public void onReplay(Activity activity) {
		//Reset player state
		mediaPlayer.setCurrentVideoId((String)null);
        // COMPLETE with no current video id makes the player treat the item as new, and
        // setActive(false) resets the item before setupVideo builds playback again with the stored
        // views and frame size.
        mediaPlayer.setPlayState(VideoPlayerManager.PlayState.COMPLETE);

		getDataItem().setActive(false);
		
		mediaPlayer.setupVideo(activity, containerView, controlView, frameWidth, frameHeight, getDataItem());
		if (readyListener != null) {
			readyListener.onReady(getDataItem());
        }
	}

	@Override
	public boolean startVideo(Activity activity, View videoContainer,
			View controlView, int frameWidth, int frameHeight, VideoInfo dataItem) {

		boolean ret = false;
		// All three are required; when any is null nothing changes and false is returned, so
		// setFloatView or an attach call must come first.
		if (videoContainer != null && dataItem != null && floatView != null) {
			sizeComputed = false;

			showControl();
            showContainer();

			this.controlView = controlView;

			// config player
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;

			bindAdClick();

			// attach view
			attachPlayer(activity, videoContainer, frameWidth, frameHeight, dataItem);

			// reset data
			preparePlay(dataItem);
			ret = true;
		}
		
		return ret;
	}

	@Override
	public void prepareSwitch() {
		onDetachView();
		// Stops progress ticks for the outgoing controller; resumeVideo sends message 2 again on
		// the new one.
		mainHandler.removeMessages(2);
		// Video size and rotation choice are stashed on the shared player here, and resumeVideo
		// reads them back into the new controller.
		mediaPlayer.retryCount = videoWidth;
		mediaPlayer.lastErrorCode = videoHeight;
		mediaPlayer.fullScreen = autoRotate;

		if (primaryListener != null) {
			// Listeners get the duration synced onto the item before onSwitchStart, so they read a
			// current value.
			syncDuration();
			primaryListener.onSwitchStart(getDataItem());
		}
		
		if (listeners != null) {
			syncDuration();
			for (PlayerEventListener listener : listeners) {
				listener.onSwitchStart(getDataItem());
			}
		}
	}

	@Override
	public void resumeVideo(Activity activity, View videoContainer,
			View controlView, int frameWidth, int frameHeight, VideoInfo dataItem) {

		// dataItem invalid
		if (videoContainer == null || dataItem == null || floatView == null) {
			return;
		}

		showControl();
		this.controlView = controlView;

		// These fields restore the values saved by prepareSwitch on the shared player.
		videoWidth = mediaPlayer.retryCount;
		videoHeight = mediaPlayer.lastErrorCode;
		autoRotate = mediaPlayer.fullScreen;

		// config player
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;

		bindAdClick();

		// Unlike startVideo there is no preparePlay: the shared player keeps playing and only the
		// views and panels are re-attached.
		attachPlayer(activity, videoContainer, frameWidth, frameHeight, dataItem);

		// restore state
		mediaPlayer.setCurrentVideoId(dataItem.getPrimaryUrl());
		
		mainPanel.onPlayerReady();
		for (SubPanel subPanel : subPanels) {
			subPanel.onPlayerReady();
		}

		// The position in seconds is stored on the item before onSwitchEnd so listeners see where
		// playback continues.
		dataItem.setPosition(getCurrentPositionSeconds());
		if (primaryListener != null) {
			syncDuration();
			primaryListener.onSwitchEnd(dataItem);
		}
		if (listeners != null) {
			syncDuration();
			for (PlayerEventListener listener : listeners) {
				listener.onSwitchEnd(dataItem);
			}
		}
		mainHandler.sendEmptyMessage(2);
		// Orientation was disabled by onDetachView during prepareSwitch, so it is turned back on
		// here.
		enableOrientation();
	}
	
	protected void attachPlayer(Activity activity, View videoContainer, int frameWidth, int frameHeight, VideoInfo dataItem) {
		// When the current provider reports isShowing it is replaced by a PlaylistDataProvider
		// built around this item; otherwise the existing provider just moves to the item.
		if (dataProvider.isShowing()) {
			dataProvider = new PlaylistDataProvider(dataItem);
		}

		dataProvider.setCurrentVideo(dataItem);

		// Panels are bound before containerView is replaced, then laid out and handed to the float
		// view, which attaches to the new container at the frame size.
		bindMainPanel(activity, dataItem);
		bindSubPanels(activity, dataItem);

		containerView = videoContainer;
		layoutPanels();

		floatView.setVideoView(mainPanel);
		floatView.setChildViews(subPanels);
		floatView.attachTarget(containerView, frameWidth, frameHeight);

		// The same listener object is registered on each attach; releaseResources removes it from
		// the container of the time.
		containerView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

	}
	
	protected void preparePlay(VideoInfo dataItem) {
		finished = false;
		// Clears a pending-play flag left by a detach, so a fresh start does not also re-enter
		// fullscreen in restoreState.
		mediaPlayer.setPendingPlayFlag(false);
		// When any sub panel refuses, nothing is fetched and the state is left unchanged;
		// continuePlay later calls this again for the same item.
		if (allPanelsReady()) {
			prepareForPlay();
			mediaPlayer.setPlayState(VideoPlayerManager.PlayState.FETCHING);
			bindData(dataItem);
		}
	}

	/** Play on the mobile-network confirmation: the panels now let the current video through. */
	@Override
	public void continuePlay(Activity activity) {
		preparePlay(getDataItem());
	}

	public boolean allPanelsReady() {
		boolean ret = true;
		// The &= evaluates canPlay on every panel even after one refuses, and an empty list yields
		// true.
		for (SubPanel subPanel : subPanels) {
			ret &= subPanel.canPlay(getDataItem());
		}

		return ret;
	}

	@Override
	public void onItemChangedWithSource(VideoInfo info, String title) {
		info.setTitle(title);

		// A title equal to the current URL asks playItem for the primary URL; any other title uses
		// the fallback URL.
		if (TextUtils.equals(title, info.getVideoUrl())) {
			playItem(info, true);
		} else {
			playItem(info, false);
		}
	}

	@Override
	public void pauseVideo() {
		stats.pause();
	}

	protected void prepareForPlay() {
		// Panels reset for the item, then the user-pause and pending-start flags are cleared and
		// queued stats commands dropped so they cannot act on the new playback.
		mainPanel.onVideoReset(getDataItem());
		for (SubPanel subPanel: subPanels) {
			subPanel.onVideoReset(getDataItem());
		}
		stats.pausedByUser = false;
		mediaPlayer.pendingStart = false;
		stats.cancelPendingCommands();
	}

	protected void playItem(VideoInfo dataItem, boolean forceFinished) {
		// Update video uri
		if (forceFinished && !dataItem.isPrimaryUnavailable()) {
			dataItem.setVideoUrl(dataItem.getPrimaryUrl());
		} else {
			dataItem.setVideoUrl(dataItem.getFallbackUrl());
		}
		
		log("playNewVideo title: " + dataItem.getTitle()
				+ " videoUrl:" + dataItem.getVideoUrl());

		// Pending commands are dropped before the new URL is set so they cannot act on the new
		// stream.
		stats.cancelPendingCommands();
		stats.setUrlAndPlay(dataItem.getVideoUrl());
	}

	public void showControl() {
		if (controlView != null) {
			controlView.setVisibility(View.VISIBLE);
		}
	}

	private void hideControl() {
		if (controlView != null) {
			controlView.setVisibility(View.GONE);
		}
	}

	private void showContainer() {
		if (containerView != null) {
			containerView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideContainer() {
		if (containerView != null) {
			// INVISIBLE rather than GONE keeps the container's space in the layout while the video
			// is on screen.
			containerView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Create main control panel
	 */
	protected abstract VideoControllerView createMainPanel(Activity activity, VideoInfo.VideoType layoutId, int frameWidth, int frameHeight,
			PlayerCallback videoView);

	/**
	 * Create subpanels
	 */
	protected abstract List<SubPanel> createSubPanels(Activity activity, VideoInfo.VideoType layoutId, int frameWidth, int frameHeight,
			PlayerCallback videoView);

	public abstract void bindData(VideoInfo dataItem);

	/**
	 * The cache key is the item's type, so two items of the same type share one main panel
	 * instance.
	 */
	private void bindMainPanel(Activity activity, VideoInfo dataItem) {
		if (!viewCache.containsKey(dataItem.getType())) {
			VideoControllerView mainPanel = createMainPanel(activity, dataItem.getType(), frameWidth, frameHeight, this);
			viewCache.put(dataItem.getType(), mainPanel);
		}

		this.mainPanel = viewCache.get(dataItem.getType());
		resizeView((View) mainPanel);
	}

	private void bindSubPanels(Activity activity, VideoInfo dataItem) {
		if (!subViewCache.containsKey(dataItem.getType())) {
			List<SubPanel> subPanels = createSubPanels(activity,
					dataItem.getType(), frameWidth, frameHeight, this);
			subViewCache.put(dataItem.getType(), subPanels);
		}

		// subPanels now points at the cached list itself, so later edits to subPanels change the
		// cache entry too.
		this.subPanels = subViewCache.get(dataItem.getType());
		
		for (SubPanel subPanel : subPanels) {
			resizeView((View) subPanel);
		}
	}

	@Override
	public void onVideoRelease() {
		mediaPlayer.setExitFullscreen();
	}

	public void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	public void enterFullscreen() {
		// A zero height means setVideoSize has not reported a size yet, so the rotation choice is
		// unknown and fullscreen is not entered.
		if (released || videoHeight ==0) {
			return;
		}

		if (autoRotate) {
			setLandscape();
		}

		mediaPlayer.setFullscreenChanged(true);
		mediaPlayer.setFullscreen(true);

		if (pauseListener != null) {
			pauseListener.onEnterFullscreen(getDataItem());
		}
		if (primaryListener != null) {
			primaryListener.onFullScreenEnter(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onFullScreenEnter(getDataItem());
			}
		}

		// The system bars are hidden; the listener below hides them again whenever a visibility
		// change reports 0, meaning the bars came back, while the player is ready and fullscreen.
		StatusBarUtil.setUiOptions(activity, true);
		// Hide the system bars again whenever they come back while in fullscreen
		if(mediaPlayer.isPlayerReady()&&mediaPlayer.isFullscreen()&&activity instanceof Activity){
			activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if(mediaPlayer.isPlayerReady()&&mediaPlayer.isFullscreen()){
						if(visibility!=0){
							return;
						}
						StatusBarUtil.setUiOptions(activity,true);
					}
				}
			});
		}

		mediaPlayer.onEnterFullscreen();

		if (floatView != null) {
			// -1 for both sizes is passed to the float view for fullscreen; exitFullscreen passes
			// the stored frame size instead.
			floatView.resizeChildren(true, -1, -1);
		}

		// Panels get the finished flag so they can tell a fullscreen entry after completion from
		// one during playback.
		mainPanel.onVideoStarted(getDataItem(), finished);
		for (SubPanel subPanel : subPanels) {
			subPanel.onVideoStarted(getDataItem(), finished);
		}
	}

	public void exitFullscreen() {
		if (released || mediaPlayer == null) {
			return;
		}

		// With autoRotate off, entering fullscreen never rotated the screen, so there is no
		// landscape request to undo.
		if (autoRotate && activity != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mediaPlayer.setFullscreenChanged(true);
		mediaPlayer.setFullscreen(false);

		if (pauseListener != null) {
			pauseListener.onExitFullscreen(getDataItem());
		}
		if (primaryListener != null) {
			primaryListener.onFullScreenExit(getDataItem());
		}
		if (listeners != null) {

			for (PlayerEventListener listener : listeners) {
				listener.onFullScreenExit(getDataItem());
			}
		}

		StatusBarUtil.restoreUiOptions(activity);

		mediaPlayer.onExitFullscreen();

		// Re-registers the container click for ad items, which reaches resumeOrStart only outside
		// fullscreen.
		bindAdClick();

		if (floatView != null) {
			floatView.resizeChildren(false, frameWidth, frameHeight);
		}

		mainPanel.onVideoPaused(getDataItem(), finished);
		for (SubPanel subPanel : subPanels) {
			subPanel.onVideoPaused(getDataItem(), finished);
		}
	}

	@Override
	public boolean isInBackground() {
		return inBackground;
	}

	public void releaseResources() {
		// The item keeps its last position in seconds before the stats object is reset and
		// released.
		syncPosition();
		stats.cancelPendingCommands();
		stats.reset();
		stats.release();
		mediaPlayer.setPendingPlayFlag(false);
		
		log("Release media player");
		
		if (containerView != null) {
			// removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN); older releases only
			// have removeGlobalOnLayoutListener.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				containerView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
			} else {
				containerView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
			}
		}
		
		if (floatView != null) {
			floatView.detachLayoutListener();
		}
	}

	private void resetPlayer() {
		// For a muted item the player is muted again and sub panels get onMute through
		// notifyPanelsStart.
		if (getDataItem().isMuted()) {
			mediaPlayer.mute();
			notifyPanelsStart();
		}
	}

	public boolean isPlayingOrPaused() {
		VideoPlayerManager.PlayState state = mediaPlayer.getPlayState();
		// COMPLETE counts here too, so seekTo and the sync methods accept a finished video;
		// getCurrentPositionSeconds still returns 0 in that state.
		return state == VideoPlayerManager.PlayState.PLAYING || state == VideoPlayerManager.PlayState.PAUSED
				|| state == VideoPlayerManager.PlayState.COMPLETE;
	}

	@Override
	public void onBackground() {
		inBackground = true;
		// Progress ticks stop while in the background, and updatePosition also returns 0 and sends
		// no progress while inBackground is set.
		stats.pause();
		mainHandler.removeMessages(2);
	}

	@Override
	public void seekTo(int progress) {
		// Duration stays 0 when the player is not playing, paused or complete, or when reading it
		// throws, so seekProgress becomes 0 and onForeground does not seek.
		long duration = 0;
		try {
			if (!isPlayingOrPaused()) {
				return;
			}
			duration = mediaPlayer.getPlayer().getDuration();
		}catch (Exception e){
			e.printStackTrace();
		}

		// progress is in thousandths of the duration: for example a 240000 ms video with progress
		// 250 gives 60000 ms, used when the app returns to the foreground.
		seekProgress = (int) (duration * progress / 1000);
	}

	@Override
	public void onForeground() {
		inBackground = false;
		stats.resume();
		mainHandler.sendEmptyMessage(2);

		// Only a positive stored target is applied; 0 means no seek was recorded.
		if (seekProgress > 0) {
			seekToMillis(seekProgress);
		}
	}

	@Override
	public void onPreparing() {
		if (released) {
			return;
		}

		// Rotation is off while preparing; onPrepared turns it back on.
		disableOrientation();
		// notifyPanelsPause calls onUnmute on every sub panel.
		notifyPanelsPause();
		// Stops both handler messages so no progress ticks arrive for the previous playback while
		// the new one prepares.
		removeMessages();

		mainPanel.onVideoShown(getDataItem());
		if (subPanels != null) {
			for (SubPanel subPanel : subPanels) {
				subPanel.onVideoShown(getDataItem());
			}
		}

		if (primaryListener != null) {
			primaryListener.onPlayStart(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onPlayStart(getDataItem());
			}
		}
	}

	@Override
	public void onPrepared() {
		if (released) {
			return;
		}

		hideControl();
		// The inline control and container are hidden once the video surface is ready to be seen.
		hideContainer();

		// A muted item is muted again on the player; otherwise audio focus is requested before
		// sound starts.
		if (getDataItem().isMuted()) {
			mediaPlayer.mute();
			notifyPanelsStart();
		} else {
			mediaPlayer.requestAudioFocus();
		}

		enableOrientation();

		mediaPlayer.refreshState();

		// Starts the progress ticks that onPreparing and onError remove.
		mainHandler.sendEmptyMessage(2);
		
		mainPanel.onSurfaceBound(getDataItem());
		bindAdClick();
		
		for (SubPanel subPanel : subPanels) {
			subPanel.onVideoHidden();
		}

		if (primaryListener != null) {
			// Position and duration are synced onto the item before onVideoReady so listeners read
			// current values.
			syncPosition();
			syncDuration();
			primaryListener.onVideoReady(getDataItem());
		}
		if (listeners != null) {
			syncPosition();
			syncDuration();
			for (PlayerEventListener listener : listeners) {
				listener.onVideoReady(getDataItem());
			}
		}
	}

	@Override
	public void onBuffering() {
		if (released) {
			return;
		}

		mainPanel.onBufferStart();
		for (SubPanel subPanel : subPanels) {
			subPanel.onBufferStart();
		}

		if (primaryListener != null) {
			primaryListener.onBufferStart(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onBufferStart(getDataItem());
			}
		}
	}

	@Override
	public void onResumed() {
		if (released) {
			return;
		}

		// The primary URL is the id the player keeps for this item, as in resumeVideo.
		mediaPlayer.setCurrentVideoId(getDataItem().getPrimaryUrl());

		resetPlayer();

		// A detach set userPaused, so the resumed player is paused again at once; restoreState
		// clears the flag on a normal re-attach.
		if (userPaused) {
			mediaPlayer.getPlayer().pause();
		}

		// An empty main panel leaves the resume to the player itself; otherwise the panel is told
		// the player is ready.
		if (mainPanel.isEmpty()) {
			mediaPlayer.onResumeWithoutPanel();
		} else {
			mainPanel.onPlayerReady();
		}

		for (SubPanel subPanel : subPanels) {
			subPanel.onPlayerReady();
		}

		if (primaryListener != null) {
			primaryListener.onPlayResume(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onPlayResume(getDataItem());
			}
		}
	}

	@Override
	public void onVideoPause() {
		if (released) {
			return;
		}

		mainPanel.onHideLoading();
		// Progress ticks keep running while paused, so the displayed position stays current.
		mainHandler.sendEmptyMessage(2);

		enableOrientation();

		mediaPlayer.refreshState();
		for (SubPanel subPanel : subPanels) {
			subPanel.onHideLoading();
		}

		if (primaryListener != null) {
			primaryListener.onPlayPause(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onPlayPause(getDataItem());
			}
		}
	}

	@Override
	public void onReset() {
		if (released) {
			return;
		}

		mainPanel.onPlayerReset();

		// Rotation is off after a reset until a later prepare or pause enables it.
		disableOrientation();

		mediaPlayer.resetState();
		for (SubPanel subPanel : subPanels) {
			subPanel.onPlayerReset();
		}

		if (primaryListener != null) {
			// Listeners get onDragStart on reset.
			primaryListener.onDragStart(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onDragStart(getDataItem());
			}
		}
	}

	/** The video played to its end: the panels show the end, the listeners hear onPlayFinish. */
	public void onPlayCompleted() {
		if (released) {
			return;
		}

		// When offline, the end only drops fullscreen and leaves the panels unchanged.
		if (!NetworkUtils.isConnected()) {
			mediaPlayer.setExitFullscreen();
			return;
		}

		showContainer();
		// Panels and fullscreen callbacks read this flag; onVideoStart and preparePlay clear it
		// again.
		finished = true;
		
		mainPanel.onVideoEnded(getDataItem());
		for (SubPanel subPanel : subPanels) {
			subPanel.onVideoEnded(getDataItem());
		}

		// A dismissed view does not stay fullscreen at the end of playback.
		if (isDismissed()) {
			exitFullscreenIfNeeded();
		}

		if (primaryListener != null) {
			primaryListener.onPlayFinish(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onPlayFinish(getDataItem());
			}
		}
	}

	@Override
	public void setVideoSize(int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		
		// The rotation choice is made before panels hear of the new size, so they can lay out
		// against the current autoRotate.
		updateOrientation();
		
		mainPanel.onVideoSizeChanged();
		for (SubPanel subPanel : subPanels) {
			subPanel.onVideoSizeChanged();
		}
	}

	private void updateOrientation() {
		// The rotation choice is made once per startVideo call. startVideo clears
		// sizeComputed, so later size changes during the same playback are ignored.
		if (sizeComputed) {
			return;
		}

		boolean autoRotateBeforeChanged = autoRotate;

		int displayWidth = DensityUtil.getScreenWidth();
		int displayHeight = DensityUtil.getScreenHeight();

		// Swapping makes displayWidth the shorter side, so the ratios below are the same in either
		// device orientation.
		if (displayWidth > displayHeight) {
			int length = displayHeight;
			displayHeight = displayWidth;
			displayWidth = length;
		}

		// Zero sizes return before sizeComputed is set, so a later setVideoSize with real sizes
		// tries again.
		if (videoHeight == 0 || videoWidth == 0 || displayHeight == 0
				|| displayWidth == 0) {
			return;
		}

		double videoRatio = (double) videoWidth / (double) videoHeight;
		double screenRatio = (double) displayWidth / (double) displayHeight;

		double screenRatioForMax = (double) displayHeight
				/ (double) displayWidth;

		// Narrower than a portrait screen stays portrait, and wider than a landscape screen
		// rotates; for example on 1080x1920 screenRatio is 0.5625 and screenRatioForMax about
		// 1.78.
		if (videoRatio < screenRatio) {
			autoRotate = false;

		} else if (videoRatio > screenRatioForMax) {
			autoRotate = true;

		} else if ((double) displayWidth * (videoHeight * displayWidth / videoWidth) > (double) (videoWidth * displayWidth / videoHeight)
				* displayWidth) {
			autoRotate = false;
		} else {
			autoRotate = true;
		}

		// A changed choice while fullscreen is applied by leaving and re-entering fullscreen.
		// exitFullscreen reads the new autoRotate, so when rotation was on and is now off,
		// portrait is requested here first.
		if ((autoRotate ^ autoRotateBeforeChanged) && mediaPlayer.isFullscreen()) {
			if (autoRotateBeforeChanged) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			exitFullscreen();
			enterFullscreen();

		}
		sizeComputed = true;
	}

	@Override
	public void onBufferingEnd() {
		if (released) {
			return;
		}

		mainPanel.onHideLoading();
		for (SubPanel subPanel : subPanels) {
			subPanel.onHideLoading();
		}

		if (primaryListener != null) {
			primaryListener.onBufferEnd(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onBufferEnd(getDataItem());
			}
		}

	}

	@Override
	public void onSeekStart() {
		if (released) {
			return;
		}

		mainPanel.onPlayStateChanged(controlsLocked, finished);
		for (SubPanel subPanel : subPanels) {
			subPanel.onPlayStateChanged(controlsLocked, finished);
		}

		if (primaryListener != null) {
			primaryListener.onSeekStart(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onSeekStart(getDataItem());
			}
		}
	}

	@Override
	public void onPositionChanged() {
		if (released) {
			return;
		}

		// The item's position is updated in seconds before panels and listeners hear that the seek
		// finished.
		getDataItem().setPosition(getCurrentPositionSeconds());

		mainPanel.onSeekComplete();
		for (SubPanel subPanel : subPanels) {
			subPanel.onSeekComplete();
		}

		if (primaryListener != null) {
			primaryListener.onDragEnd(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onDragEnd(getDataItem());
			}
		}
	}

	@Override
	public void onVideoStart() {
		if (released) {
			return;
		}

		// A new render clears the completion flag that onPlayCompleted set.
		finished = false;

		mainPanel.onBufferUpdate(0);
		VideoInfo dataItem = getDataItem();
		dataItem.setPosition(getCurrentPositionSeconds());
		for (SubPanel subPanel : subPanels) {
			subPanel.onBufferUpdate(0);
		}
		

		if (primaryListener != null) {
			primaryListener.onRenderStart(dataItem);
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onRenderStart(dataItem);
			}
		}

	}

	@Override
	public void onError() {
		if (released) {
			return;
		}

		// Fullscreen is dropped, panels hidden and progress ticks stopped before listeners hear of
		// the error and a toast is shown.
		mediaPlayer.setExitFullscreen();

		mainPanel.onVideoHidden();
		for (SubPanel subPanel : subPanels) {
			subPanel.onVideoHidden();
		}
		
		removeMessages();

		if (primaryListener != null) {
			primaryListener.onPlayError(getDataItem());
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onPlayError(getDataItem());
			}
		}

		ToastUtil.show("视频播放失败，请重试", false);
	}

	public void updateProgress(long pos) {
		if (released) {
			return;
		}

		// Called from seekToMillis with the target in milliseconds.
		mainPanel.onDurationUpdate(pos);
		for (SubPanel subPanel : subPanels) {
			subPanel.onDurationUpdate(pos);
		}
		
	}

	@Override
	public void onIdle() {
		mediaPlayer.setExitFullscreen();
	}
	
	@Override
	public void onReattach() {
		if (released) {
			return;
		}

		// Starts the same item again with the stored views and frame size, then tells sub panels
		// the network is back with a 3000 delay.
		startVideo(activity, containerView, controlView, frameWidth, frameHeight, getDataItem());

		for (SubPanel subPanel : subPanels) {
			subPanel.onNetworkState(true, 3000);
		}
	}

	@Override
	public void setPlaybackRate(int playbackRate) {
		this.playbackRate = playbackRate;
	}

	@Override
	public void stopStats() {
		stats.postStop();
	}

	public void seekToMillis(long pos) {
		try {
			// An IllegalStateException from the player skips updateProgress, so panels keep the
			// old position.
			mediaPlayer.getPlayer().seekTo(pos);
			updateProgress(pos);
		} catch (IllegalStateException e) {
			// Player is not in a seekable state
		}
	}
	
	public void notifyPanelsStart() {
		for (SubPanel subPanel : subPanels) {
			subPanel.onMute();
		}
	}

	public void notifyPanelsPause() {
		for (SubPanel subPanel : subPanels) {
			subPanel.onUnmute();
		}
	}

	@Override
	public void onTouchDown() {
		if (!mediaPlayer.isPlayerReady()) {
			return;
		}

		// No touch handling while the provider or item reports isShowing, or for ad items outside
		// fullscreen, where the container click set by bindAdClick is used instead.
		if (dataProvider.isShowing()) {
			return;
		}

		if (getDataItem().isShowing()) {
			return;
		}

		VideoInfo.VideoType videoType = getDataItem().getType();
		if ((videoType == VideoInfo.VideoType.AD_FLOW || videoType == VideoInfo.VideoType.AD_LARGE) && !mediaPlayer.isFullscreen()) {
			return;
		}

		resumeOrStart();
	}

	private void resumeOrStart() {
		if (!mediaPlayer.isPlayerReady()) {
			return;
		}

		if (controlsLocked) {
			pauseIfPlaying();
		} else {
			// With controls unlocked a touch reveals the controls for 3000 ms via
			// startDelayedPlay; with them locked it goes to pauseIfPlaying.
			startDelayedPlay(3000);
		}
	}

	/**
	 * Unmutes if needed, refreshes the progress and schedules the delayed handler message
	 */
	protected boolean startDelayedPlay(int delay) {
		if (!mediaPlayer.isPlayerReady()) {
			return false;
		}
		
		boolean playStarted = false;
		// A muted item is unmuted on the first touch, sub panels get onUnmute, and audio focus is
		// requested if it is missing.
		if (getDataItem().isMuted()) {
			mediaPlayer.unmute();
			notifyPanelsPause();

			if (!VideoPlayerManager.getInstance().hasAudioFocus()) {
				VideoPlayerManager.getInstance().requestAudioFocus();
			}
		}

		updatePosition();

		// The message is obtained before pending ones are removed, so the removal cannot drop it;
		// a delay of 0 obtains it but queues nothing.
		Message msg = mainHandler.obtainMessage(1);
		mainHandler.removeMessages(1);
		if (delay != 0) {
			mainHandler.sendMessageDelayed(msg, delay);
		}
		
		for (SubPanel subPanel : subPanels) {
			subPanel.onNetworkState(true, delay);
		}
		// True whenever the player is ready, since no later step can fail.
		playStarted = true;
		
		if (playListener != null) {
			playListener.onShow();
		}
		
		return playStarted;
	}

	protected boolean pauseIfPlaying() {
		boolean playPaused = false;
		VideoPlayerManager.PlayState state = mediaPlayer.getPlayState();
		// PREPARED returns false at once; only PLAYING notifies the panels and the play listener
		// and returns true.
		if (state == VideoPlayerManager.PlayState.PREPARED) {
			return playPaused;
		}
		if (state == VideoPlayerManager.PlayState.PLAYING) {
			playPaused = true;
			for (SubPanel subPanel : subPanels) {
				subPanel.onLoadingChanged(true);
			}
			
			if (playListener != null) {
				playListener.onHide();
			}
		}		
		return playPaused;
	}

	@Override
	public void lockControls() {
		controlsLocked = true;
	}

	@Override
	public void unlockControls() {
		controlsLocked = false;
	}

	public void removeMessages() {
		mainHandler.removeMessages(1);
		mainHandler.removeMessages(2);
	}

	/**
	 * Update progress display
	 * 
	 * @param position
	 * @param duration
	 */
	public void onProgressUpdate(long position, long duration) {
		
		// Only the sub panels get position, duration and playbackRate here; the main panel gets
		// position through updateProgress.
		for (SubPanel subPanel : subPanels) {
			subPanel.onProgressUpdate(position, duration, playbackRate);
		}

		// Trigger video progress event
		if (primaryListener != null) {
			primaryListener.onProgress(position, duration);
		}

		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onProgress(position, duration);
			}
		}
	}

	@Override
	public void setPrimaryListener(PlayerCallback.PlayerEventListener listener) {
		primaryListener = listener;
	}

	@Override
	public void addListener(PlayerCallback.PlayerEventListener listener) {
		// The list is created on the first add, so getListeners returns null until then.
		if (listeners == null) {
			listeners = new ArrayList<PlayerCallback.PlayerEventListener>();
		}

		listeners.add(listener);
	}
	
	@Override
	public List<PlayerEventListener> getListeners() {
		return listeners;
	}
	
	public void clearListeners() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	public boolean isCompleted() {
		return finished;
	}

	private PlayerCallback.OnPauseListener pauseListener;
	private PlayerCallback.OnPlayListener playListener;
	private PlayerCallback.OnCompleteListener completeListener;
	private PlayerCallback.OnReadyListener readyListener;

	@Override
	public void setPauseListener(PlayerCallback.OnPauseListener listener) {
		pauseListener = listener;
	}

	@Override
	public void setPlayListener(PlayerCallback.OnPlayListener listener) {
		this.playListener = listener;
	}

	@Override
	public void setCompleteListener(PlayerCallback.OnCompleteListener listener) {
		completeListener = listener;
	}

	@Override
	public void onCompleteAction() {
		mediaPlayer.setExitFullscreen();
		
		if (completeListener != null) {
			completeListener.onComplete(getDataItem());
		}
	}

	@Override
	public void setReadyListener(PlayerCallback.OnReadyListener listener) {
		readyListener = listener;
	}

	@Override
	public void replay(Context context) {
		stopVideo();
		onReplay((Activity) context);

		if (readyListener != null) {
			readyListener.onReady(getDataItem());
		}
	}

	@Override
	public void playOrPause() {
		// States other than PLAYING and PAUSED, such as PREPARED or COMPLETE, are ignored.
		VideoPlayerManager.PlayState state = mediaPlayer.getPlayState();

		if (state == VideoPlayerManager.PlayState.PLAYING) {
			pauseByUser();
		} else if (state == VideoPlayerManager.PlayState.PAUSED){
			resumeByUser();
		}	
	}

	/**
	 * Stops the video in this presenter and lets go of the player.
	 */
	protected void stopPlayback() {
		stopVideo();
	}

	/**
	 * Shows the panels' error state, as a failed play does.
	 */
	protected void showNetworkError() {
		onError();
	}

	/**
	 * A real presenter, never the empty one.
	 */
	@Override
	public boolean isShowing() {
		return false;
	}

	protected void pauseByUser() {
		// pendingStart stays true after a user pause; resumeByUser and prepareForPlay clear it.
		mediaPlayer.pendingStart = true;
		doPause();
	}

	protected void resumeByUser() {
		mediaPlayer.pendingStart = false;
		doResume();
	}

	public void doPause() {
		log("doPause: ");
		
		stats.pause();
	}

	public void doResume() {
		log("doResume: ");
		
		stats.resume();
	}


	private void initOrientationListener() {
		// Created in the constructor but not listening until enableOrientation; uses the
		// application context so it does not hold the activity.
		orientationListener = new OrientationEventListener(AppContextHolder.getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int degree) {
				// Ignored after release or when the video should not rotate in fullscreen.
				if (released) {
					return;
				}

				if (!autoRotate) {
					return;
				}

				orientation = degree;

				// Near 0 or 180 degrees (±20) counts as portrait and near 90 or 270 (±20) as
				// landscape; any other reading, including -1 for an unknown angle, re-allows both
				// directions.
				if ((degree >= 340 || (degree <= 20 && degree >= 0))
						|| (degree >= 160 && degree <= 200)) {
					canRotatePortrait = true;
				} else {
					if ((degree >= 70 && degree <= 110) || (degree >= 250 && degree <= 290)) {
						canRotateLandscape = true;
					} else {
						canRotateLandscape = true;
						canRotatePortrait = true;
					}
				}

				// With the system auto-rotate setting off, the flags are still updated but no
				// fullscreen change is made.
				if(isAutoRotateOff()){
					return;
				}

				if (mediaPlayer.isRotationEnabled()) {
					if (mediaPlayer.isFullscreen()) {
						// fullscreen
						if ((degree >= 340 || (degree <= 20 && degree >= 0))
								|| (degree >= 160 && degree <= 200)) {
							// portrait
							if (orientationPending) {
								orientationPending = false;
								canRotateLandscape = false;
							} else if (canRotateLandscape) {
								setPortrait();
							}

						} else {
							// landscape
							if ((degree >= 70 && degree <= 110) || (degree >= 250 && degree <= 290)) {
								// A landscape reading in fullscreen re-requests the landscape side
								// that matches the stored angle.
								setLandscape();
							}

							if (orientationPending) {
								orientationPending = false;
							}

						}
					} else {
						// non-fullscreen
						if (degree >= 70 && degree <= 110 || degree >= 250 && degree <= 290) {
							// Inline, the first landscape reading after a toggle is consumed and
							// automatic entry blocked until the device returns to portrait or an
							// intermediate angle; otherwise landscape enters fullscreen.
							if (orientationPending) {
								orientationPending = false;
								canRotatePortrait = false;
							} else if (canRotatePortrait) {
								onOrientationPortrait();
							}
						} else {

							if (orientationPending) {
								orientationPending = false;
							}
						}
					}
				}
			}
		};
	}

	private void enableOrientation() {
		// Devices that cannot report orientation keep the listener disabled.
		if (orientationListener.canDetectOrientation()) {
			log("initOrientationListener: canDectect");
			orientationListener.enable();
		} else {
			log("initOrientationListener: cannotDectect");
			orientationListener.disable();
		}
	}

	private boolean isAutoRotateOff() {
		// The system setting ACCELEROMETER_ROTATION defaults to 0 here, and any value other than 1
		// counts as auto-rotate off.
		return android.provider.Settings.System.getInt(AppContextHolder.getContext().getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) != 1;
	}

	public void disableOrientation() {
		orientationListener.disable();
	}

	@Override
	public void switchFullScreen() {
		// Marks the toggle as user-driven so the orientation listener does not reverse it on the
		// next reading.
		orientationPending = true;
		if (mediaPlayer.isFullscreen()) {
			exitFullscreen();
		} else {
			enterFullscreen();
		}
	}

	private void onOrientationPortrait() {
		// isFastClick throttles sensor-driven entry to one per 500 ms, so a shaking reading cannot
		// flip fullscreen repeatedly.
		if(!DateFormatter.isFastClick(500L)){
			enterFullscreen();
		}
	}

	private void setLandscape() {
		Context context = getContext();
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			// Readings from 0 to 179 degrees pick reverse landscape, and 180 or more, -1, or the
			// initial 360 pick normal landscape.
			if (orientation >= 0 && orientation < 180) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	public void setPortrait() {
		if(!DateFormatter.isFastClick(500L)){
			exitFullscreen();
		}
	}

	@Override
	public void exitFullscreenIfNeeded() {
		if (mediaPlayer.isFullscreen()) {
			// Flags the exit so the next portrait reading does not act on it.
			orientationPending = true;
			exitFullscreen();
		}
	}

	@Override
	public void onSeekProgressChanged(int progress, int max) {
		if (max == 0) {
			return;
		}

		// getDurationSeconds is in seconds, so this is a seconds value for formatTime. For example,
		// progress 25 of max 100 on a 240 s video gives 60. Math.abs keeps a negative progress
		// from producing a negative time.
		long curSeconds = Math.abs(progress) * getDurationSeconds() / max;
		mainPanel.setTitle(formatTime(curSeconds));
		for (SubPanel subPanel: subPanels) {
			subPanel.setTitle(formatTime(curSeconds));
		}
	}

	@Override
	public void onSeekEnd() {
		// Update display
		long currentPosition = getCurrentPositionSeconds();
		long duration = getDurationSeconds();
		
		VideoInfo dataItem = getDataItem();
		dataItem.setPosition(getCurrentPositionSeconds());
		
		mainPanel.setTitleAndDuration(formatTime(currentPosition), formatTime(duration));
		for (SubPanel subPanel : subPanels) {
			subPanel.setTitleAndDuration(formatTime(currentPosition), formatTime(duration));
		}

		// Update video progress
		if (primaryListener != null) {
			primaryListener.onDragEnd(dataItem);
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onDragEnd(dataItem);
			}
		} 
	}

	@Override
	public void onSeekStop(int progress, int max) {
		if (max == 0) {
			return;
		}
		
		// Integer math divides before scaling to milliseconds: progress 25 of max 100 on an item
		// duration of 240 gives 6000/100 = 60, then 60000 ms.
		long targetTime = progress * getDataItem().getDuration() / max * 1000;
		seekToMillis(targetTime);

		// Refreshes position and progress right after the seek so panels and listeners read the
		// new time.
		updatePosition();
		
		VideoInfo dataItem = getDataItem();
		dataItem.setPosition(getCurrentPositionSeconds());
		mainPanel.onPlayFinish();
		for (SubPanel subPanel : subPanels) {
			subPanel.onPlayFinish();
		}
		if (primaryListener != null) {
			primaryListener.onRenderStart(dataItem);
		}
		if (listeners != null) {
			for (PlayerEventListener listener : listeners) {
				listener.onRenderStart(dataItem);
			}
		}
	}

	@Override
	public void onControllerShown() {
		mainPanel.onStartPlayback();
		for (SubPanel subPanel : subPanels) {
			subPanel.onStartPlayback();
		}
	}

	@Override
	public void onControllerHidden() {
		mainPanel.onVideoSizeChanged();
		for (SubPanel subPanel : subPanels) {
			subPanel.onVideoSizeChanged();
		}
	}

	public void syncPosition() {
		VideoInfo dataItem = getDataItem();
		if (isPlayingOrPaused()) {
			dataItem.setPosition(getCurrentPositionSeconds());
		} else {
			// Outside playing, paused or complete the item's position is reset to 0.
			dataItem.setPosition(0);
		}
	}

	private void syncDuration() {
		VideoInfo dataItem = getDataItem();
		if (isPlayingOrPaused()) {
			// In COMPLETE the player duration is not read, so getDurationSeconds falls back to the
			// item's own duration and the item keeps that value.
			dataItem.setDuration(getDurationSeconds());
		} else {
			dataItem.setDuration(0);
		}
	}

	@Override
	public void onEmpty() {
		// Nothing to do here
	}

	protected VideoInfo getData() {
		return getDataItem();
	}

	@Override
	public void stopVideo() {
		// Show control view
		showControl();
		unbindAdClick();

		showContainer();

		// Main panel
		mainPanel.onHidden();

		// Sub panels
		for (SubPanel subPanel : subPanels) {
			subPanel.onHidden();
		}

		// Clearing the id makes the player treat the next start as a new video.
		mediaPlayer.setCurrentVideoId((String)null);

		// Release videoView if necessary
		if (mediaPlayer.isBusy()) {
			releaseResources();
		}
	}

	@Override
	public void onDetachView() {
		showContainer();
		unbindAdClick();

		mainPanel.onHidden();

		for (SubPanel subPanel : subPanels) {
			subPanel.onHidden();
		}

		// Rotation is turned off while the panels are hidden; resumeVideo turns it back on.
		disableOrientation();
	}

	public void layoutPanels() {
		mainPanel.onVideoSizeChanged();
		for (SubPanel subPanel : subPanels) {
			subPanel.onVideoSizeChanged();
		}
	}

	private String formatTime(long seconds) {
		return DateFormatter.formatDuration(seconds);
	}

	@Override
	public long updatePosition() {
		long pos = 0;

		// In the background no progress is sent and 0 is returned.
		if (!inBackground) {
			pos = getCurrentPositionSeconds();
			onProgressUpdate(pos, getDurationSeconds());
		}
		
		return pos;
	}

	private long getCurrentPositionSeconds() {
		VideoPlayerManager.PlayState state = mediaPlayer.getPlayState();
		if (state == VideoPlayerManager.PlayState.PLAYING || state == VideoPlayerManager.PlayState.PAUSED) {
			// Milliseconds become whole seconds: for example 61500 ms gives 61; every other state
			// reports 0.
			return mediaPlayer.getPlayer().getCurrentPosition() / 1000;
		} else {
			return 0;
		}
	}

	private long getDurationSeconds() {
		long duration = 0;
		VideoPlayerManager.PlayState state = mediaPlayer.getPlayState();
		if (state == VideoPlayerManager.PlayState.PLAYING || state == VideoPlayerManager.PlayState.PAUSED) {
			duration = mediaPlayer.getPlayer().getDuration() / 1000;
		}

		// Fall back to the duration stored on the item
		if (Double.compare(duration, 0) == 0) {
			duration = getDataItem().getDuration();
		}
		return duration;
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public void setRefreshView(PullToRefreshBase refreshable) {
		if (floatView != null) {
			if (refreshable instanceof PullToRefreshListView) {
				floatView.bindListView((PullToRefreshListView) refreshable);
			}
		}
	}

	protected void resizeView(View view) {
		if (view == null) {
			return;
		}

		// The cast needs the view's layout params to be FrameLayout.LayoutParams; any other type
		// throws ClassCastException. Fullscreen fills the parent and inline uses the stored frame
		// size.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		if (mediaPlayer.isFullscreen()) {
			layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
		} else {
			layoutParams.width = frameWidth;
			layoutParams.height = frameHeight;
		}

		view.setLayoutParams(layoutParams);
	}

	private void bindAdClick() {
		if (dataProvider.isShowing() || getDataItem().isShowing()) {
			return;
		}

		VideoInfo.VideoType videoType = getDataItem().getType();
		// Only the AD_FLOW and AD_LARGE types get a container click, and it acts only outside
		// fullscreen; onTouchDown skips those types in the same case.
		if (containerView != null && (videoType == VideoInfo.VideoType.AD_FLOW || videoType == VideoInfo.VideoType.AD_LARGE)) {
			containerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!BaseVideoController.this.mediaPlayer.isFullscreen()) {
						resumeOrStart();
					}
				}
			});
		}
	}

	private void unbindAdClick() {
		if (dataProvider.isShowing() || getDataItem().isShowing()) {
			return;
		}

		VideoInfo.VideoType videoType = getDataItem().getType();
		if (containerView != null && (videoType == VideoInfo.VideoType.AD_FLOW || videoType == VideoInfo.VideoType.AD_LARGE)) {
			containerView.setOnClickListener(null);
		}
	}

	protected VideoInfo getDataItem() {
		// Every read of the current item goes through the provider, so replacing dataProvider in
		// attachPlayer or release changes what all callbacks report.
		return dataProvider.getCurrentVideo();
	}

	protected void log(String item) {
		// Messages are written only when the Logger level is at least Log.VERBOSE.
		if (Logger.getLevel() >= Log.VERBOSE) {
			Logger.d(TAG, item);
		}
	}
}
