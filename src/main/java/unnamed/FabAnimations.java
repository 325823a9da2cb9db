/*
 * Shares three support-library interpolators as static finals and a listener adapter with empty
 * callbacks. The interpolators are created once, when the class loads, and every animation that
 * uses them gets the same instances.
 */
package unnamed;

import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * Interpolators and the animation listener of the floating action button's animations.
 */
class FabAnimations {
    /**
     * FastOutSlowIn eases at both ends. Of the other two, linear-out-slow-in eases only at the end
     * and fast-out-linear-in only at the start.
     */
    static final Interpolator interpolator = new FastOutSlowInInterpolator();
    static final Interpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();
    static final Interpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();

    /**
     * No-op listener, so users override only onAnimationEnd.
     */
    static class AnimationEndAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
