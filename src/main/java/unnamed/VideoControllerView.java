/*
 * Defines what a video presenter may ask of its picture panel. Most methods are event notices the
 * presenter sends as the player changes: start, pause, progress, buffering, network, surface and
 * ad state. setPresenter gives the panel the PlayerCallback it reports to. The interface also
 * inherits IVideoView and FloatViewStatus, and its default methods supply answers for panels that
 * lack a feature.
 */
package unnamed;

/**
 * The main panel of a video presenter: the view that shows the picture. The presenter tells it
 * what the player does; it tells the presenter (set with setPresenter) what the user does.
 */
public interface VideoControllerView extends IVideoView, FloatViewStatus {

    void setPresenter(PlayerCallback presenter);

    /**
     * False by default, so an implementation must override this to be treated as controllable.
     */
    default boolean isControllable() {
        return false;
    }

    /** Only the empty panel, which a presenter holds before a video is bound, answers true. */
    default boolean isEmpty() {
        return false;
    }

    void onPlayFinish();

    void onPause();

    void onRelease();

    void onVideoStarted(VideoInfo videoInfo, boolean controlPanelShowing);

    void onPlayStateChanged(boolean isPlaying, boolean isPlayingBeforeSurfaceDestroyed);

    void onVideoReset(VideoInfo videoInfo);

    void onVideoPaused(VideoInfo videoInfo, boolean controlPanelShowing);

    void onVideoEnded(VideoInfo videoInfo);

    void onPlayerReset();

    void onProgressUpdate(long currentPosition, long duration, int bufferPercent);

    void onBufferUpdate(int percent);

    void onDurationUpdate(long duration);

    void onVideoHidden();

    void onVideoShown(VideoInfo videoInfo);

    void onBufferStart();

    void onPlayerReady();

    void onAdStateChanged(VideoInfo videoInfo);

    void onVideoSizeChanged();

    void onNetworkState(boolean isConnected, int networkType);

    void onSeekComplete();

    void onLoadingChanged(boolean show);

    void onSurfaceBound(VideoInfo videoInfo);

    void onShowLoading();

    void onHideLoading();

    void setTitle(String title);

    void setTitleAndDuration(String title, String duration);

    void onStartPlayback();

    void onStopPlayback();

    void onHidden();

    void onShown();

    void onControlsHidden();

    /**
     * Defaults to false, so a panel that does not override this is treated as not showing a live
     * stream.
     */
    default boolean isLiveStream() {
        return false;
    }

    /**
     * Empty default, so a panel may ignore this end notice. It is a separate method from
     * onVideoEnded, which every panel must implement.
     */
    default void onVideoEnd(VideoInfo info) {
    }
}
