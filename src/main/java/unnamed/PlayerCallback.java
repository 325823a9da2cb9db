/*
 * Declares the whole surface of a video presenter, with every method defaulted so that an
 * implementation overrides only what it handles. Event methods it does not override do nothing,
 * and queries return false, 0 or null; startVideo returns false. A few defaults forward to another
 * method, such as setOnPauseListener to setPauseListener and cancelPlay to stopVideo, so
 * overriding the target covers both entry points. The nested interfaces are the listener contracts
 * that presenters accept and PlayerEventBinder supplies.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wellatro.video.view.FloatView;

import java.util.List;

/**
 * A video presenter as VideoPlayerManager and the screens drive it: bound to a host and a float
 * view, it starts, resumes, pauses and stops videos and receives the player's events. The events
 * do nothing unless an implementation handles them.
 */
public interface PlayerCallback extends FloatViewHost {

    default void setFloatView(FloatView floatView) { }
    default void onItemChangedWithSource(VideoInfo info, String url) { }
    /**
     * Defaults to false, so a presenter that does not track background state always reads as being
     * in the foreground.
     */
    default boolean isInBackground() { return false; }
    default void onBackground() { }
    default void onForeground() { }
    default void onPreparing() { }
    default void onPrepared() { }
    default void onBuffering() { }
    default void onResumed() { }
    default void onReset() { }
    default void onRetry() { }
    default void setVideoSize(int videoWidth, int videoHeight) { }
    default void onBufferingEnd() { }
    default void onSeekStart() { }
    default void onPositionChanged() { }
    default void onError() { }
    default void onIdle() { }
    default void onReattach() { }
    default void setPlaybackRate(int playbackRate) { }
    default void stopStats() { }
    default void lockControls() { }
    default void unlockControls() { }
    default void setPrimaryListener(PlayerEventListener listener) { }
    default void addListener(PlayerEventListener listener) { }
    /**
     * Returns null rather than an empty list unless it is overridden, so a caller that iterates
     * over it has to check for null.
     */
    default List<PlayerEventListener> getListeners() { return null; }
    default void setPauseListener(OnPauseListener listener) { }
    default void setPlayListener(OnPlayListener listener) { }
    default void setCompleteListener(OnCompleteListener listener) { }
    default void onCompleteAction() { }
    default void setReadyListener(OnReadyListener listener) { }
    default void exitFullscreenIfNeeded() { }
    default void onEmpty() { }
    default void onDestroyView() { }
    default void onDetachView() { }
    /**
     * This and the other position and size queries report 0 unless a presenter overrides them.
     */
    default long updatePosition() { return 0; }
    default int getVideoWidth() { return 0; }
    default int getVideoHeight() { return 0; }
    default void onDestroy() { }
    default void releasePlayer() { }
    default void onFinish() { }
    default boolean isCustomBack() { return false; }
    default void onConfigChanged() { }
    default void onSuspend() { }
    default void setScreenOrientation(int orientation) { }
    default void onRestore() { }
    default void onPlay() { }
    default void onAttach() { }
    default void onBind() { }
    default void onProgressChanged(int current, int max) { }
    default void onPlayerReady() { }
    default void onVideoEnd() { }
    default void pauseChildren() { }
    default void onSurfaceCreated() { }
    default void onSurfaceDestroyed() { }
    default void onFocusLost() { }
    default void enableAutoResume() { }
    default void disableAutoResume() { }
    default void setEventListener(PlayerEventListener primaryListener) { }
    default void addEventListener(PlayerEventListener listener) { }
    /**
     * Like getListeners, this returns null by default.
     */
    default List<PlayerEventListener> getEventListeners() { return null; }
    default void onBufferStart2(int percent) { }
    default void toggleFullscreen() { }
    default void onContextAttached(Context context) { }
    default void togglePlayback() { }
    default void resumeFloatMode() { }
    default void onShow() { }
    default void onScroll(int pos, int scroll) { }
    default void onHide() { }
    default void onTouch() { }
    /**
     * Returns false by default, which tells the caller that no video was started.
     */
    default boolean startVideo(Activity activity, View container, View panel, int width, int height, VideoInfo info) { return false; }
    default void reattachToActivity(Activity activity) { }
    default void resetPlayback() { }
    default void unbindViews() { }
    default long getCurrentPosition() { return 0; }
    default void onTimeout() { }
    default void setPlaylist(List<VideoInfo> videos) { }
    default void onVideoSelected(VideoInfo videoInfo) { }
    /**
     * Forwards to setListener, which is empty by default, so the listener is kept only by a
     * presenter that overrides setListener.
     */
    default void setControllerListener(VideoControllerListener controllerListener) { setListener(controllerListener); }
    /**
     * Dropped by default, so the parser that PlayerEventBinder installs takes effect only in
     * presenters that override this method.
     */
    default void setExtraListener(VideoExtraListener videoExtraListener) { }
    default boolean isLoading() { return false; }


    // Driven by VideoPlayerManager.
    default void resumeVideo(Activity activity, View container, View controlView, int width, int height, VideoInfo info) { }
    default void prepareSwitch() { }
    default void stopVideo() { }
    default void pauseVideo() { }
    default void setRefreshView(PullToRefreshBase refreshView) { }

    // Driven by VideoManager, the player engine.
    default boolean shouldRelease() { return false; }
    default void onVideoFinished() { }
    default void onBufferingUpdate(int percent) { }
    default void onVideoPrepared() { }
    default void onVideoStart() { }
    default void onVideoPause() { }
    default void onVideoCompleted() { }
    default void onVideoRelease() { }

    // Driven by the player and controller views.
    default void seekTo(int progress) { }
    default void onSeekEnd() { }
    default void onSeekProgressChanged(int progress, int max) { }
    default void onSeekStop(int progress, int max) { }
    default void onVolumeAdjustStart() { }
    default void onBrightnessAdjustStart() { }
    default void onTouchDown() { }
    default void onControllerShown() { }
    default void onControllerHidden() { }
    default void playOrPause() { }
    default void replay(Context context) { }
    default void switchFullScreen() { }
    default void onReplay(Activity activity) { }
    default void openMore() { }
    default void loadRecommendVideos() { }
    default void continuePlay(Activity activity) { }
    default void onBackClick() { }
    default void onAdDetailClick() { }

    // Driven by the screens.
    default void setOnPauseListener(OnPauseListener listener) { setPauseListener(listener); }
    /**
     * setOnReadyListener and setOnPlayListener, like setOnPauseListener, forward to the plain
     * setters, so overriding setReadyListener, setPlayListener or setPauseListener serves both
     * names.
     */
    default void setOnReadyListener(OnReadyListener listener) { setReadyListener(listener); }
    default void setOnPlayListener(OnPlayListener listener) { setPlayListener(listener); }
    /**
     * Forwards to addListener, not to setPrimaryListener.
     */
    default void setVideoListener(PlayerEventListener listener) { addListener(listener); }
    default void setListener(VideoControllerListener listener) { }
    default void onNoRelatedVideos() { }
    default void setRecommendList(List<VideoInfo> relatedList) { }
    /**
     * showRelatedVideos, onVideoClicked and cancelPlay only forward, to setRecommendList,
     * onItemClick and stopVideo.
     */
    default void showRelatedVideos(List<VideoInfo> videos) { setRecommendList(videos); }
    default void bindData(VideoInfo data) { }
    default void onItemClick(VideoInfo video) { }
    default void onVideoClicked(VideoInfo video) { onItemClick(video); }
    default void cancelPlay() { stopVideo(); }
    default boolean isSupported() { return false; }
    default void hideVideoView() { }
    default void showVideoView() { }
    default void onAttach(Context context) { }
    default void reset() { }

    /**
     * Play events, reported to each listener added to a presenter.
     */
    interface PlayerEventListener {
        /**
         * Every method here is abstract, so a direct implementer must handle all of them;
         * PlayerEventBinder starts from EmptyVideoListener instead and overrides only five.
         */
        void onPlayStart(VideoInfo video);

        void onPlayPause(VideoInfo video);

        void onPlayResume(VideoInfo video);

        void onPlayFinish(VideoInfo video);

        void onPlayError(VideoInfo video);

        void onBufferStart(VideoInfo video);

        void onBufferEnd(VideoInfo video);

        void onSeekStart(VideoInfo video);

        void onVideoReady(VideoInfo video);

        void onSwitchStart(VideoInfo video);

        void onSwitchEnd(VideoInfo video);

        void onDragStart(VideoInfo video);

        void onDragEnd(VideoInfo video);

        void onRenderStart(VideoInfo video);

        void onFullScreenEnter(VideoInfo video);

        void onFullScreenExit(VideoInfo video);

        /**
         * Unlike the other events, this one carries the position and duration rather than the
         * video.
         */
        void onProgress(long currentPosition, long duration);

        void onPlayContinued();

        void onPlayCanceled();

        void onRelease();
    }

    /**
     * Told when the player enters or leaves full screen.
     */
    interface OnPauseListener {
        /**
         * PlayerEventBinder.bindPlayer sets and clears the window's full-screen flag from these
         * two calls.
         */
        void onEnterFullscreen(VideoInfo video);

        void onExitFullscreen(VideoInfo video);
    }

    /**
     * Told when the controls are shown or hidden.
     */
    interface OnPlayListener {
        void onShow();

        void onHide();
    }

    interface OnCompleteListener {
        void onComplete(VideoInfo video);
    }

    interface OnReadyListener {
        void onReady(VideoInfo video);
    }

    /**
     * May take over an item before the presenter switches to it.
     */
    interface VideoExtraListener {
        /**
         * Returning true takes the item over. PlayerEventBinder's parser returns true at once and
         * later hands the presenter the parsed URL through onItemChangedWithSource.
         */
        boolean interceptItem(VideoInfo video);
    }

    /**
     * Told when the current item finishes or a related item is clicked.
     */
    interface VideoControllerListener {
        void onItemChanged(VideoInfo video);

        void onItemClick(VideoInfo video);
    }
}
