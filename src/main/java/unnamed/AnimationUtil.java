/*
 * Plays short view animations: alpha fades, a hide animation loaded from a resource, and a linear
 * rotation about the centre. Showing makes the view VISIBLE before its fade starts. Every hiding
 * path goes through startThenGone, which wraps the caller's listener so that the view turns GONE
 * when the animation ends. It then forwards each callback to that listener, which may be null.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Show, hide, fade and rotate animations; hiding ones leave the view GONE at the end.
 */
public class AnimationUtil {

    /**
     * Visibility is set first because an animation on a GONE or INVISIBLE view is not drawn. The
     * listener is attached directly here, so null just means no callbacks.
     */
    public static void fadeIn(View view, long duration, Animation.AnimationListener listener) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(duration);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    public static void fadeOutGone(View view, long duration, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        startThenGone(view, animation, listener);
    }

    public static void animateShow(View view, long duration, Animation.AnimationListener listener) {
        fadeIn(view, duration, listener);
    }

    public static void animateHide(View view, long duration, Animation.AnimationListener listener) {
        fadeOutGone(view, duration, listener);
    }

    /**
     * The given duration replaces whatever duration the resource declares; for example, a 300 ms
     * animation in animRes called with 150 runs for 150 ms.
     */
    public static void animateHide(View view, long duration, int animRes, Animation.AnimationListener listener) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        animation.setDuration(duration);
        startThenGone(view, animation, listener);
    }

    /**
     * Pivots of 0.5 relative to self turn the view about its own centre, and the linear
     * interpolator keeps the speed even. fillAfter is not set, so the view is drawn at its
     * original angle once the rotation ends.
     */
    public static void rotate(View view, float fromDegrees, float toDegrees, long duration) {
        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
    }

    private static void startThenGone(final View view, Animation animation, final Animation.AnimationListener listener) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set before the caller's onAnimationEnd runs, so the caller already sees
                // the view hidden and can make it visible again without that being undone.
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        view.startAnimation(animation);
    }
}
