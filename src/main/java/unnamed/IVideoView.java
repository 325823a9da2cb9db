package unnamed;

/**
 * The view that shows the video picture; FloatView adds it to its container when it is a View.
 */
public interface IVideoView {
}
