/*
 * Puts a tappable home button into a RelativeLayout of the subclass's activity and animates it in
 * and out. Subclasses supply the context, the container id and the click action. show inflates a
 * fresh view each time, replacing any earlier one, and grows it from its centre; hide removes it
 * either at once or after a shrink. The shown flag gates clicks, so onHomeClick runs only after
 * the grow has ended and before a hide starts, and animating tells hide whether a scale is under
 * way.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

/**
 * Return home floating entrance added to a container of the given activity.
 */
public abstract class FloatingHomeButton {

    private View view = null;
    private RelativeLayout container = null;
    private boolean shown = false;
    /**
     * Written from animation callbacks and read by show and hide; volatile keeps those reads
     * current.
     */
    private volatile boolean animating = false;
    /**
     * Length in milliseconds of both the grow and the shrink, set on each AnimationSet.
     */
    private final int duration = 300;
    private ScaleAnimation showAnimation;
    private ScaleAnimation hideAnimation;

    public abstract Context getContext();

    public abstract int getContainerId();

    public abstract void onHomeClick();

    /**
     * Show the return home floating entrance
     */
    public void show() {
        Context context = getContext();

        // A context that is not an Activity, or a container that is not a RelativeLayout, lands in
        // the catch; a missing id yields null. In both cases show does nothing.
        try {
            container =
                    (RelativeLayout) ((Activity) context).findViewById(getContainerId());
        } catch (Exception e) {
            container = null;
        }
        if (container != null) {
            // A show while an earlier view exists drops the old view first so two buttons are never
            // stacked.
            if (animating || view != null) {
                // if an earlier view exists, remove it and add your inflated view now!
                container.removeView(view);
                view = null;
                animating = false;
            }
            view = LayoutInflater.from(context)
                    .inflate(R.layout.return_home, container, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (shown) {
                        onHomeClick();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Clicks stay ignored until the grow animation's end callback sets this back to true.
            shown = false;
            // Grows from 10% to full size in both axes, pivoting on the view's own centre.
            showAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            showAnimation.setInterpolator(new AccelerateInterpolator());
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shown = true;
                    showAnimation = null;
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(showAnimation);
            set.setDuration(duration);
            // setAnimation only attaches the set, which then runs once the added view is drawn;
            // hide instead calls startAnimation.
            view.setAnimation(set);
            container.addView(view);
        }
    }

    /**
     * Hide the return home floating entrance with or without animation.
     *
     * @param anim Determine has animation or not.
     */
    public void hide(boolean anim) {
        if (container != null && view != null) {
            // Without animation the view is removed at once.
            if (!anim) {
                // Just remove it.
                container.removeView(view);
            } else if (animating) {
                container.removeView(view);
                animating = false;
            } else {
                // Cleared first, so a tap during the shrink no longer triggers onHomeClick.
                shown = false;
                // Shrinks from full size to nothing around the view's centre; the end callback
                // removes the view from the container.
                hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                hideAnimation.setInterpolator(new AccelerateInterpolator());
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        container.removeView(view);
                        showAnimation = null;
                        hideAnimation = null;
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(hideAnimation);
                set.setDuration(duration);
                view.startAnimation(set);
            }
        }
    }
}
