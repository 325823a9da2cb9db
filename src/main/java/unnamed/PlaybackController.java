package unnamed;

/**
 * Receives playback progress and ad changes for a video and reports its play state.
 */
public interface PlaybackController {

    /**
     * Notify video current position to view controller.
     *
     * @param videoId  id of the video
     * @param position current position
     */
    void onProgress(int videoId, long position);

    /**
     * Notify this controller to use a new Ad.
     */
    void onAdChanged(AdView ad);

    /**
     * @return whether this controller is playing.
     */
    boolean isPlaying();

    /**
     * @return whether this controller is stopped.
     */
    boolean isStopped();

}
