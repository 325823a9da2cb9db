/*
 * A process-wide singleton that routes video playback for the screens that host it. Each host
 * registers a map of presenters keyed by video type under its hashCode; startVideo picks one by
 * the VideoInfo type, stops the previous one, remembers it per host in pausedPresenters and hands
 * it to VideoManager as the callback. One shared IMediaPlayer is made lazily and its PlayState is
 * tracked here, which VideoEventHandler and ProgressTickHandler read. Attach calls rebuild the
 * working sets of overlay views that full screen hides and shows, and release calls drop all state
 * kept for a host.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wellatro.video.view.FloatView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerManager implements FloatViewHost {
    public static final String TAG = VideoPlayerManager.class.getSimpleName();
    private static volatile VideoPlayerManager instance;
    /**
     * Presenter maps per host, keyed by the Activity's or Fragment's hashCode;
     * saveCurrentPresenter finds a host here by map identity, not equality.
     */
    private SparseArray<Map<VideoControllerFactory.VideoType, PlayerCallback>> presentersByKey = new SparseArray<>();
    /**
     * The map of the host last attached or bound; for a key with nothing registered it is a fresh
     * empty map held in no entry, so startVideo returns false.
     */
    private Map<VideoControllerFactory.VideoType, PlayerCallback> currentPresenters = new HashMap<>();
    /**
     * The presenter last started per host, restored when that host attaches again and stopped when
     * the host is released.
     */
    private SparseArray<PlayerCallback> pausedPresenters = new SparseArray<>();
    private String currentVideoId;
    /**
     * Video id (the VideoInfo thumbnail) last started per host; isCurrentVideo compares against
     * the entry for currentKey.
     */
    private SparseArray<String> videoIds = new SparseArray<>();
    /**
     * Starts as an EmptyPlayerCallback and falls back to one after detach, so calls on it never
     * meet a null reference.
     */
    private PlayerCallback currentPresenter = new EmptyPlayerCallback();
    private boolean debuggable;
    /**
     * Holds at most one entry: setPlayState clears it and stores the state under currentKey, so
     * getStateAt gives null for any other key.
     */
    private SparseArray<PlayState> stateByKey = new SparseArray<>();
    private IMediaPlayer mediaPlayer = null;
    private PowerManager.WakeLock wakeLock;
    private boolean hasAudioFocus = false;
    private boolean floatMode = false;
    private boolean pendingPlay = false;
    private boolean muted;
    private boolean switchLocked = false;
    public boolean pendingStart = false;
    private PlayState playState;
    /**
     * The state switchVideo held just before SWITCHING, put back by resumeOrStartVideo when the
     * same video resumes.
     */
    private PlayState savedPlayState;
    /**
     * True from setupVideo until the tryPlayPending call that finds the content view visible and
     * starts the video.
     */
    private boolean setupPending = false;
    /**
     * Working sets that showViews and hideViews act on; each attach rebuilds them from the
     * per-host sets below and each detach empties them.
     */
    private Set<View> visibleViews = new HashSet<>(4);
    private Set<View> hiddenViews = new HashSet<>(4);
    /**
     * Per-activity sets filled by addVisibleView and addHiddenView, keyed by the activity's
     * hashCode.
     */
    private SparseArray<Set<View>> visibleViewsByActivity = new SparseArray<>();
    private SparseArray<Set<View>> hiddenViewsByActivity = new SparseArray<>();
    /**
     * Nested per-fragment sets: the outer key is the activity's hashCode, the inner key the
     * fragment's.
     */
    private SparseArray<SparseArray<Set<View>>> visibleViewsByFragment = new SparseArray<>();
    private SparseArray<SparseArray<Set<View>>> hiddenViewsByFragment = new SparseArray<>();
    /**
     * Key of the host last attached or bound; null until the first attach.
     */
    private Integer currentKey;
    private AudioManager audioManager;
    /**
     * Arguments kept by setupVideo for tryPlayPending: offsetX holds the screenY argument and
     * offsetY the bottomBlankHeight argument.
     */
    int offsetX = 0;
    int offsetY = 0;
    VideoInfo videoParams = new DefaultVideoInfo();
    Activity activity;
    View contentView;
    View coverView;
    public int retryCount;
    public int lastErrorCode;
    public boolean fullScreen;
    private boolean locked = false;
    private boolean inFullscreen = false;
    private boolean fullscreenChanged = false;
    private boolean rotationEnabled = false;
    /**
     * Only a permanent focus loss stops the video, through onRelease; a transient loss and a
     * regain are only logged, so nothing is paused or resumed here.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            logDebug("onAudioFocusChange:" + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                logDebug("AUDIOFOCUS_LOSS_TRANSIENT");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                logDebug("AUDIOFOCUS_GAIN");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                logDebug("AUDIOFOCUS_LOSS");
                onRelease();
            }
        }
    };

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a partly built
     * instance.
     */
    public static VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {

        AppContextHolder.init(context);
        // True when the application's flags mark it debuggable.
        debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * 绑定activity
     */
    @Override
    public void attachViewToActivity(Activity activity, FloatView floatView, VideoControllerFactory.ControllerHolder... types) {
        // Registers a fresh presenter map for this activity, replacing any earlier one; when two
        // holders share a type, the later one wins in the HashMap.
        currentKey = activity.hashCode();
        // Dropping the stored id means isCurrentVideo no longer matches in this host, so the same
        // video can start again.
        videoIds.remove(currentKey);
        Map<VideoControllerFactory.VideoType, PlayerCallback> presenterMap = new HashMap<>();
        if (types != null) {
            for (VideoControllerFactory.ControllerHolder type: types) {
                presenterMap.put(type.type, type.controller);
            }
        }
        presentersByKey.put(currentKey, presenterMap);
        // getPresenterMap returns the map just stored, so the presenters attached below are
        // exactly the ones registered.
        currentPresenters = getPresenterMap(currentKey);
        for (PlayerCallback presenter : currentPresenters.values()) {
            presenter.attachViewToActivity(activity, floatView);
        }
    }

    /**
     * 绑定activity
     */
    @Override
    public void attachToActivity(Activity activity) {
        currentKey = activity.hashCode();
        currentPresenter = getOrCreatePresenter();
        currentPresenters = getPresenterMap(currentKey);
        // The saved presenter is reattached only while it is not showing and is still a value in
        // this host's map; a map replaced by attachViewToActivity no longer holds it, so an empty
        // presenter takes over.
        if (!currentPresenter.isShowing() && currentPresenters.containsValue(currentPresenter)) {
            currentPresenter.attachToActivity(activity);
        } else {//current presenter会保存起来,返回时应该看是否是属于这个activity
            currentPresenter = new EmptyPlayerCallback();
        }
        // The working sets take copies of this activity's stored views, so views added for the
        // activity later reach them only at the next attach.
        visibleViews.clear();
        hiddenViews.clear();
        Set<View> visibleViewSet = visibleViewsByActivity.get(currentKey.intValue());
        if (visibleViewSet != null) {
            visibleViews.addAll(visibleViewSet);
        }
        Set<View> hiddenViewSet = hiddenViewsByActivity.get(currentKey.intValue());
        if (hiddenViewSet != null) {
            hiddenViews.addAll(hiddenViewSet);
        }
    }

    /**
     * detach activity
     */
    @Override
    public void detachFromActivity(Activity activity) {
        // Clearing the working sets makes showViews and hideViews do nothing until the next
        // attach; pausedPresenters keeps the presenter for that reattach.
        currentPresenter.detachFromActivity(activity);
        currentPresenter = new EmptyPlayerCallback();
        visibleViews.clear();
        hiddenViews.clear();

    }

    @Override
    public void releaseActivity(Activity activity) {
        // Stops the presenter saved for this activity, releases every presenter registered for it,
        // and removes all entries kept under its key.
        int key = activity.hashCode();
        PlayerCallback presenter = pausedPresenters.get(key);
        pausedPresenters.remove(key);
        if (presenter != null) {
            presenter.stopVideo();
        }
        Map<VideoControllerFactory.VideoType, PlayerCallback> presenterMap = presentersByKey.get(key);
        presentersByKey.remove(key);
        if (presenterMap != null) {
            for (PlayerCallback presenterCall: presenterMap.values()) {
                presenterCall.releaseActivity(activity);
            }
        }
        // Identity check: the working map is emptied only when it is this activity's map, so
        // another host's map is left as it is.
        if (currentPresenters == presenterMap) {
            currentPresenters.clear();
        }
        VideoManager.getInstance().resetCallback();
        visibleViewsByActivity.remove(key);
        hiddenViewsByActivity.remove(key);
        videoIds.remove(key);
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    /**
     * 绑定fragment
     */
    @Override
    public void attachViewToFragment(Fragment fragment, FloatView floatView, VideoControllerFactory.ControllerHolder... types) {
        currentKey = fragment.hashCode();
        videoIds.remove(currentKey);
        Map<VideoControllerFactory.VideoType, PlayerCallback> presenterMap = new HashMap<>(2);
        if (types != null) {
            for (VideoControllerFactory.ControllerHolder type: types) {
                presenterMap.put(type.type, type.controller);
            }
        }
        presentersByKey.put(currentKey, presenterMap);
        currentPresenters = getPresenterMap(currentKey);
        for (PlayerCallback presenter : currentPresenters.values()) {
            presenter.attachViewToFragment(fragment, floatView);
        }
    }

    /**
     * 绑定fragment
     */
    @Override
    public void attachToFragment(Fragment fragment) {
        // fragment.getActivity() must not be null here, since its hashCode keys the stored view
        // sets.
        currentKey = fragment.hashCode();
        currentPresenter = getOrCreatePresenter();
        Integer activityKey = fragment.getActivity().hashCode();
        currentPresenters = getPresenterMap(currentKey);
        if (!currentPresenter.isShowing() && currentPresenters.containsValue(currentPresenter)) {
            currentPresenter.attachToFragment(fragment);
        } else {
            currentPresenter = new EmptyPlayerCallback();
        }

        visibleViews.clear();
        hiddenViews.clear();
        // The working sets take both this fragment's own views and the views stored for its
        // activity.
        SparseArray<Set<View>> visibleSparseArray = visibleViewsByFragment.get(activityKey.intValue());
        if (visibleSparseArray != null) {
            Set<View> viewSet = visibleSparseArray.get(currentKey.intValue());
            if (viewSet != null) {
                visibleViews.addAll(viewSet);
            }
        }
        Set<View> visibleViewSet = visibleViewsByActivity.get(activityKey.intValue());
        if (visibleViewSet != null) {
            visibleViews.addAll(visibleViewSet);
        }

        SparseArray<Set<View>> hiddenSparseArray = hiddenViewsByFragment.get(activityKey.intValue());
        if (hiddenSparseArray != null) {
            Set<View> viewSet = hiddenSparseArray.get(currentKey.intValue());
            if (viewSet != null) {
                hiddenViews.addAll(viewSet);
            }
        }
        Set<View> hiddenViewSet = hiddenViewsByActivity.get(activityKey.intValue());
        if (hiddenViewSet != null) {
            hiddenViews.addAll(hiddenViewSet);
        }
    }

    /**
     * detach fragment
     */
    @Override
    public void detachFromFragment(Fragment fragment) {
        currentPresenter.detachFromFragment(fragment);
        currentPresenter = new EmptyPlayerCallback();
        visibleViews.clear();
        hiddenViews.clear();
    }

    @Override
    public void releaseFragment(Fragment fragment) {
        int key = fragment.hashCode();
        PlayerCallback presenter = pausedPresenters.get(key);
        pausedPresenters.remove(key);
        if (presenter != null) {
            presenter.stopVideo();
        }
        Map<VideoControllerFactory.VideoType, PlayerCallback> presenterMap = presentersByKey.get(key);
        presentersByKey.remove(key);
        if (presenterMap != null) {
            for (PlayerCallback presenterCall: presenterMap.values()) {
                presenterCall.releaseFragment(fragment);
            }
        }
        if (currentPresenters == presenterMap) {
            currentPresenters.clear();
        }
        VideoManager.getInstance().resetCallback();
        // The fragment view sets are removed for the whole activity key, so sibling fragments of
        // the same activity lose theirs as well.
        visibleViewsByFragment.remove(fragment.getActivity().hashCode());
        hiddenViewsByFragment.remove(fragment.getActivity().hashCode());
        videoIds.remove(key);
    }

    /**
     * currentKey must already be set by an attach; a key with no saved presenter yields an empty
     * one.
     */
    private PlayerCallback getOrCreatePresenter() {
        PlayerCallback presenter = pausedPresenters.get(currentKey.intValue());
        if (presenter == null) {
            presenter = new EmptyPlayerCallback();
        }
        return presenter;
    }

    /**
     * A missing key gives a new map that is not stored, so anything put into it is not kept for
     * that host.
     */
    private Map<VideoControllerFactory.VideoType, PlayerCallback> getPresenterMap(int key) {
        Map<VideoControllerFactory.VideoType, PlayerCallback> presenterMap = presentersByKey.get(key);
        if (presenterMap == null) {
            presenterMap = new HashMap<>();
        }
        return presenterMap;
    }

    /**
     * Precondition: attachViewToActivity must have registered presenters for this activity first,
     * or this throws.
     */
    public void attachView(Activity activity, FloatView floatView) {
        Map<VideoControllerFactory.VideoType, PlayerCallback> presenterMap = presentersByKey.get(activity.hashCode());
        if (presenterMap == null) {
            throw new NullPointerException("请在create presenter之后调用该方法");
        }
        for (PlayerCallback presenter : presenterMap.values()) {
            presenter.setFloatView(floatView);
        }
    }

    /**
     * The presenter of the given type registered for the current host, or an empty one.
     */
    public PlayerCallback createPlayer(VideoControllerFactory.VideoType type) {
        return findPresenter(type);
    }

    /**
     * The list's cards changed; a video waiting for its view starts once the view shows.
     */
    public void notifyListChanged() {
        tryPlayPending();
    }

    /**
     * Off when the phone leaves Wi-Fi: the user's yes to playing on mobile data (the lock) is taken
     * back, so the next video on mobile data asks again.
     */
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            locked = false;
        }
    }

    /** The player in use; null before one is made. */
    public IMediaPlayer getVideoPlayer() {
        return mediaPlayer;
    }

    public PlayerCallback getPresenter(VideoControllerFactory.VideoType type) {
        return currentPresenters.get(type);
    }

    /**
     * 播放器类型
     */
    public enum PlayerType {
        IJK_PLAYER,
        ANDROID_PLAYER,
        VR_PLAYER,
    }

    /**
     * VR_PLAYER and any other value fall through to the IJK player. Both helpers assign
     * mediaPlayer themselves; the player is then reset and the state set to IDLE before it is
     * returned.
     */
    IMediaPlayer createPlayer(PlayerType playerType) {
        switch (playerType) {
            case IJK_PLAYER:
                createIjkPlayer();
                break;

            case ANDROID_PLAYER:
                createAndroidPlayer();
                break;

            default: {
                createIjkPlayer();
            }
            break;
        }
        mediaPlayer.reset();
        setPlayState(PlayState.IDLE);
        return mediaPlayer;
    }

    private synchronized IMediaPlayer getOrCreatePlayer(PlayerType playerType) {
        if (mediaPlayer == null) {
            mediaPlayer = createPlayer(playerType);
        }
        return mediaPlayer;
    }

    /**
     * Builds an IJK player on first use; this and getOrCreatePlayer are synchronized on the
     * manager, so two threads do not each build a player.
     */
    public synchronized IMediaPlayer getPlayer() {
        if (mediaPlayer == null) {
            getOrCreatePlayer(PlayerType.IJK_PLAYER);
        }
        return mediaPlayer;
    }

    /**
     * If the native IJK library cannot load, the device's manufacturer and CPU info are reported
     * and the platform MediaPlayer wrapper is used instead.
     */
    private void createIjkPlayer() {
        try {
            mediaPlayer = new IjkMediaPlayer();
        } catch (UnsatisfiedLinkError e) {
            ContentValues values = new ContentValues();
            values.put("manufacturer", Build.MANUFACTURER);
            values.put("cpuInfo", EmulatorDetector.getCpuInfo());
            UserActionReporter.reportValues(3126, values);
            createAndroidPlayer();
        }
    }

    private void createAndroidPlayer() {
        mediaPlayer = new AndroidMediaPlayer();
    }

    /**
     * Only stores the arguments and marks a play as pending; nothing starts until tryPlayPending
     * finds contentView visible. Always returns true.
     */
    public boolean setupVideo(Activity activity, View contentView, View coverView, int screenY,
                              int bottomBlankHeight, VideoInfo params) {
        this.activity = activity;
        this.contentView = contentView;
        this.coverView = coverView;
        offsetX = screenY;
        offsetY = bottomBlankHeight;
        this.videoParams = params;
        this.setupPending = true;
        return true;
    }

    /**
     * The stored arguments are cleared after startVideo is called whatever it returns, so a start
     * that fails is not tried again on the next list change.
     */
    public void tryPlayPending() {
        if (setupPending) {
            if (ViewUtils.isViewVisible(contentView)) {
                startVideo(activity, contentView, coverView, offsetX,
                        offsetY, videoParams);
                activity = null;
                contentView = null;
                coverView = null;
                offsetX = 0;
                offsetY = 0;
                videoParams = new DefaultVideoInfo();
                setupPending = false;
            }
        }
    }

    /**
     * Returns true only when a presenter was chosen and its own startVideo succeeds; each early
     * return leaves the current presenter playing.
     */
    public boolean startVideo(Activity activity, View contentView, View coverView, int screenY,
                              int bottomBlankHeight, VideoInfo params) {
        // No presenters for the current host means nothing can play.
        if (currentPresenters.size() == 0) {
            return false;
        }
        if (screenY > ScreenUtil.getScreenHeight()) {
            //不显示视频
            return false;
        }
        // An autoplay request does not interrupt a video that is playing or paused.
        if (params.isAutoPlay() && (isPlaying() || isPaused())) {
            return false;
        }
        // A video whose id matches the one stored for this host and that is still busy is not
        // started again.
        if (getInstance().isCurrentVideo(params.getThumbnail())) {
            return false;
        }
        // The old presenter is stopped before the new one is chosen, even when the new choice is
        // then refused below.
        currentPresenter.stopVideo();
        // VR and VR_FULL use the VR presenter, ARTICLE_STICK and ARTICLE_SCROLL the continuous
        // one, every other type the normal one; a type with no registered presenter gives an empty
        // one.
        VideoInfo.VideoType videoType = params.getType();
        if (videoType == VideoInfo.VideoType.VR ||
                videoType == VideoInfo.VideoType.VR_FULL) {
            currentPresenter = findPresenter(VideoControllerFactory.VideoType.VR_VIDEO);
        } else if (videoType == VideoInfo.VideoType.ARTICLE_STICK
                || videoType == VideoInfo.VideoType.ARTICLE_SCROLL) {
            currentPresenter = findPresenter(VideoControllerFactory.VideoType.CONTINUOUS_VIDEO);
        } else {
            currentPresenter = findPresenter(VideoControllerFactory.VideoType.NORMAL_VIDEO);
        }
        // A presenter that is already showing is not restarted, and false is returned.
        if (!currentPresenter.isShowing()) {
            saveCurrentPresenter();
            if (!(currentPresenter instanceof VideoFloatPresenter)) {
                // Float presenters are never set as VideoManager's callback; every other presenter
                // becomes it.
                VideoManager.getInstance().setCallback(currentPresenter);
            }
            pendingStart = false;
            // The thumbnail serves as the video id for isCurrentVideo and resumeOrStartVideo.
            setCurrentVideoId(params.getThumbnail());
            return currentPresenter.startVideo(activity, contentView, coverView, screenY, bottomBlankHeight,
                    params);
        }
        return false;
    }


    /**
     * SparseArray.indexOfValue compares with ==, so only a map actually stored in presentersByKey
     * matches; the fresh map that getPresenterMap returns for an unregistered key saves nothing.
     */
    private void saveCurrentPresenter() {
        int index = presentersByKey.indexOfValue(currentPresenters);
        if (index != -1) {
            int key = presentersByKey.keyAt(index);
            pausedPresenters.put(key, currentPresenter);
        }
    }

    /**
     * Keeps the presenter alive only when playing or paused: the state is saved for
     * resumeOrStartVideo and set to SWITCHING, which ProgressTickHandler treats as a reason to
     * keep ticking. Otherwise the video stops and false is returned.
     */
    public boolean switchVideo() {
        if (isPlaying() || isPaused()) {
            currentPresenter.prepareSwitch();
            savedPlayState = playState;
            setPlayState(PlayState.SWITCHING);
            return true;
        } else {
            currentPresenter.stopVideo();
            return false;
        }
    }

    /**
     * Resumes only when the same thumbnail id is switching; any other case goes to startVideo with
     * the same arguments in the same positions.
     */
    public void resumeOrStartVideo(Activity activity, View contentView, View coverView,
                                   int offsetY, int offsetX, VideoInfo params) {
        if (currentPresenters.size() == 0) {
            return;
        }
        if (isSameVideoId(currentVideoId, params.getThumbnail()) && isSwitching()) {
            VideoInfo.VideoType videoType = params.getType();
            if (videoType == VideoInfo.VideoType.VR ||
                    videoType == VideoInfo.VideoType.VR_FULL) {
                currentPresenter = findPresenter(VideoControllerFactory.VideoType.VR_VIDEO);
            } else if (videoType == VideoInfo.VideoType.ARTICLE_STICK
                    || videoType == VideoInfo.VideoType.ARTICLE_SCROLL) {
                currentPresenter = findPresenter(VideoControllerFactory.VideoType.CONTINUOUS_VIDEO);
            } else {
                currentPresenter = findPresenter(VideoControllerFactory.VideoType.NORMAL_VIDEO);
            }
        } else {
            startVideo(activity, contentView, coverView, offsetY, offsetX, params);
            return;
        }
        saveCurrentPresenter();
        if (!(currentPresenter instanceof VideoFloatPresenter)) {
            VideoManager.getInstance().setCallback(currentPresenter);
        }
        // Puts back the state switchVideo saved before the presenter resumes, so the PLAYING or
        // PAUSED check in the event handler matches again.
        setPlayState(savedPlayState);
        currentPresenter.resumeVideo(activity, contentView, coverView, offsetY, offsetX, params);
    }

    private PlayerCallback findPresenter(VideoControllerFactory.VideoType type) {
        PlayerCallback presenter = currentPresenters.get(type);
        if (presenter == null) {
            presenter = new EmptyPlayerCallback();
        }
        return presenter;
    }

    private boolean isSameVideoId(String currentVideoId, String videoId) {
        return TextUtils.equals(currentVideoId, videoId);
    }

    /**
     * Before any attach, currentKey is null and only the field changes.
     */
    public void setCurrentVideoId(String currentVideoId) {
        this.currentVideoId = currentVideoId;
        if (currentKey != null) {
            videoIds.put(currentKey, this.currentVideoId);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void bindRefreshForFragment(Fragment fragment, PullToRefreshBase refreshBase) {
        if (fragment != null) {
            refreshPresenters(fragment.hashCode(), refreshBase);
        }
    }

    public void bindRefreshForActivity(Activity activity, PullToRefreshBase refreshBase) {
        if (activity != null) {
            refreshPresenters(activity.hashCode(), refreshBase);
        }
    }

    /**
     * Also replaces currentPresenters, so the next startVideo picks from this host's presenters.
     */
    private void refreshPresenters(Integer key, PullToRefreshBase refreshBase) {
        currentPresenters = getPresenterMap(key);
        for (PlayerCallback callback: currentPresenters.values()) {
            callback.setRefreshView(refreshBase);
        }
    }

    /**
     * Stored per activity only; the working set sees the view at the next attachToActivity or
     * attachToFragment.
     */
    public void addVisibleView(Activity activity, View view) {
        Set<View> viewSet = visibleViewsByActivity.get(activity.hashCode());
        if (viewSet == null) {
            viewSet = new HashSet<>(2);
        }
        viewSet.add(view);
        visibleViewsByActivity.put(activity.hashCode(), viewSet);
    }

    public void addHiddenView(Activity activity, View view) {
        Set<View> viewSet = hiddenViewsByActivity.get(activity.hashCode());
        if (viewSet == null) {
            viewSet = new HashSet<>(2);
        }
        viewSet.add(view);
        hiddenViewsByActivity.put(activity.hashCode(), viewSet);
    }

    /**
     * Creates the outer and inner containers on first use and puts both back, so a new fragment or
     * activity entry is kept.
     */
    public void addFragmentVisibleView(Fragment fragment, View view) {
        Integer activityHash = fragment.getActivity().hashCode();
        Integer fragmentHash = fragment.hashCode();
        SparseArray<Set<View>> sparseArray = visibleViewsByFragment.get(activityHash.intValue());
        if (sparseArray == null) {
            sparseArray = new SparseArray<>(2);
        }
        Set<View> viewSet = sparseArray.get(fragmentHash.intValue());
        if (viewSet == null) {
            viewSet = new HashSet<>(2);
        }
        viewSet.add(view);
        sparseArray.put(fragmentHash, viewSet);
        visibleViewsByFragment.put(activityHash, sparseArray);
    }

    /**
     * Clears the sets of every host, not just the current one.
     */
    public void clearVisibleViews() {
        visibleViews.clear();
        visibleViewsByActivity.clear();
        visibleViewsByFragment.clear();
    }

    public void clearHiddenViews() {
        hiddenViews.clear();
        hiddenViewsByActivity.clear();
        hiddenViewsByFragment.clear();
    }

    /**
     * 显示所有的子view信息流的浮层
     */
    public void showViews() {
        // Acts on the working sets only, so after a detach it changes nothing.
        for (View view: visibleViews) {
            view.setVisibility(View.VISIBLE);
        }
        for (View view: hiddenViews) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏所有的子view 信息流的浮层
     */
    public void hideViews() {
        for (View view: visibleViews) {
            view.setVisibility(View.GONE);
        }
        for (View view: hiddenViews) {
            view.setVisibility(View.GONE);
        }
    }

    public void pauseCurrent() {
        currentPresenter.pauseVideo();
    }

    /**
     * A bright-screen lock with a 600000 ms timeout, so it ends on its own after ten minutes if
     * releaseWakeLock is not called; each call makes a new lock and replaces the field.
     */
    public void acquireWakeLock() {
        logDebug("acquire wake lock");
        PowerManager powerManager = ((PowerManager) AppContextHolder.getContext().getApplicationContext()
                .getSystemService(Context.POWER_SERVICE));
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "VideoLive");
        if (wakeLock != null) {
            logDebug("acquire wake lock success");
            wakeLock.acquire(600000);
        }
    }

    /**
     * Release errors are logged and swallowed, and the field is cleared whether or not the lock
     * was held.
     */
    public synchronized void releaseWakeLock() {
        logDebug("release wake lock");
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                try {
                    logDebug("release wake lock success");
                    wakeLock.release();
                } catch (Throwable throwable) {
                    logDebug("releaseWakeLock: " + throwable.getMessage());
                }
            }
            wakeLock = null;
        }
    }

    public PlayState getPlayState() {
        return playState;
    }

    public PlayState getStateAt(int position) {
        return stateByKey.get(position);
    }

    /**
     * While a float presenter is preparing, END and IDLE are ignored, so releasePlayer's END and
     * IDLE steps leave PREPARING in place during that time.
     */
    public void setPlayState(PlayState playState) {
        if (currentPresenter instanceof VideoFloatPresenter && isPreparing()
                && (playState == PlayState.END || playState == PlayState.IDLE)) {
            return;
        }
        this.playState = playState;
        stateByKey.clear();
        stateByKey.put(currentKey, playState);
    }

    public boolean isPaused() {
        return playState == PlayState.PAUSED || playState ==
                PlayState.RENDER_PAUSED;
    }

    public boolean isSwitching() {
        return playState == PlayState.SWITCHING;
    }

    public boolean isPlaying() {
        return playState == PlayState.PLAYING;
    }

    public boolean isPreparing() {
        return playState == PlayState.PREPARING;
    }

    public boolean isFetching() {
        return playState == PlayState.FETCHING;
    }

    /**
     * COMPLETE and PREPARED count as active alongside playing, paused and switching; isBusy adds
     * PREPARING and FETCHING.
     */
    public boolean isActive() {
        return playState == PlayState.PLAYING || playState
                == PlayState.PAUSED || playState == PlayState.RENDER_PAUSED ||
                playState == PlayState.SWITCHING || playState
                == PlayState.PREPARED || playState == PlayState.COMPLETE;
    }

    public boolean isBusy() {
        return isActive() || isPreparing() ||
                isFetching();
    }

    /**
     * 释放播放器
     */
    public void releasePlayer() {
        // Goes through RELEASING, END and IDLE in order; getPlayer builds an IJK player first when
        // none exists.
        setPlayState(PlayState.RELEASING);
        getPlayer().release();
        setPlayState(PlayState.END);
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnInfoListener(null);
            // With the field nulled, the next getPlayer builds a new player with fresh listeners.
            mediaPlayer = null;
            // The flag is cleared with the player, so the next mute() is not skipped by its guard.
            muted = false;
        }
        setPlayState(PlayState.IDLE);
    }

    public void onPreparing() {
        currentPresenter.onPreparing();
    }

    public void onPrepared() {
        currentPresenter.onPrepared();
    }

    /**
     * In float mode the video is paused before it is stopped.
     */
    public void onRelease() {
        if (isFloatMode()) {
            currentPresenter.pauseVideo();
        }
        currentPresenter.stopVideo();
    }

    /**
     * Looked up once from the application context and then kept.
     */
    public AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager =
                    (AudioManager) AppContextHolder.getContext().getApplicationContext()
                            .getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * hasAudioFocus becomes true only when the system grants focus; a refusal leaves it as it was.
     */
    public void requestAudioFocus() {
        logDebug("request audio focus");
        if (VideoPlayerManager.getInstance().getAudioManager().requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            logDebug("request audio focus success");
            hasAudioFocus = true;
        }
    }

    public void abandonAudioFocus() {
        logDebug("abandon audio focus");
        if (hasAudioFocus) {
            logDebug("abandon audio focus success");
            // audioManager was set by getAudioManager() during requestAudioFocus, since
            // hasAudioFocus is only true after that call.
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
        }
    }

    /**
     * getPlayer may build a player here; the flag guard makes repeated calls do nothing.
     */
    public void mute() {
        if (!isMuted()) {
            getPlayer().setVolume(0.0f, 0.0f);
            muted = true;
        }
    }

    public void unmute() {
        if (isMuted()) {
            getPlayer().setVolume(1.0f, 1.0f);
            muted = false;
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean hasAudioFocus() {
        return hasAudioFocus;
    }

    /**
     * For example, after startVideo records id "a" for this host, isCurrentVideo("a") is true
     * while the state is one of isBusy's states, and false once it is END or IDLE.
     */
    public boolean isCurrentVideo(String videoId) {
        boolean isCurrentVideo = TextUtils.equals(videoId, videoIds.get(currentKey));
        return isCurrentVideo && isBusy();
    }

    public void clearVideoIds() {
        videoIds.clear();
    }

    public void setSwitchLocked(boolean locked) {
        this.switchLocked = locked;
    }

    public boolean isSwitchLocked() {
        return switchLocked;
    }

    public boolean isFullscreen() {
        return inFullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        inFullscreen = fullscreen;
    }

    /**
     * Set when the user toggled full screen, so a rotation that follows is not taken as a new
     * request.
     */
    public void setFullscreenChanged(boolean changed) {
        fullscreenChanged = changed;
    }

    /**
     * The current presenter leaves full screen, when the player is in it.
     */
    public void setExitFullscreen() {
        if (isFullscreen()) {
            currentPresenter.exitFullscreenIfNeeded();
        }
    }

    /**
     * The feed's overlay views hide while the video is full screen and come back after it.
     */
    public void onEnterFullscreen() {
        hideViews();
    }

    public void onExitFullscreen() {
        showViews();
    }

    /**
     * With no panel to resume through, the player resumes itself.
     */
    public void onResumeWithoutPanel() {
        VideoManager.getInstance().resume();
    }

    /**
     * True only when a player exists and the state is one of isActive's states.
     */
    public boolean isPlayerReady() {
        return mediaPlayer != null && isActive();
    }

    /**
     * Rotation follows the sensor once a video is prepared or paused, and stops on reset.
     */
    public void refreshState() {
        rotationEnabled = true;
    }

    public void resetState() {
        rotationEnabled = false;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setFloatMode(boolean mode) {
        floatMode = mode;
    }

    public boolean isFloatMode() {
        return floatMode;
    }

    public void setPendingPlayFlag(boolean flag) {
        this.pendingPlay = flag;
    }

    public boolean isPendingPlay() {
        return pendingPlay;
    }

    /**
     * PAUSED and RENDER_PAUSED both count as paused; isActive and isBusy group the others.
     */
    public enum PlayState {
        UNKNOWN, IDLE, FETCHING, PREPARING, PREPARED, PLAYING, RENDER_PAUSED,
        SWITCHING, PAUSED, COMPLETE, END, ERROR, RESETING, RELEASING, VR_END
    }

    /**
     * Logs at debug only when LogUtils' level is VERBOSE or lower.
     */
    private void logDebug(String log) {
        if (LogUtils.getLevel() <= Log.VERBOSE) {
            Log.d(TAG, log);
        }
    }
}
