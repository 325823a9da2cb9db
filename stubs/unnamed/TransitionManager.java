// Stand-in for the transitionseverywhere library's TransitionManager (moved into unnamed by the renamer): hands
// on to the platform android.transition.TransitionManager.
package unnamed;

import android.view.ViewGroup;

import com.transitionseverywhere.Transition;

public class TransitionManager {

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        android.transition.TransitionManager.beginDelayedTransition(sceneRoot, transition.getPlatformTransition());
    }

    public static void go(Scene scene, Transition transition) {
        android.transition.TransitionManager.go(scene.scene, transition.getPlatformTransition());
    }
}
