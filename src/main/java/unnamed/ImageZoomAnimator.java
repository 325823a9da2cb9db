/*
 * Drives one linear zoom of a GestureImageView over 200 ms. On its first frame it reads the view's
 * current position and scale and works out the total change. Each later update adds the elapsed
 * time and reports an interpolated scale and position to the ZoomListener. The target scale
 * multiplies the current scale, and the pivot set beforehand decides where the image moves when
 * zooming in. Call reset before reusing an instance; targetScale, pivot and listener are kept.
 */
package unnamed;

import android.graphics.PointF;

import com.wellatro.news.ui.pinch2zoom.GestureImageView;

/**
 * A {@link GestureAnimation} implementation that executes a single
 * zoom animation.
 */
public class ImageZoomAnimator implements GestureAnimation {

    private float startScale;
    private float targetScale;

    private float pivotX;
    private float pivotY;

    private float startX;
    private float startY;

    private float deltaScale;
    private float deltaX;
    private float deltaY;

    private long durationMs = 200L;
    private long elapsedMs = 0L;

    private boolean firstFrame = true;

    private ZoomListener listener;

    public ImageZoomAnimator() {
        super();
    }

    @Override
    public boolean update(GestureImageView view, long deltaMs) {
        boolean continueAnimation = false;

        if (this.firstFrame) {
            this.firstFrame = false;

            this.startX = view.getImageX();
            this.startY = view.getImageY();
            this.startScale = view.getScale();
            // targetScale multiplies the starting scale: a start of 2 with a target of 1.5 gives
            // deltaScale 2×1.5−2 = 1, ending at scale 3.
            this.deltaScale = this.targetScale * this.startScale - this.startScale;

            if (this.deltaScale > 0.0f) {
                // zoom in around the pivot: stretch the pivot-to-image vector by the target scale
                PointVector matrix = new PointVector();

                matrix.setStart(new PointF(this.pivotX, this.pivotY));
                matrix.setEnd(new PointF(this.startX, this.startY));
                matrix.calculateAngle();
                matrix.length = matrix.calculateLength() * this.targetScale;
                matrix.calculateEndPoint();

                this.deltaX = matrix.end.x - this.startX;
                this.deltaY = matrix.end.y - this.startY;
            } else {
                // Zooming out or staying level slides the image toward the view's centre instead
                // of using the pivot.
                this.deltaX = view.getCenterX() - this.startX;
                this.deltaY = view.getCenterY() - this.startY;
            }
        }

        this.elapsedMs += deltaMs;

        // Linear progress: with 50 ms frames the reports come at 0.25, 0.5 and 0.75, and the
        // fourth frame reaches 1.0 and takes the final branch.
        float progress = ((float) this.elapsedMs / (float) this.durationMs);
        if (progress < 1.0f) {
            continueAnimation = true;

            // A zero-length first frame gives progress 0 and reports nothing.
            if (progress > 0.0f) {
                float scale = this.startScale + this.deltaScale * progress;
                float x = this.startX + this.deltaX * progress;
                float y = this.startY + this.deltaY * progress;

                if (this.listener != null)
                    this.listener.onZoomFrame(scale, x, y);
            }
        } else {
            // The final values are start plus the full delta, so the last frame lands exactly on
            // the target; onAnimationFinished runs only when a listener is set.
            float scale = this.startScale + this.deltaScale;
            float x = this.startX + this.deltaX;
            float y = this.startY + this.deltaY;

            if (this.listener != null) {
                this.listener.onZoomFrame(scale, x, y);
                this.listener.onAnimationFinished();
            }
        }

        // False once progress reaches 1, telling the caller to stop calling update.
        return continueAnimation;
    }

    public void reset() {
        this.firstFrame = true;
        this.elapsedMs = 0L;
    }

    public void setTargetScale(float mTargetScale) {
        this.targetScale = mTargetScale;
    }

    public void setPivotX(float mPivotX) {
        this.pivotX = mPivotX;
    }

    public void setPivotY(float mPivotY) {
        this.pivotY = mPivotY;
    }

    public void setListener(ZoomListener mListener) {
        this.listener = mListener;
    }
}
