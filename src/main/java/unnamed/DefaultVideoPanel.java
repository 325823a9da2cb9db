/*
 * Null-object VideoControllerView: every player callback is an empty method, so a presenter can
 * forward events without checking whether a real panel is attached. Its only non-empty answers
 * mark it as absent: not showing, empty and not controllable. These answers are constants, so no
 * sequence of callbacks can change them.
 */
package unnamed;

/**
 * The empty main panel a presenter holds before a video is bound: it shows nothing and ignores
 * every event.
 */
public class DefaultVideoPanel implements VideoControllerView {

    @Override
    public boolean isShowing() {
        return false;
    }

    /**
     * Always true, the answer that tells this placeholder apart from a bound panel.
     */
    @Override
    public boolean isEmpty() {
        return true;
    }

    /**
     * The presenter is not stored, so nothing here can call back into it.
     */
    @Override
    public void setPresenter(PlayerCallback presenter) {
    }

    @Override
    public boolean isControllable() {
        // Always false, since the panel holds no controls.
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
     * Binding, pausing or ending a video changes nothing here; isShowing and isEmpty keep their
     * answers after any callback.
     */
    @Override
    public void onVideoStarted(VideoInfo videoInfo, boolean controlPanelShowing) {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying, boolean isPlayingBeforeSurfaceDestroyed) {
    }

    @Override
    public void onVideoReset(VideoInfo videoInfo) {
    }

    @Override
    public void onVideoPaused(VideoInfo videoInfo, boolean controlPanelShowing) {
    }

    @Override
    public void onVideoEnded(VideoInfo videoInfo) {
    }

    @Override
    public void onPlayerReset() {
    }

    /**
     * Progress, buffer and duration values are dropped whatever their range, including zero or
     * negative values.
     */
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
    }

    @Override
    public void onVideoShown(VideoInfo videoInfo) {
    }

    @Override
    public void onBufferStart() {
    }

    @Override
    public void onPlayerReady() {
    }

    @Override
    public void onAdStateChanged(VideoInfo videoInfo) {
    }

    @Override
    public void onVideoSizeChanged() {
    }

    /**
     * Network changes are ignored too, so the panel never reacts to connectivity.
     */
    @Override
    public void onNetworkState(boolean isConnected, int networkType) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onLoadingChanged(boolean show) {
    }

    @Override
    public void onSurfaceBound(VideoInfo videoInfo) {
    }

    @Override
    public void onShowLoading() {
    }

    @Override
    public void onHideLoading() {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setTitleAndDuration(String title, String duration) {
    }

    @Override
    public void onStartPlayback() {
    }

    @Override
    public void onStopPlayback() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onControlsHidden() {
    }
}
