/*
 * Pulses the whole frame's alpha from 1 to 0.5 and back with one ObjectAnimator. Duration and
 * repeatCount are read only when startShimmer builds the animator, so they must be set before it
 * is called. Starting always cancels any running animator first, and stopping or resetting cancels
 * it and restores full opacity.
 */
package com.wellatro.news.ui.Animate;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame whose content pulses once (or repeatCount more times) to draw the eye to it, such as
 * the search hint of the top bar.
 */
public class ShimmerFrameLayout extends FrameLayout {
    private int duration = 1500;
    /**
     * Defaults to 0, which gives a single pulse; 2 gives three pulses, 4500 ms in all at the
     * default 1500 ms duration.
     */
    private int repeatCount;
    private float tilt;
    private ObjectAnimator animator;

    public ShimmerFrameLayout(Context context) {
        super(context);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /** Angle of the shine in degrees; kept for the callers, the pulse has no direction. */
    public void setTilt(float tilt) {
        this.tilt = tilt;
    }

    public void startShimmer() {
        stopShimmer();
        // Reached through the view's setAlpha, so the animation changes the opacity of every child
        // at once.
        animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.5f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Restores full opacity even when no animator was running, so a cancelled pulse never
        // leaves the frame half faded.
        setAlpha(1f);
    }

    public void resetShimmer() {
        stopShimmer();
    }
}
