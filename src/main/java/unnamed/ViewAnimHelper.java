/*
 * Plays view animations and text colour transitions. init must run before animateShow, animateHide
 * or animateInvisible, because these take their context from the static application it stores;
 * pulse, scale, rotate and the colour methods do not need it. The fade and slide methods pick an
 * animation resource and delegate to one of those three, which set the target visibility before
 * starting the animation.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.wellatro.common.R;

public class ViewAnimHelper {

    /**
     * Set only by init. getAppContext dereferences it, so any call that needs it before init
     * throws NullPointerException.
     */
    private static Application app;

    public static void init() {
        app = CommonBusinessModule.getInstance().getApplication();
    }

    private static Context getAppContext() {
        return app.getApplicationContext();
    }

    /**
     * Grows the view to 1.5 times its size around its centre over 300 ms. Because fillAfter is
     * false, the view returns to its normal size when the animation ends.
     */
    public static void pulse(View v) {
        Animation animation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(false);
        animation.setDuration(300L);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        v.startAnimation(animation);
    }

    /**
     * Works like pulse but with caller-chosen factors; for example, going from 1 to 0.8 shrinks
     * the view to 80 percent around its centre.
     */
    public static void scale(View v, float from_x, float to_x, float from_y, float to_y) {
        Animation animation = new ScaleAnimation(from_x, to_x, from_y, to_y, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(false);
        animation.setDuration(300L);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        v.startAnimation(animation);
    }

    /**
     * Turns the view around its centre at constant speed; going from 0 to 360 makes one full turn
     * in the given duration.
     */
    public static void rotate(View v, int from_degrees, int to_degrees, long duration) {
        Animation animation = new RotateAnimation(from_degrees, to_degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(false);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        v.startAnimation(animation);
    }

    public static void fadeIn(View v, int duration, Animation.AnimationListener listener) {
        animateShow(v, duration, R.anim.fade_in, listener);
    }

    public static void fadeOutGone(View v, int duration, Animation.AnimationListener listener) {
        animateHide(v, duration, R.anim.fade_out, listener);
    }

    public static void fadeOutInvisible(View v, int duration, Animation.AnimationListener listener) {
        animateInvisible(v, duration, R.anim.fade_out, listener);
    }

    public static void slideOutRight(View v, int duration, Animation.AnimationListener listener) {
        animateShow(v, duration, R.anim.slide_out_right, listener);
    }

    /**
     * Does nothing when the view is null or already visible, so repeated calls do not restart the
     * animation. A negative duration keeps the duration defined in the animation resource.
     */
    public static void animateShow(View v, int duration, int animId, Animation.AnimationListener listener) {
        if (v != null && v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
            Animation a = AnimationUtils.loadAnimation(getAppContext(), animId);
            if (duration >= 0) {
                a.setDuration(duration);
            }
            if (listener != null) {
                a.setAnimationListener(listener);
            }
            v.startAnimation(a);
        }
    }

    /**
     * Follows the same flow as animateShow, but sets the view to GONE, so the layout stops
     * reserving its space as soon as the animation starts.
     */
    public static void animateHide(View v, int duration, int animId, Animation.AnimationListener listener) {
        if (v != null && v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);
            Animation a = AnimationUtils.loadAnimation(getAppContext(), animId);
            if (duration >= 0) {
                a.setDuration(duration);
            }
            if (listener != null) {
                a.setAnimationListener(listener);
            }
            v.startAnimation(a);
        }
    }

    /**
     * Like animateHide, but sets the view to INVISIBLE, so it keeps its place in the layout.
     */
    public static void animateInvisible(View v, int duration, int animId, Animation.AnimationListener listener) {
        if (v != null && v.getVisibility() != View.INVISIBLE) {
            v.setVisibility(View.INVISIBLE);
            Animation a = AnimationUtils.loadAnimation(getAppContext(), animId);
            if (duration >= 0) {
                a.setDuration(duration);
            }
            if (listener != null) {
                a.setAnimationListener(listener);
            }
            v.startAnimation(a);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void animateTextColor(final TextView tv, int duration, boolean reverse, int begin, int end) {
        if (tv != null) {
            final ValueAnimator valueAnimator = createColorAnimator(duration, reverse, begin, end);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    tv.setTextColor(value);
                }
            });
            valueAnimator.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static ValueAnimator createColorAnimator(int duration, boolean reverse, int begin, int end) {
        ValueAnimator valueAnimator;
        // reverse swaps the endpoints, so with begin red and end blue, a reversed animation runs
        // from blue to red. ArgbEvaluator blends each of the four channels separately.
        if (reverse) {
            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), end, begin);
        } else
            valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), begin, end);
        // A negative duration falls back to 500 ms. Zero is kept, so the colour jumps straight to
        // its end value.
        if (duration >= 0) {
            valueAnimator.setDuration(duration);
        } else {
            valueAnimator.setDuration(500L);
        }
        return valueAnimator;
    }
}
