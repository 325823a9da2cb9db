// Stand-in for the transitionseverywhere library (com.transitionseverywhere.Transition): wraps the platform
// android.transition.Transition that runs it.
package com.transitionseverywhere;

public abstract class Transition {

    private final android.transition.Transition mPlatform;

    Transition(android.transition.Transition platform) {
        mPlatform = platform;
    }

    /** The platform transition that plays this one. */
    public android.transition.Transition getPlatformTransition() {
        return mPlatform;
    }
}
