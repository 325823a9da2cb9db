/*
 * A Transition that hands capturing and animating to a delegate chosen by platform level:
 * TransitionApi19 on KitKat and later, TransitionPreApi19 before. A positive duration is passed to
 * the delegate, and zero or less uses the delegate's own default. The three overrides only forward
 * to the delegate set in the constructor, which is the inherited delegate field.
 */
package unnamed;

import android.animation.Animator;
import android.os.Build;
import android.view.ViewGroup;

public class TransitionCompat extends Transition {

    public TransitionCompat(int duration) {
        super(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (duration > 0) {
                delegate = new TransitionApi19(this, duration);
            } else {
                delegate = new TransitionApi19(this);
            }
        } else {
            if (duration > 0) {
                delegate = new TransitionPreApi19(this, duration);
            } else {
                delegate = new TransitionPreApi19(this);
            }
        }
    }


    /**
     * Passes -1, which fails the positive check, so the delegate keeps its default duration.
     */
    public TransitionCompat() {
        this(-1);
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        delegate.captureStartValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        delegate.captureEndValues(transitionValues);
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues,
                                   TransitionValues endValues) {
        return delegate.createAnimator(sceneRoot, startValues, endValues);
    }
}
