/*
 * Animates a YdCircleView's angle from its current value up to 360 degrees and lets the animation
 * pause and resume where it stopped. applyTransformation sets the angle and records the time left.
 * pause cancels without notifying the listener, and resume restarts from the view's current angle
 * for the remaining time.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.wellatro.news.ui.widgets.YdCircleView;

public class CircleAngleAnimation extends Animation {

    private YdCircleView circleView;
    private float startAngle;
    private float endAngle;
    private Animation.AnimationListener listener;
    private long duration = 0;

    public CircleAngleAnimation(YdCircleView circleView) {
        setCircleView(circleView);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transform) {
        float angle = startAngle + ((endAngle - startAngle) * interpolatedTime);
        circleView.setAngle(angle);
        circleView.invalidate();
        // For example, with a 1000 ms duration at interpolated time 0.25, 750 ms remain for a
        // later resume.
        duration = (long)((1 - interpolatedTime) * getDuration());
    }

    @Override
    public void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
        duration = durationMillis;
    }

    public void pause(){
        if (circleView.getAnimation() == this) {
            // The listener is detached first so that cancelling reports no end, and resume
            // reattaches the stored one.
            super.setAnimationListener(null);
            this.cancel();
            circleView.clearAnimation();
        }
    }

    public void resume(){
        // With no time left, resume does nothing.
        if (circleView != null && duration > 0){
            setDuration(duration);
            startAngle = circleView.getAngle();
            super.setAnimationListener(listener);
            circleView.startAnimation(this);
        }
    }

    public void setCircleView(YdCircleView circleView){
        if (circleView != null) {
            this.circleView = circleView;
            startAngle = circleView.getAngle();
            endAngle = 360.0f;
        }
    }

    @Override
    public void setAnimationListener(AnimationListener listener) {
        super.setAnimationListener(listener);
        this.listener = listener;
    }
}
