/*
 * A transition group with ordering set to 1, made of a FadeTransition with argument 2, a
 * SlideTransition, and a FadeTransition with argument 1, added in that order.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class DefaultTransition extends TransitionGroup {

    public DefaultTransition() {
        setOrdering(1);
        addTransition(new FadeTransition(2)).addTransition(new SlideTransition()).addTransition(new FadeTransition(1));
    }
}
