/*
 * A PlayerEventListener that does nothing: each callback below has an empty body, so it can stand
 * in wherever a listener is required, or be subclassed so a caller overrides only the callbacks it
 * needs and leaves the rest as no-ops.
 */
package unnamed;

public class EmptyVideoListener implements PlayerCallback.PlayerEventListener {
    @Override
    public void onPlayStart(VideoInfo video) {

    }

    @Override
    public void onPlayPause(VideoInfo video) {

    }

    @Override
    public void onPlayResume(VideoInfo video) {

    }

    @Override
    public void onPlayFinish(VideoInfo video) {

    }

    @Override
    public void onPlayError(VideoInfo video) {

    }

    @Override
    public void onBufferStart(VideoInfo video) {

    }

    @Override
    public void onBufferEnd(VideoInfo video) {

    }

    @Override
    public void onSeekStart(VideoInfo video) {

    }

    @Override
    public void onVideoReady(VideoInfo video) {

    }

    @Override
    public void onSwitchStart(VideoInfo video) {

    }

    @Override
    public void onSwitchEnd(VideoInfo video) {

    }

    @Override
    public void onDragStart(VideoInfo video) {

    }

    @Override
    public void onDragEnd(VideoInfo video) {

    }

    @Override
    public void onRenderStart(VideoInfo video) {

    }

    @Override
    public void onFullScreenEnter (VideoInfo video) {
    }

    @Override
    public void onFullScreenExit (VideoInfo video) {
    }

    /**
     * Both position and duration are ignored here; a subclass that shows progress must override
     * this, since nothing else in this class keeps them.
     */
    @Override
    public void onProgress(long currentPosition, long duration) {

    }

    /**
     * This callback and the two after it take no video argument, unlike the ones above.
     */
    @Override
    public void onPlayContinued() {

    }

    @Override
    public void onPlayCanceled() {

    }

    @Override
    public void onRelease() {

    }
}
