// Stand-in for the transitionseverywhere library (com.transitionseverywhere.TransitionSet) with the obfuscated
// member names the app calls: b(Transition) adds, a(int) sets the ordering, c(long) the duration,
// b(TimeInterpolator) the interpolator; the platform TransitionSet plays it.
package com.transitionseverywhere;

import android.animation.TimeInterpolator;

public class TransitionSet extends Transition {

    public static final int ORDERING_TOGETHER = 0;
    public static final int ORDERING_SEQUENTIAL = 1;

    public TransitionSet() {
        super(new android.transition.TransitionSet());
    }

    private android.transition.TransitionSet set() {
        return (android.transition.TransitionSet) getPlatformTransition();
    }

    /** addTransition */
    public TransitionSet b(Transition transition) {
        set().addTransition(transition.getPlatformTransition());
        return this;
    }

    /** setOrdering */
    public TransitionSet a(int ordering) {
        set().setOrdering(ordering);
        return this;
    }

    /** setDuration */
    public TransitionSet c(long duration) {
        set().setDuration(duration);
        return this;
    }

    /** setInterpolator */
    public TransitionSet b(TimeInterpolator interpolator) {
        set().setInterpolator(interpolator);
        return this;
    }
}
