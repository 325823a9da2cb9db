// Stand-in for the transitionseverywhere library (com.transitionseverywhere.TransitionSet) with the members the
// app calls: addTransition, setOrdering, setDuration and setInterpolator; the platform TransitionSet plays it.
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

    public TransitionSet addTransition(Transition transition) {
        set().addTransition(transition.getPlatformTransition());
        return this;
    }

    public TransitionSet setOrdering(int ordering) {
        set().setOrdering(ordering);
        return this;
    }

    public TransitionSet setDuration(long duration) {
        set().setDuration(duration);
        return this;
    }

    public TransitionSet setInterpolator(TimeInterpolator interpolator) {
        set().setInterpolator(interpolator);
        return this;
    }
}
