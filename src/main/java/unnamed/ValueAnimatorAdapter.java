/*
 * Implements the ValueAnimatorCompat animator interface by forwarding each call to one framework
 * ValueAnimator owned by the instance. The listener setters add to that animator rather than
 * replace, so each call registers one more listener. The value getters cast getAnimatedValue, so
 * they need int values for getRepeatCount and float values for getProgress; otherwise a
 * ClassCastException follows.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

/**
 * Marks the class for Lint as running on API 12 or later.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
class ValueAnimatorAdapter extends ValueAnimatorCompat.AnimatorImpl {
    private final ValueAnimator animator = new ValueAnimator();
    @Override
    public void start() {
        animator.start();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public void setEndListener(final ValueAnimatorCompat.AnimatorImpl.CompleteCallback callback) {
        // An update listener, so the callback fires on every animation frame.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                callback.onComplete();
            }
        });
    }

    @Override
    public void setListener(final ValueAnimatorCompat.AnimatorImpl.ListenerCallbacks callback) {
        // Forwards start, end and cancel; repeat events are not forwarded.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator arg0) {
                callback.onStart();
            };

            @Override
            public void onAnimationEnd(Animator arg0) {
                callback.onEnd();
            };

            @Override
            public void onAnimationCancel (Animator arg0) {
                callback.onCancel();
            };
        });
    }

    @Override
    public void setIntValues(int from, int to) {
        animator.setIntValues(from, to);
    }

    @Override
    public int getRepeatCount() {
        // Returns the current animated int value set up by setIntValues.
        return (Integer) animator.getAnimatedValue();
    }

    @Override
    public void setFloatValues(float from, float to) {
        animator.setFloatValues(from, to);
    }

    @Override
    public float getProgress() {
        // Returns the current animated float value set up by setFloatValues.
        return (Float) animator.getAnimatedValue();
    }

    @Override
    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public float getFraction() {
        // The interpolated fraction of the animation, normally from 0 to 1.
        return animator.getAnimatedFraction();
    }

    @Override
    public void reverse() {
        // Calls end, which jumps to the final value and notifies end listeners.
        animator.end();
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }
}
