/*
 * Callback for ImageZoomAnimator: a scale and position for each frame, then one finish call.
 */
package unnamed;

public interface ZoomListener {

    void onZoomFrame(float scale, float x, float y);

    void onAnimationFinished();

}
