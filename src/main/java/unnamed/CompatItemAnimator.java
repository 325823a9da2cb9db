/*
 * Item animator that picks a platform-specific implementation once, in its constructor. Devices
 * below KitKat get PreKitKatAnimator and all others get KitKatAnimator. Remove, add and change
 * animations are forwarded unchanged to that chosen impl.
 */
package unnamed;

import android.animation.Animator;
import android.os.Build;
import android.view.ViewGroup;

public class CompatItemAnimator extends BaseItemAnimator {

    public CompatItemAnimator() {
        super(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            impl = new PreKitKatAnimator(this);
        } else {
            impl = new KitKatAnimator(this);
        }
    }

    @Override
    public void animateRemove(TransitionValues oldTv) {
        impl.animateRemove(oldTv);
    }

    @Override
    public void animateAdd(TransitionValues oldTv) {
        impl.animateAdd(oldTv);
    }

    @Override
    public Animator animateChange(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        return impl.animateChange(sceneRoot, startValues, endValues);
    }
}
