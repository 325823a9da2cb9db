/*
 * Defines the callbacks a player overlay receives, each with an empty default, so a panel
 * overrides only the events it handles. The query methods default to permissive answers. canPlay,
 * canShow and isVideoSupported answer true. isShowing, isControllable, isLiveStream and
 * onBackPressed answer false. setPresenter is the only method with no default, so every panel must
 * supply it.
 */
package unnamed;

/**
 * A panel laid over the video picture (controls, guides, the mobile-network confirmation,
 * recommendations). Presenters tell every panel what the player does; each panel handles the
 * events it shows and ignores the rest.
 */
public interface SubPanel extends FloatViewStatus {

    /**
     * The one abstract method: each panel must take the PlayerCallback that it uses to talk back
     * to the player.
     */
    void setPresenter(PlayerCallback presenter);

    /**
     * Overrides FloatViewStatus, so a panel that does not track its own visibility reports itself
     * as not showing.
     */
    @Override
    default boolean isShowing() {
        return false;
    }

    /**
     * Panels are views: View.setEnabled answers this.
     */
    default void setEnabled(boolean enabled) {
    }

    default void onStartPlayback() {
    }

    default void onRelease() {
    }

    default void onPause() {
    }

    default void onStopPlayback() {
    }

    /**
     * Answers true for every video, null included, unless a panel overrides it.
     */
    default boolean canPlay(VideoInfo videoInfo) {
        return true;
    }

    default void onVideoReset(VideoInfo videoInfo) {
    }

    default void onSurfaceBound(VideoInfo videoInfo) {
    }

    default void onVideoStarted(VideoInfo videoInfo, boolean autoPlay) {
    }

    default void onVideoPaused(VideoInfo videoInfo, boolean autoPlay) {
    }

    default void onVideoEnded(VideoInfo videoInfo) {
    }

    default void onPlayerReset() {
    }

    default void onHidden() {
    }

    default void onVideoHidden() {
    }

    default void onShown() {
    }

    default void onVideoShown(VideoInfo videoInfo) {
    }

    default void onShowLoading() {
    }

    default void onHideLoading() {
    }

    default void onAdStateChanged(VideoInfo info) {
    }

    default void onControlsHidden() {
    }

    default void onVideoSizeChanged() {
    }

    default void onBufferStart() {
    }

    default void onPlayStateChanged(boolean isPlaying, boolean fromVideo) {
    }

    default void onPlayerReady() {
    }

    /**
     * Has an overload taking a start, an end and a percent; overriding one does not override the
     * other.
     */
    default void onBufferUpdate(int percent) {
    }

    default void onMute() {
    }

    default void onUnmute() {
    }

    default void onDurationUpdate(long duration) {
    }

    /**
     * Has a no-argument overload further down; a panel must override the signature its caller
     * actually uses.
     */
    default void onProgressUpdate(long currentPosition, long totalDuration, int percent) {
    }

    default void onNetworkState(boolean isLoading, int delayMillSec) {
    }

    default void onLoadingChanged(boolean isLoading) {
    }

    default void setTitle(String title) {
    }

    default void setTitleAndDuration(String title, String duration) {
    }

    default void onPlayFinish() {
    }

    default void onSeekComplete() {
    }

    /**
     * False by default, so a panel takes control only by overriding this.
     */
    default boolean isControllable() {
        return false;
    }

    default void onPlayStart() {
    }

    default void onPlayPause() {
    }

    default void onPlayEnd() {
    }

    default void onBuffering() {
    }

    default void onVideoChanged(VideoInfo info) {
    }

    /**
     * Differs from the no-argument onVideoStart; the two are separate methods with separate
     * defaults.
     */
    default void onVideoStart(VideoInfo info, boolean isRetry) {
    }

    default void onVideoStop(VideoInfo info, boolean isComplete) {
    }

    default void onSeekStart() {
    }

    default void onSeekEnd() {
    }

    default void onVideoReady(VideoInfo info) {
    }

    default void onVideoError(VideoInfo info) {
    }

    default void onFullScreenEnter() {
    }

    default void onVideoLoaded(VideoInfo info) {
    }

    default void onFullScreenExit() {
    }

    default void onVideoEnd(VideoInfo info) {
    }

    default void onNetworkChanged() {
    }

    default void onRetry() {
    }

    default void hideView() {
    }

    default void hideConfirm() {
    }

    default void showView() {
    }

    default void onProgressUpdate() {
    }

    default void onProgress(int position) {
    }

    default void onDuration(long duration) {
    }

    default void onBufferUpdate(long start, long end, int percent) {
    }

    default void onStateChanged(boolean animate, int offset) {
    }

    default void onControlsToggled(boolean animate) {
    }

    default void onTitleChanged(String title) {
    }

    default void onUrlChanged(String title, String url) {
    }

    default void onCompletion() {
    }

    default void onPlayerStateChanged(boolean ready, boolean playWhenReady) {
    }

    default void onResume() {
    }

    /**
     * False by default; a panel that shows a live stream has to override this to say so.
     */
    default boolean isLiveStream() {
        return false;
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    /**
     * Differs in case from onEnterFullScreen(VideoInfo, boolean), so the two are distinct methods
     * and overriding one leaves the other empty.
     */
    default void onEnterFullscreen() {
    }

    /**
     * Likewise distinct from onExitFullScreen(VideoInfo, boolean) further down.
     */
    default void onExitFullscreen() {
    }

    default void show() {
    }

    default void hide() {
    }

    /**
     * Overloads onVideoError(VideoInfo); each keeps its own empty default.
     */
    default void onVideoError() {
    }

    /**
     * True for any video by default, so a panel with no rule of its own never refuses to be shown.
     */
    default boolean canShow(VideoInfo video) {
        return true;
    }

    default void onVideoPrepared(VideoInfo video) {
    }

    default void onVideoCleared(VideoInfo video) {
    }

    default void onGoToFullscreen(VideoInfo video, boolean landscapeVideo) {
    }

    default void onReturnFromFullScreen(VideoInfo video, boolean landscapeVideo) {
    }

    default void onBufferingEnd() {
    }

    default void onVideoPlayed(VideoInfo video) {
    }

    default void dismiss() {
    }

    default void onPositionChanged(int position) {
    }

    default void onControlsChanged(boolean visible, boolean progressLayoutVisible) {
    }

    default void onReset() {
    }

    default void onPlayNext() {
    }

    default void onTimeChanged(long time) {
    }

    default void onBufferProgress(long position, long duration, int percentage) {
    }

    default void onPlayControlsChanged(boolean enable, int delay) {
    }

    default void onPlayingChanged(boolean playing) {
    }

    default void onVideoPlay(VideoInfo video) {
    }

    default void onVideoComplete(VideoInfo videoInfo) {
    }

    default void onControllerAttached() {
    }

    /**
     * Overloads onVideoPrepared(VideoInfo); the variant with no argument must be overridden
     * separately.
     */
    default void onVideoPrepared() {
    }

    default void onVideoStart() {
    }

    /**
     * Returning false means the panel did not consume the back press, which is the default for
     * every panel.
     */
    default boolean onBackPressed() {
        return false;
    }

    default void onVideoPause() {
    }

    default void onVideoStop() {
    }

    default void onControllerDetached() {
    }

    default void onVideoResume() {
    }

    default void onVideoRelease() {
    }

    /**
     * Like canPlay, accepts every video unless a panel overrides it.
     */
    default boolean isVideoSupported(VideoInfo videoInfo) {
        return true;
    }

    default void onEnterFullScreen(VideoInfo videoInfo, boolean animate) {
    }

    default void onExitFullScreen(VideoInfo videoInfo, boolean animate) {
    }

    default void onBufferEnd() {
    }

    default void onVideoLoading(VideoInfo videoInfo) {
    }

    default void onVideoInterrupted() {
    }

    default void onNetworkLost() {
    }

    default void onSeekGesture(boolean forward, boolean isPlaying) {
    }

    default void onBufferingUpdate(int bufferPercentage) {
    }

    default void onDurationChanged(long duration) {
    }

    default void onShowTip(String text) {
    }

    default void onShowCover(String coverUrl, String duration) {
    }

    default void onSubmitResult(boolean submitted, int errorCode) {
    }

    default void onSubmitFinished(boolean submitted) {
    }
}
