package unnamed;

/**
 * A sub-panel that plays a part in the picture area itself, such as the recommendations shown
 * when a video ends.
 */
public interface VideoPlayerView extends SubPanel {
}
