// Stand-in for the transitionseverywhere library's TransitionManager (renamed into unnamed as TransitionHelper):
// hands on to the platform android.transition.TransitionManager.
package unnamed;

import android.transition.TransitionManager;
import android.view.ViewGroup;

import com.transitionseverywhere.Transition;

public class TransitionHelper {

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        TransitionManager.beginDelayedTransition(sceneRoot, transition.getPlatformTransition());
    }

    public static void go(Scene scene, Transition transition) {
        TransitionManager.go(scene.scene, transition.getPlatformTransition());
    }
}
