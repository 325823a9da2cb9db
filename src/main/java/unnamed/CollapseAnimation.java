/*
 * Animates a LinearLayout child's bottom margin so the view slides into or out of place. The
 * constructor records the current bottom margin and picks a target margin: 0 when showing, after
 * making the view visible, or minus the layout height when hiding. applyTransformation then blends
 * the margin toward the target on each frame. On the final frame it pins the margin to the target
 * and sets the view to GONE if it was hiding. When the start margin already equals the target,
 * nothing is changed.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class CollapseAnimation extends Animation {
    public static final String TAG = CollapseAnimation.class.getSimpleName();
    private View target;
    private int targetMargin;
    private int originalMargin;
    private LinearLayout.LayoutParams layoutParams;
    private boolean isShowing;
    private boolean animate;
    private boolean ended = false;

    public CollapseAnimation(View target, int duration, boolean isShowing) {
        super();
        setDuration(duration);
        this.target = target;
        // The cast requires the target to sit inside a LinearLayout, and this same params object
        // is mutated in place on every frame.
        layoutParams = (LinearLayout.LayoutParams) target.getLayoutParams();
        this.isShowing = isShowing;
        originalMargin = layoutParams.bottomMargin;
        if (this.isShowing) {
            targetMargin = 0;
            this.target.setVisibility(View.VISIBLE);
        } else{
            // A negative margin equal to the height pulls the following content up over the view;
            // a height of 120 gives a target of -120.
            targetMargin = -layoutParams.height;
        }
        if( targetMargin == originalMargin) {
            animate = false;
        } else {
            animate = true;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (animate) {
            if (interpolatedTime < 1.0f) {
                // Linear blend between start and target; with start 0, target -120 and time 0.5
                // this sets -60.
                layoutParams.bottomMargin = originalMargin + (int) ((targetMargin - originalMargin) * (interpolatedTime));
                log("applyTransformation: bottomMargin" + layoutParams.bottomMargin);
                target.requestLayout();
            } else if(!ended) {
                log("applyTransformation: marginend" + targetMargin);
                layoutParams.bottomMargin = targetMargin;
                target.requestLayout();
                if (!isShowing) {
                    target.setVisibility(View.GONE);
                }
                ended = true;
            }
        }

    }

    /**
     * Logs only when the configured level is at or below VERBOSE.
     */
    private void log(String msg){
        if(LogUtils.getLevel() <= Log.VERBOSE){
            Log.d(TAG, msg);
        }
    }

}
