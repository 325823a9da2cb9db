package unnamed;

import android.annotation.TargetApi;

/**
 * A fade, a slide and a fade run in the order set by setOrdering(1).
 */
@TargetApi(14)
class DefaultTransition extends TransitionGroup {

    public DefaultTransition() {
        setOrdering(1);
        addTransition(new FadeTransition(2)).addTransition(new SlideTransition()).addTransition(new FadeTransition(1));
    }
}
