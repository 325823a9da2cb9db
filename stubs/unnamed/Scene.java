// Stand-in for the transitionseverywhere library's Scene (moved into unnamed by the renamer): a layout to go to
// inside a scene root, played by the platform android.transition.Scene.
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public class Scene {

    final android.transition.Scene scene;

    private Scene(android.transition.Scene scene) {
        this.scene = scene;
    }

    public static Scene getSceneForLayout(ViewGroup sceneRoot, int layoutId, Context context) {
        return new Scene(android.transition.Scene.getSceneForLayout(sceneRoot, layoutId, context));
    }
}
