// Stand-in for the transitionseverywhere library's Scene (renamed into unnamed as LoginAreaView): a layout to go
// to inside a scene root, played by the platform android.transition.Scene.
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public class LoginAreaView {

    final android.transition.Scene scene;

    private LoginAreaView(android.transition.Scene scene) {
        this.scene = scene;
    }

    public static LoginAreaView forLayout(ViewGroup sceneRoot, int layoutId, Context context) {
        return new LoginAreaView(android.transition.Scene.getSceneForLayout(sceneRoot, layoutId, context));
    }
}
